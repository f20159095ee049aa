/*
 * Sets nothing but its layout when first shown and changes none of Dialog's cancel settings, which
 * is why back still closes it.
 */
package com.caldatec.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.caldatec.android.R;

/**
 * @description 加载提示框: a spinner shown while a request runs. CommonDialog.startLoadingDialog
 *              shows it; the caller dismisses it once the answer arrives. The back key still
 *              closes it, so a request that never answers does not lock the screen.
 */
public class LoadingDialog extends Dialog {

	/**
	 * theme goes straight to Dialog and decides the window's look.
	 */
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_dialog_layout);
	}
}
