/*
 * Only builds the two rows and hands them out; it attaches no click behaviour itself. Callers show
 * the dialog first, then set their listeners on the views the getters return.
 */
package com.caldatec.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.caldatec.android.R;

/**
 * @description 评论操作对话框: the "删除" and "举报" rows offered for a comment. The caller
 *              attaches the action of each row and dismisses the dialog itself.
 */
public class FilterDialog extends Dialog {

	private TextView tvDeleteComment;
	private TextView tvReportComment;

	/**
	 * theme is passed straight to Dialog.
	 */
	public FilterDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Views are looked up here, so the getters return null until the dialog is shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById, which otherwise finds nothing.
		setContentView(R.layout.filter_dialog_layout);
		tvDeleteComment = (TextView) findViewById(R.id.tv_delete_comment);
		tvReportComment = (TextView) findViewById(R.id.tv_report_comment);
	}

	/**
	 * @description 获得"删除"TextView
	 */
	public TextView getTvDeleteComment() {
		return tvDeleteComment;
	}

	/**
	 * @description 获得"举报"TextView
	 */
	public TextView getTvReportComment() {
		return tvReportComment;
	}
}
