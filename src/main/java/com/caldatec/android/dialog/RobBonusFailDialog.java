/*
 * Shows the notice for a failed grab and measures its content at construction, so the caller can
 * read the natural width and height before showing it.
 */
package com.caldatec.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.caldatec.android.R;

/**
 * @decription 抢红包失败时对话框
 */
public class RobBonusFailDialog extends Dialog {

	private int dialogWidth;
	private int dialogHeight;
	private RelativeLayout rlRobFail;

	public RobBonusFailDialog(Context context, int theme) {
		super(context, theme);
		// Inflating in the constructor rather than in onCreate lets init find and measure the view
		// straight away.
		setContentView(R.layout.rob_bonus_fail_layout);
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
		rlRobFail = (RelativeLayout) findViewById(R.id.rl_rob_fail);
		// UNSPECIFIED specs of 0 set no limit, so the measured size is the size the layout itself
		// asks for.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		rlRobFail.measure(w, h);
		dialogWidth = rlRobFail.getMeasuredWidth();
		dialogHeight = rlRobFail.getMeasuredHeight();

	}

}
