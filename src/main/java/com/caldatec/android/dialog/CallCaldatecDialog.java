package com.caldatec.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.caldatec.android.R;

/**
 * Offers a direct call to the number in R.string.caldatec_number. The layout is set in the
 * constructor, so the buttons exist before show().
 */
public class CallCaldatecDialog extends Dialog{
	
	private Button btnCommit;// 提交按钮
	private Button btnCancel;// 取消按钮
	
	public CallCaldatecDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.call_caldatec_layout);
		init();
	}
	
	public void init() {
		btnCommit = (Button) findViewById(R.id.btn_call);
		btnCancel = (Button)findViewById(R.id.btn_cancel_call);
		
		btnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call without going through the dialer, and it needs the
				// CALL_PHONE permission.
				getContext().startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getContext().getResources().getString(R.string.caldatec_number))));
				CallCaldatecDialog.this.cancel();
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CallCaldatecDialog.this.cancel();
			}
		});
		
	}
}
