/*
 * Lets the user edit one text value handed in by the calling screen and sends it back. The "flag"
 * and "info" extras are read in onCreate, and init fills the field and picks the title from the
 * flag. Save validates the text only for the "range" and "address" flags, then returns it as
 * "newInfo" with RESULT_OK. Back finishes with no result. The soft keyboard is requested half a
 * second after creation.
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
import com.caldatec.android.utils.StringUtils;
import com.caldatec.android.view.TitleLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 我的业务-业务范围-地址
 */
public class MyBusinessDetailActivity extends BaseActivity{
	/** 上下文对象 */
	private Context context;
	/** flag 标识 */
	private String flag;
	/** 从业务列表传递过来的文字内容  */
	private String info;
	/** 顶部标签 */
	private TitleLayout titleLayout;
	/** EditText 文字内容 */
	private EditText etContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_business_base_layout);
		context = this;
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		info = intent.getStringExtra("info");
		// init must run before the timer fires, because the timer task reads etContent and init is
		// where it is assigned.
		init();
		
		//利用Timer延时弹出软键盘，避免不能自动弹出软键盘
		Timer timer = new Timer();
		// The task runs once, 500 ms later, on the Timer's own background thread rather than the
		// UI thread.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) etContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		        inputManager.showSoftInput(etContent, 0);
			}
			
		}, 500);
	}

	/** 初始化控件 */
	public void init() {
		titleLayout = (TitleLayout)findViewById(R.id.id_fragment_title);
		titleLayout.setTvLeft("返回"); 
		titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleLayout.setTvRight(getString(R.string.my_save));
		titleLayout.getTvRight().setVisibility(View.VISIBLE);
		titleLayout.getTvRight().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The field's current text replaces the value passed in, so info now holds what
				// will be validated and returned.
				info = etContent.getText().toString();
				//判断业务范围是否为空
				if ("range".equals(flag)) {
					if (info == null || info.isEmpty()) {
						Toast.makeText(context, R.string.my_business_range_null, Toast.LENGTH_SHORT).show();
						return;
					}
					// The limit is 100 characters: a 100-character text passes, while a
					// 101-character one shows text_long and keeps the screen open.
					if (info.length() > 100) {
						Toast.makeText(context, R.string.text_long, Toast.LENGTH_SHORT).show();
						return;
					}
				//判断地址是否为空
				}else if ("address".equals(flag)) {
					if (info == null || info.isEmpty()) {
						Toast.makeText(context, R.string.my_business_address_null, Toast.LENGTH_SHORT).show();
						return;
					}
					if (info.length() > 100) {
						Toast.makeText(context, R.string.text_long, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// Any flag other than "range" or "address" skips both checks, so even an empty
				// text is returned.
				Intent intent = new Intent();
				intent.putExtra("newInfo", info);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		etContent = (EditText) findViewById(R.id.et_content);
		etContent.setText(info);
		//将光标移到末尾
		if (!StringUtils.isBlank(info)) {
			// Puts the cursor after the last character; for "abc" the selection index is 3.
			etContent.setSelection(info.length());
		}
		
		//根据flag不同，设置标题内容
		if ("range".equals(flag)) {
			// Only these two flags set a center title; any other flag leaves it untouched here.
			titleLayout.setTvCenter(getString(R.string.my_business_range));
		} else if ("address".equals(flag)) {
			titleLayout.setTvCenter(getString(R.string.my_business_address));
		}
	}
}
