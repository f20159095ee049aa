/*
 * A confirm dialog whose commit button sends a broadcast with the action "cancel_follow" through
 * the owning activity and then dismisses, while the cancel button only dismisses. The layout is
 * set in onCreate, so the buttons and their listeners exist only once the dialog is first shown.
 */
package com.caldatec.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.caldatec.android.R;

public class CancelFollowDialog extends Dialog implements android.view.View.OnClickListener{
	
	private Activity context;
	private Button btnCommit;               // 提交按钮
	private Button btnCancel;               // 取消按钮
	private RelativeLayout rlCancelFollow;
	

	public CancelFollowDialog(Activity context) {
		super(context);
		this.context = context;
	}
	
	public CancelFollowDialog(Activity context, int theme, RelativeLayout rlCancelFollow) {
		super(context, theme);
		this.context = context;
		this.rlCancelFollow=rlCancelFollow;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancel_follow_dialog_layout);
		init();
	}
	
	public void init() {
		btnCommit = (Button)findViewById(R.id.btn_cancel_follow_commit);
		btnCancel = (Button)findViewById(R.id.btn_cancel_follow_cancel);
		
		btnCommit.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener and are told apart by view id.
		switch (v.getId()) {
		case R.id.btn_cancel_follow_cancel:
			this.dismiss();
			break;
		
		case R.id.btn_cancel_follow_commit:
			Intent intent=new Intent();
			intent.setAction("cancel_follow");
			// No extras are attached, so receivers registered for this action must already know
			// what to cancel.
			context.sendBroadcast(intent);
			this.dismiss();
			break;
		}
		
	}
	
	
}
