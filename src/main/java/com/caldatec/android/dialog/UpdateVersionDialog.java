/*
 * Finds both buttons when first shown and gives only "以后再说" a default click action, which
 * dismisses the dialog. A caller reaches the buttons through the getters once the dialog has been
 * shown.
 */
package com.caldatec.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.caldatec.android.R;

/**
 * @description 版本更新对话框: tells that a newer version exists, with "立即更新" and "以后再说".
 *              The caller attaches what "立即更新" does; "以后再说" closes the dialog unless the
 *              caller sets another listener.
 */
public class UpdateVersionDialog extends Dialog {

	private Button btnCommit;
	private Button btnCancel;

	public UpdateVersionDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Views are looked up here, so the getters return null until the dialog is shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updata_version_layout);
		btnCommit = (Button) findViewById(R.id.btn_updata_version_commit);
		btnCancel = (Button) findViewById(R.id.btn_updata_version_cancel);
		// A view holds one click listener, so a listener the caller sets on getBtnCancel after
		// show replaces this dismiss rather than adding to it.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * @description 获得"立即更新"按钮
	 */
	public Button getBtnCommit() {
		return btnCommit;
	}

	/**
	 * @description 获得"以后再说"按钮
	 */
	public Button getBtnCancel() {
		return btnCancel;
	}
}
