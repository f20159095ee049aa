/*
 * Lets the user edit a brief text and hand it back to the caller. onCreate reads the starting text
 * from the "breaf" extra, init builds the title bar and fills the field, and a Timer then asks for
 * the soft keyboard 500 ms later. Saving returns the field's text under "newBreaf" with RESULT_OK,
 * while the left title action only finishes, so no result is set.
 */
package com.caldatec.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.caldatec.android.R;
import com.caldatec.android.view.TitleLayout;

import java.util.Timer;
import java.util.TimerTask;

public class MyChangeBriefActivity extends BaseActivity {

	private TitleLayout titleLayout;
	private EditText etSpecificSign;
	private String mBrief;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_change_brief_layout);
		mBrief = getIntent().getStringExtra("breaf");
		// init must run before the timer is scheduled, because the timer task reads
		// etSpecificSign, which init assigns.
		init();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) etSpecificSign
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(etSpecificSign, 0);
			}
		}, 500);
	}
	
	public void init(){
		titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
		titleLayout.setTvLeft("返回");
		titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleLayout.setTvCenter(getString(R.string.specific_sign));
		titleLayout.setTvRight(getString(R.string.my_save));
		titleLayout.getTvRight().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is returned even when it is empty, since no length check is made here.
				mBrief = etSpecificSign.getText().toString();
				Intent i = new Intent();
				i.putExtra("newBreaf", mBrief);
				setResult(RESULT_OK, i);
				finish();
			}
		});
		etSpecificSign = (EditText) findViewById(R.id.et_change_specific_sign);
		etSpecificSign.setText(mBrief);
		etSpecificSign.setSelection(etSpecificSign.length());
	}
}
