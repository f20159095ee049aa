/*
 * Collects free-text detail for a report and posts it to the server. The constructor stores the
 * target number, the type and the chosen reason key, then wires the buttons. Commit turns the key
 * into its display string, shows a loading dialog, starts the request and closes this dialog at
 * once. The success and error listeners are built for each request. They dismiss that loading
 * dialog and toast the outcome, so they rely on commit having set loadingDialog first.
 */
package com.caldatec.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.entity.VerifyCode;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;

/**
 * @decription 举报内容对话框
 */
public class ReportContentDialog extends Dialog {
	private final String TAG = getClass().getSimpleName();
	private Button btnCancel;
	private Button btnCommit;
	private EditText editText;
	private String detail;
	/**
	 * Set on each commit and dismissed by whichever listener answers.
	 */
	private LoadingDialog loadingDialog;
	private String reportNumber;
	private String reportShort;
	private String reportType;

	/**
	 * reportShort is one of the keys sent by ReportDefriendDialog. Content is set here, so the
	 * views exist right after construction.
	 */
	public ReportContentDialog(Context context, int theme, String number, String type, String reportShort) {
		super(context, theme);
		setContentView(R.layout.report_content_layout);
		this.reportNumber = number;
		this.reportShort = reportShort;
		this.reportType = type;
		init();
	}

	private void init() {
		editText = (EditText) findViewById(R.id.et_report_content);
		btnCommit = (Button) findViewById(R.id.btn_report_commit);
		btnCancel = (Button) findViewById(R.id.btn_report_cancel);
		btnCommit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Known keys are replaced by the text of their string resource. Any other key, or
				// text already replaced by an earlier click, is sent unchanged.
				if (reportShort.equals("pron")) {
					reportShort = getContext().getResources().getString(R.string.porn);
				} else if (reportShort.equals("sham_info")) {
					reportShort = getContext().getResources().getString(R.string.sham_info);
				} else if (reportShort.equals("plant")) {
					reportShort = getContext().getResources().getString(R.string.plant);
				} else if (reportShort.equals("advertisement")) {
					reportShort = getContext().getResources().getString(R.string.advertisement);
				}
				detail = editText.getText().toString();
				loadingDialog = CommonDialog.startLoadingDialog(getContext());
				NetService.getInstance(TAG, new VolleyErrorListener(getContext())).postReport(
						getContext(), String.valueOf(reportNumber), reportType,
						reportShort, detail, createReportSuccessListener(), createReportErrorListener());
				// The dialog closes before the reply arrives, and the listeners show their toasts
				// through this dialog's context.
				cancel();
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		
	}
	
	private Response.Listener<VerifyCode> createReportSuccessListener() {
		return new Response.Listener<VerifyCode>() {

			@Override
			public void onResponse(VerifyCode response) {
				loadingDialog.dismiss();
				// Only a status of exactly "success" counts as success; every other status shows
				// the failure toast.
				if (response.getStatus().equals("success")) {
					Toast.makeText(getContext(), R.string.report_seccess, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(), R.string.report_fail, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	private Response.ErrorListener createReportErrorListener() {
		return new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
				// Network and server errors show the same failure toast as a non-success status.
				// They are also logged with the dialog's class name as the tag.
				Toast.makeText(getContext(), R.string.report_fail, Toast.LENGTH_SHORT).show();
				Log.e(TAG, error.getMessage(), error);
				error.printStackTrace();
			}
		};
	}
}
