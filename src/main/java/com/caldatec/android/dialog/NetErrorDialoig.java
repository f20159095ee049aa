/*
 * Simple dialog that displays an error message; the text view is bound in the constructor, so
 * setErrorInfo can be called before show().
 */
package com.caldatec.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.caldatec.android.R;

public class NetErrorDialoig extends Dialog {

	private TextView tvNetworkError;

	public NetErrorDialoig(Context context) {
		super(context);
		setContentView(R.layout.net_connect_dialog_layout);
		tvNetworkError = (TextView) findViewById(R.id.tv_error_info);
	}

	public void setErrorInfo(String errorInfo) {
		tvNetworkError.setText(errorInfo);
	}
}
