/*
 * Shows a shop's mobile and landline numbers and places a call to whichever one is tapped. The
 * shop entity given to either constructor supplies both numbers. onCreate inflates the layout, and
 * init fills each row or hides it. Taps then go through onClick to call, which starts the call and
 * closes the dialog.
 */
package com.caldatec.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldatec.android.R;
import com.caldatec.android.entity.ShopRetriveSerializer;
import com.caldatec.android.utils.StringUtils;

/**
 * @description 商铺电话对话框
 */
public class PhoneDialog extends Dialog implements View.OnClickListener {
	private TextView tvCellphone;
	private TextView tvTelephone;
	private String cellphoneNumber;
	private String telephoneNumber;
	private ShopRetriveSerializer shopRetriveSerializer;
	private LinearLayout llTelephone;
	private LinearLayout llCellphone;

	public PhoneDialog(Context context, ShopRetriveSerializer shopRetriveSerializer) {
		super(context);
		this.shopRetriveSerializer = shopRetriveSerializer;
	}

	public PhoneDialog(Context context, int theme, ShopRetriveSerializer shopRetriveSerializer) {
		super(context, theme);
		this.shopRetriveSerializer = shopRetriveSerializer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cellphone_number_dialog);
		init();
	}

	private void init() {
		llTelephone = (LinearLayout) findViewById(R.id.ll_telephone);
		llCellphone = (LinearLayout) findViewById(R.id.ll_cellphone);
		tvCellphone = (TextView) findViewById(R.id.tv_cellphone);
		tvTelephone = (TextView) findViewById(R.id.tv_telephone);

		// A blank mobile number hides its whole row, so its text view can't be tapped even though
		// it still gets a listener below.
		if (StringUtils.isNotBlank(shopRetriveSerializer.getCellnumber())) {
			tvCellphone.setText(shopRetriveSerializer.getCellnumber());
		} else {
			llCellphone.setVisibility(View.GONE);
		}

		if (StringUtils.isNotBlank(shopRetriveSerializer.getPhonenumber())) {
			tvTelephone.setText(shopRetriveSerializer.getPhonenumber());
		} else {
			llTelephone.setVisibility(View.GONE);
		}

		tvTelephone.setOnClickListener(this);
		tvCellphone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The number is read from the entity again at tap time, not from the text shown in the
		// view.
		switch (v.getId()) {
		case R.id.tv_telephone:
			call(shopRetriveSerializer.getPhonenumber());
			break;
		case R.id.tv_cellphone:
			call(shopRetriveSerializer.getCellnumber());
			break;
		default:
			break;
		}
	}

	private void call(String number) {
		// ACTION_CALL dials at once instead of opening the dialer, which Android allows only with
		// the CALL_PHONE permission. The dialog is dismissed right after the activity is started.
		getContext().startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
		dismiss();
	}

}
