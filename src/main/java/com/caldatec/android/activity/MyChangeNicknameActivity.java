/*
 * Lets the user edit a nickname and return it to the caller. onCreate reads the current name from
 * the "nickname" extra, init wires the title bar and prefills the field, and a Timer shows the
 * soft keyboard 500 ms later. Saving returns the text under "newNickname" with RESULT_OK only when
 * it is non-empty; otherwise a toast is shown and the screen stays open with no result set.
 */
package com.caldatec.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.caldatec.android.R;
import com.caldatec.android.view.TitleLayout;

import java.util.Timer;
import java.util.TimerTask;

public class MyChangeNicknameActivity extends BaseActivity {

	private EditText etNickname;
	private TitleLayout titleLayout;
	private String nickname;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_change_nickname_layout);
		nickname = getIntent().getStringExtra("nickname");
		// init comes first so that etNickname is assigned before the timer task reads it 500 ms
		// later.
		init();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) etNickname
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(etNickname, 0);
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
		titleLayout.setTvCenter(getString(R.string.my_nickname));
		titleLayout.setTvRight(getString(R.string.my_save));
		titleLayout.getTvRight().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nickname = etNickname.getText().toString();
				if(nickname!=null&&!nickname.isEmpty()){
					Intent i = new Intent();
					i.putExtra("newNickname", nickname);
					setResult(RESULT_OK, i);
					finish();
				} else {
					Toast.makeText(MyChangeNicknameActivity.this, "名字不能为空!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		etNickname = (EditText) findViewById(R.id.et_change_nickname);
		etNickname.setText(nickname);
		// Requires the "nickname" extra to be present, because nickname.length() is called on it
		// directly to put the cursor after the last character.
		etNickname.setSelection(nickname.length());
	}
}
