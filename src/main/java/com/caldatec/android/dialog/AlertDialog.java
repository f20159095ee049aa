/*
 * Keeps the message from construction and puts it into the layout's text view when the dialog is
 * first created, which happens on show.
 */
package com.caldatec.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.caldatec.android.R;

/**
 * @description 提示框: shows one short message, like a toast. It has no buttons; a touch outside
 *              closes it, and CommonDialog.startAlertDialog closes it after 3 seconds.
 */
public class AlertDialog extends Dialog {

	private final String message;

	public AlertDialog(Context context, int theme, String message) {
		super(context, theme);
		// Stored because the views do not exist until onCreate runs.
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog_layout);
		setCanceledOnTouchOutside(true);
		((TextView) findViewById(R.id.tv_alert_message)).setText(message);
	}
}
