/*
 * Shows three report entries and hands their text views to the caller.
 */
package com.caldatec.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.caldatec.android.R;

/**
 * @description 举报对话框
 */
public class ReportDialog extends Dialog {
	
	/**
	 * All three fields stay null until onCreate runs on the first show(), so the getters return
	 * null before that.
	 */
	private TextView tvReport1;
	private TextView tvReport2;
	private TextView tvReport3;
	
	
	public ReportDialog(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike the dialogs that inflate in their constructor, this one inflates its layout in
		// onCreate.
		setContentView(R.layout.report_dialog_layout);
		tvReport1 = (TextView) findViewById(R.id.tv_report1);
		tvReport2 = (TextView) findViewById(R.id.tv_report2);
		tvReport3 = (TextView) findViewById(R.id.tv_report3);
	}

	/**
	 * @description 获得第一个举报TextView
	 * @return
	 */
	public TextView getTvReport1() {
		return tvReport1;
	}

	/**
	 * @description 获得第二个举报TextView
	 * @return
	 */
	public TextView getTvReport2() {
		return tvReport2;
	}

	/**
	 * @description 获得第三个举报TextView
	 * @return
	 */
	public TextView getTvReport3() {
		return tvReport3;
	}
	

}
