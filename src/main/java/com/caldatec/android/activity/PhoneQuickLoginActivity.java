/*
 * Logs a user in with a phone number and an SMS code. onCreate registers an SMS receiver whose
 * listener copies each received message into the code field, then init wires the views and a
 * main-thread Handler. The code button checks the number and asks NetService for a code, passing
 * the Handler and the button so that messages with what 957 can relabel the button. The login
 * button checks both fields before sending the login request. The receiver registered in onCreate
 * is released in onDestroy, so the two calls must stay paired.
 */
package com.caldatec.android.activity;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.caldatec.android.R;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.receiver.SMSBroadcastReceiver;
import com.caldatec.android.utils.StringUtils;
import com.caldatec.android.view.TitleLayout;

public class PhoneQuickLoginActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText etCellphone;
	private EditText etVerify;
	private Button btnLogin;
	private Button btnVerify;
	private TitleLayout titleLayout;
	private Activity mContext;
	private Handler handler;
	
	private final String TAG = "PhoneQucikLoginActivity";
	
	 /**
	  * The system broadcast action for an incoming SMS; the receiver only fires for this action.
	  */
	 private final static String ACTION =	"android.provider.Telephony.SMS_RECEIVED";
	 private SMSBroadcastReceiver mSMSBroadcastReceiver;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_quick_login_layout);
		
        mSMSBroadcastReceiver = new SMSBroadcastReceiver();
        IntentFilter mIntentFilter = new IntentFilter(ACTION);
    	// The highest possible priority, so that for this ordered broadcast this receiver is
    	// reached before receivers with a lower priority.
    	mIntentFilter.setPriority(Integer.MAX_VALUE);
    	registerReceiver(mSMSBroadcastReceiver, mIntentFilter); 
    	mSMSBroadcastReceiver
                .setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
                    @Override
                    public void onReceived(String message) {
                    	// The message text the receiver hands over replaces whatever is in the
                    	// code field.
                    	etVerify.setText(message);
                    }
                });
    	init();
	}
	
	private void init(){
		mContext = this;
		titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
		titleLayout.setTvLeft("返回");
		titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhoneQuickLoginActivity.this.finish();
			}
		});
		titleLayout.setTvCenter(getString(R.string.login2));
		
		btnVerify = (Button) findViewById(R.id.btn_quick_verify);
		btnLogin = (Button) findViewById(R.id.btn_quick_commit);
		etVerify  = (EditText) findViewById(R.id.et_quick_verify_code);
		etCellphone = (EditText) findViewById(R.id.et_quick_cellphone);
		btnLogin.setOnClickListener(this);
		btnVerify.setOnClickListener(this);
		// Created on the main thread with no Looper argument, so handleMessage runs on the UI
		// thread and may change the button directly.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 957:
					// An arg1 of 0 ends the countdown and makes the button usable again. Any other
					// value is shown as the remaining seconds, for example 42 becomes "(42)s".
					if(msg.arg1 == 0){
						btnVerify.setText("重新发送");
						btnVerify.setEnabled(true);
						btnVerify.setTextColor(mContext.getResources().getColor(R.color.background));
					}else{
						btnVerify.setText(String.format("(%s)s",msg.arg1));
					}
					break;
				default:
					break;
				}
			}
		};
		
		
	}

	@Override
	public void onClick(View v) {
		// Both fields are read on every click, although the code button only uses the number.
		String cellphoneNumber = etCellphone.getText().toString().trim();
		String verifyCode = etVerify.getText().toString().trim();
		
		switch(v.getId()){
		case R.id.btn_quick_verify://验证码。
			// Each failed check shows a dialog and breaks out before any request is sent.
			if (StringUtils.isBlank(cellphoneNumber)) {
				CommonDialog.startAlertDialog(mContext, this.getResources()
						.getString(R.string.cellphone_number_blank));
				break;
			} else if (!StringUtils.isValidMobileNo(cellphoneNumber)) {
				CommonDialog.startAlertDialog(mContext, this.getResources()
						.getString(R.string.cellphone_number_pattern));
				break;
			}
			//获取验证码
			NetService netService = NetService.getInstance(
					"VERIFYCODE", new VolleyErrorListener(mContext));
			netService.getQuickVerifyCode(mContext, handler,  etCellphone.getText().toString().trim(), btnVerify);
			break;
		case R.id.btn_quick_commit://登陆
			// Login checks run in this order: blank number, blank code, then the number's pattern.
			// Only the first failure is reported.
			if (StringUtils.isBlank(cellphoneNumber)) {
				CommonDialog.startAlertDialog(mContext, this.getResources()
						.getString(R.string.cellphone_number_blank));
				break;
			} else if (StringUtils.isBlank(verifyCode)) {
				CommonDialog.startAlertDialog(mContext, this.getResources()
						.getString(R.string.verify_code_blank));
				break;
			} else if (!StringUtils.isValidMobileNo(cellphoneNumber)) {
				CommonDialog.startAlertDialog(mContext, this.getResources()
						.getString(R.string.cellphone_number_pattern));
				break;
			}
			//提交请求。
			NetService loginService = NetService.getInstance(
					"VERIFYCODE", new VolleyErrorListener(mContext));
			loginService.quickLoginRequest(mContext, cellphoneNumber, verifyCode);
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Must match the registerReceiver call in onCreate, or the receiver would outlive the
		// activity.
		unregisterReceiver(mSMSBroadcastReceiver);
	}
	
	
	
}
