/*
 * Lets the user type a comment for a crowd, passed in the launching intent, and posts it through
 * NetService. When a username is passed, the box starts with an "@name " prefix and the cursor
 * after it. Sending hides the keyboard and closes the activity at once, so the server reply is
 * handled after the screen is gone; a reply with a non-blank creation value is announced by a
 * "sent_message" broadcast. Hiding the soft keyboard also closes the activity.
 */
package com.caldatec.android.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.activity.BaseActivity;
import com.caldatec.android.entity.CommentCreateSerializer;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.StringUtils;
import com.caldatec.android.view.KeyboardLinearLayout;

public class SoftkeyboardDialog extends BaseActivity {

	private String TAG = getClass().getSimpleName();
	private KeyboardLinearLayout llKeyBoard;
	private EditText etMessage;
	private Button btnSend;
	private InputMethodManager inputManager;
	private String username;
	private String crowd;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leave_message_dialog_layout);
		setFinishOnTouchOutside(true);
		Intent intent = getIntent();
		crowd = intent.getStringExtra("crowd");
		// username is set only for a non-blank extra and otherwise stays null, which init uses to
		// skip the prefix.
		if(StringUtils.isNotBlank(intent.getStringExtra("username")))
		username =  intent.getStringExtra("username");
		mContext = this;
		init();
	}

	private void init() {
		llKeyBoard = (KeyboardLinearLayout) findViewById(R.id.ll_keyboard);
		etMessage = (EditText) findViewById(R.id.et_leave_message);
		btnSend = (Button) findViewById(R.id.btn_send);
		etMessage.setFocusable(true);
		if(StringUtils.isNotBlank(username))
			initInputMessage(username);
		inputManager = (InputMethodManager) etMessage.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is trimmed before both the check and the post, so input of only spaces
				// shows the empty-input toast and sends nothing.
				if(StringUtils.isNotBlank(etMessage.getText().toString().trim())){
					postComment(crowd, etMessage.getText().toString().trim());
					inputManager.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
					// Finishing right after postComment means the response listener runs once the
					// activity is already closed.
					finish();
				}else{
					Toast.makeText(mContext, "输入内容不能为空！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		llKeyBoard.setOnKeyBoardChangeListener(onKeyBoardChangeListener);
	}
	public KeyboardLinearLayout.OnKeyBoardChangeListener onKeyBoardChangeListener=new KeyboardLinearLayout.OnKeyBoardChangeListener() {

		public void onKeyBoardStateChange(int state) {
			switch (state) {
			// Closing the keyboard, e.g. with the back key, dismisses the whole dialog.
			case KeyboardLinearLayout.KEYBOARD_STATE_HIDE://软键盘隐藏
				SoftkeyboardDialog.this.finish();
				break;
			case KeyboardLinearLayout.KEYBOARD_STATE_SHOW://软键盘显示
				inputManager.showSoftInput(etMessage,InputMethodManager.SHOW_FORCED);
				break;
			}
		}
	};
	private void initInputMessage(String userName) {
		// For user "abc" the text becomes "@abc " with length 5, and the cursor is then placed at
		// position 5.
		etMessage.setText(String.format("@%s ", userName));
		CharSequence text = etMessage.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}
	/**
	 * 用户发表留言
	 * @param crowd
	 * @param comment
	 */
	private void postComment(String crowd,String comment){
		NetService.getInstance(TAG, new VolleyErrorListener(mContext)).postComment(mContext, 
				crowd, 
				comment, 
				new Response.Listener<CommentCreateSerializer>() {
					
					@Override
					public void onResponse(CommentCreateSerializer commentCreateSerializer) {
						// A blank or missing creation value is treated as not created, so no
						// broadcast is sent.
						if(StringUtils.isNotBlank(commentCreateSerializer.getCreated())){
							Intent intent = new Intent();
							intent.setAction("sent_message");
							sendBroadcast(intent);
						}
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Errors are only printed here; the VolleyErrorListener passed to
						// NetService.getInstance is a separate handler.
						volleyError.printStackTrace();
					}
				});
	}
}
