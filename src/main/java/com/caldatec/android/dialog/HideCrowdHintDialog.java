/*
 * Confirmation dialog for hiding one crowd entry. The layout is set in the constructor, so the
 * buttons are ready before show(). Cancel just closes the dialog. Commit sends a hide_crowd
 * broadcast carrying the crowd id and then closes, leaving the actual hiding to whichever receiver
 * handles that action.
 */
package com.caldatec.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.caldatec.android.R;

public class HideCrowdHintDialog extends Dialog {
	
	private TextView tvHideCancel;
	private TextView tvHideCommit;
	private int crowdId;

	public HideCrowdHintDialog(Context context, int theme, int crowdId) {
		super(context, theme);
		setContentView(R.layout.hide_crowd_hint_layout);
		this.crowdId = crowdId;
		init();
	}
	
	public void init() {
		tvHideCancel = (TextView) findViewById(R.id.tv_hide_cancel);
		tvHideCommit = (TextView) findViewById(R.id.tv_hide_commit);
		
		tvHideCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		
		tvHideCommit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Receivers of hide_crowd get the int passed as crowdId.
				intent.putExtra("hide_crowd_id", crowdId);
				intent.setAction("hide_crowd");
				getContext().sendBroadcast(intent);
				cancel();
			}
		});
	}

}
