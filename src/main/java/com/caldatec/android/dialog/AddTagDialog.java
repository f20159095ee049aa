/*
 * An activity shown as a dialog collects one tag from a text field and returns it to its caller
 * through setResult with the extra "add_tag". The keyboard-aware root layout reports soft keyboard
 * changes to onKeyBoardChangeListener. When the keyboard hides, the screen finishes, and when it
 * shows, input is aimed at the text field. The Enter key, caught in dispatchKeyEvent, either
 * returns the trimmed text or shows a toast when the text is blank.
 */
package com.caldatec.android.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.caldatec.android.R;
import com.caldatec.android.activity.BaseActivity;
import com.caldatec.android.utils.StringUtils;
import com.caldatec.android.view.KeyboardLinearLayout;

public class AddTagDialog extends BaseActivity {

	private String TAG = getClass().getSimpleName();
	private KeyboardLinearLayout llKeyBoard;//软键盘布局
	private EditText etAddTag;//输入标签内容
	private InputMethodManager inputManager;
	private Context mContext;
	private String tagContent;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_tag_layout);
		// A touch outside the window finishes the activity without any setResult call, so the
		// caller gets the default cancelled result.
		setFinishOnTouchOutside(true);
		mContext=this;
		init();
	}
	
	private void init(){
		llKeyBoard=(KeyboardLinearLayout)findViewById(R.id.ll_keyboard);
		etAddTag=(EditText)findViewById(R.id.et_add_tag);
		etAddTag.setFocusable(true);
		inputManager = (InputMethodManager) etAddTag.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		// The listener reads inputManager and etAddTag, so both are assigned above before it is
		// registered.
		llKeyBoard.setOnKeyBoardChangeListener(onKeyBoardChangeListener);
	}
	
	//监听软键盘关闭(-2)和开启(-1)
	public KeyboardLinearLayout.OnKeyBoardChangeListener onKeyBoardChangeListener=new KeyboardLinearLayout.OnKeyBoardChangeListener() {
		
		@Override
		public void onKeyBoardStateChange(int state) {
			switch (state) {
			case KeyboardLinearLayout.KEYBOARD_STATE_HIDE:
				finish();
				break;

			case KeyboardLinearLayout.KEYBOARD_STATE_SHOW:
				inputManager.showSoftInput(etAddTag,InputMethodManager.RESULT_SHOWN); 
				break;
			}
		}
	};
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		//监听软键盘的回车键
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() != KeyEvent.ACTION_UP) {
			// Only ACTION_UP is excluded, so both the key-down event and key repeats reach this
			// branch, and every event still goes on to the superclass.
			InputMethodManager inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Only a non-blank tag closes the keyboard: a closed keyboard finishes this screen.
			if(inputMethodManager.isActive() && StringUtils.isNotBlank(etAddTag.getText().toString().trim())){
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
			}
			if(StringUtils.isNotBlank(etAddTag.getText().toString().trim())){
				// The stored text is trimmed, so "  red " is returned as "red".
				tagContent=etAddTag.getText().toString().trim();
				//关闭键盘
				inputManager.hideSoftInputFromWindow(etAddTag.getWindowToken(), 0); 
				Intent intent=new Intent();
				intent.putExtra("add_tag", tagContent);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				Toast.makeText(mContext, "输入内容不能为空！", Toast.LENGTH_SHORT).show();
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	
}
