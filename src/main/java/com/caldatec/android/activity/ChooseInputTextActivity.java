/*
 * Lets the user type a shop search word and hands it back to the activity that opened this screen.
 * onCreate keeps the launching intent, and init fills the box from its "shop_text" extra.
 * dispatchKeyEvent sends the typed text back under that same key when Enter goes down, then closes
 * the screen. The cancel label closes the screen without setting a result.
 */
package com.caldatec.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caldatec.android.R;
import com.caldatec.android.utils.StringUtils;

public class ChooseInputTextActivity extends BaseActivity {
	private Activity context;
	private EditText etFindShop;
	private TextView tvCancle;
	private Intent intent;
	private Intent resultIntent;
	private String shopText;
	private final static int RESULT_SHOP_TEXT_CODE=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.choose_input_text_layout);
		context=this;
		intent=this.getIntent();
		init();
	}
	/**
	 * 初始化
	 */
	private void init() {
		etFindShop=(EditText) this.findViewById(R.id.ev_find_shop);
		tvCancle=(TextView) this.findViewById(R.id.tv_cancel_shop);
		tvCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shopText=intent.getStringExtra("shop_text");
		// The caller may pass the R.string.find_shop label rather than a real word; that label is
		// not copied in, so the box starts empty instead of showing it as text.
		if(StringUtils.isNotBlank(shopText)&&!shopText.equals(getResources().getString(R.string.find_shop))){
			etFindShop.setText(shopText);
		}
		etFindShop.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Toast.makeText(context, "afterTextChanged", Toast.LENGTH_SHORT).show();
			}
		});
	}
	//回车键：收起软键盘并返回输入的文字
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			
			// Checking for any action except ACTION_UP means the result is sent when the key goes
			// down, not when it is released.
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() != KeyEvent.ACTION_UP) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			     if (imm.isActive()) {
			    	 imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			     }
				// The text goes back under "shop_text", the same key the caller uses for the
				// starting word, with RESULT_SHOP_TEXT_CODE (0) as the result code.
				resultIntent=new Intent();
				resultIntent.putExtra("shop_text",etFindShop.getText().toString() );
				setResult(RESULT_SHOP_TEXT_CODE, resultIntent);
				Toast.makeText(context, etFindShop.getText().toString(), Toast.LENGTH_SHORT).show();
				finish();
			}
			// The event is still passed on to the normal handling after finish() has been called.
			return super.dispatchKeyEvent(event);
		}

}
