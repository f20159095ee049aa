/*
 * Shows init_layout without a title bar, requesting that window feature before setContentView; its
 * init method has an empty body.
 */
package com.caldatec.android.activity;

import android.os.Bundle;
import android.view.Window;

import com.caldatec.android.R;

public class SetMyInfoActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.init_layout);
		init();
	}

	public void init() {

	}
}
