/*
 * Shows the amount of a red envelope just won and the minimum spend it needs, and measures its own
 * content. The constructor inflates the layout, parses both strings and fills in the texts. The
 * measured size is therefore ready through the two getters before the dialog is shown.
 */
package com.caldatec.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldatec.android.R;

import java.text.DecimalFormat;

/**
 * @decription 显示抢到的红包金额对话框
 */
public class RedEnvelopeDialog extends Dialog {

	private int dialogWidth;
	private int dialogHeight;
	private TextView tvGetMoney;
	private LinearLayout llRedEnvelopeDialog;
	private double douMoney;

	private double redEnvelopeLimit;
	private TextView tvRedEnvelopeLimit;

	
	private DecimalFormat df = new DecimalFormat("######0");

	public RedEnvelopeDialog(Context context, int theme, String money, String limit) {
		super(context, theme);
		setContentView(R.layout.get_red_envelope_lauout);
		// Double.valueOf throws NumberFormatException on text that isn't a number, so both strings
		// must be numeric.
		douMoney = Double.valueOf(money);
		redEnvelopeLimit = Double.valueOf(limit);
		init();
	}

	/**
	 * @description 获得dialog的宽度
	 * @return
	 */
	public int getDialogWidth() {
		return dialogWidth;
	}

	/**
	 * @description 获得dialog的高度
	 * @return
	 */
	public int getDialogHeight() {
		return dialogHeight;
	}

	public void init() {
		tvGetMoney = (TextView) findViewById(R.id.tv_bonus_money_number);
		tvRedEnvelopeLimit = (TextView) findViewById(R.id.tv_red_envelope_limit);
		llRedEnvelopeDialog = (LinearLayout) findViewById(R.id.ll_red_envelope_dialog);

		// %.0f rounds to whole yuan, so 9.6 shows as "10元".
		tvGetMoney.setText(String.format("%.0f元", douMoney));
		tvRedEnvelopeLimit.setText(String.format("满%.0f元可用", redEnvelopeLimit));
		// UNSPECIFIED lets the layout take its natural size, and that size is what the getters
		// report.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		llRedEnvelopeDialog.measure(w, h);
		dialogWidth = llRedEnvelopeDialog.getMeasuredWidth();
		dialogHeight = llRedEnvelopeDialog.getMeasuredHeight();
	}

}
