/*
 * Shows a report message field with Cancel and Commit buttons and exposes them, so the caller can
 * read the text and attach its own click handling.
 */
package com.caldatec.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.caldatec.android.R;

public class ReportMessageDialog extends Dialog {
	
	private EditText etReportMessage;
	private Button btnCancel;
	private Button btnCommit;

	public ReportMessageDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views are looked up here, so each getter returns null until the dialog has been
		// shown once.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_message_layout);
		etReportMessage = (EditText) findViewById(R.id.tv_report_message);
		btnCancel = (Button) findViewById(R.id.btn_report_cancel);
		btnCommit = (Button) findViewById(R.id.btn_report_commit);
	}

	public EditText getEtReportMessage() {
		return etReportMessage;
	}

	public Button getBtnCancel() {
		return btnCancel;
	}

	public Button getBtnCommit() {
		return btnCommit;
	}
	
}
