/*
 * Validates a phone number and password on the device, then asks NetService to log in; the
 * forgot-password and quick-login links open their own activities. The login button and both links
 * share the activity's onClick, which dispatches on the view id.
 */
package com.caldatec.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caldatec.android.R;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.StringUtils;
import com.caldatec.android.view.TitleLayout;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements OnClickListener {

	/**
	 * Passed to NetService as the request tag.
	 */
	private String TAG = "LoginActivity";

	private Button btnLogin;
	private EditText etCellphone; // 手机号
	private EditText etPassword; // 密码
	private TextView tvResetPwd; // 忘记密码
	private TextView tvFastLogin; //快速登录
	private TitleLayout titleLayout;
	/**
	 * Set in init and used as the context for alerts and the login request.
	 */
	private Activity mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);

		init();
	}

	private void init() {
		mContext = this;
		titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
		titleLayout.setTvLeft("返回");
		titleLayout.getTvLeft().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
			}
		});
		titleLayout.setTvCenter(getString(R.string.login2));
		
		btnLogin = (Button) findViewById(R.id.btn_login);
		etCellphone = (EditText) findViewById(R.id.et_cellphone);
		etPassword = (EditText) findViewById(R.id.et_pwd);
		tvResetPwd = (TextView) findViewById(R.id.btn_forgot_pwd);
		tvFastLogin = (TextView) findViewById(R.id.btn_fast_login);

		btnLogin.setOnClickListener(this);
		tvResetPwd.setOnClickListener(this);
		tvFastLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both fields are read and trimmed on every click, including the link clicks that never
		// use them.
		String cellphoneNumber = etCellphone.getText().toString().trim();
		String password = etPassword.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_login:
			// Checks run in order: blank phone, blank password, phone pattern, then password
			// pattern. The first failure shows its alert and no request is sent.
			if (StringUtils.isBlank(cellphoneNumber)) {
				CommonDialog.startAlertDialog(mContext, getString(R.string.cellphone_number_blank));
			} else if (StringUtils.isBlank(password)) {
				CommonDialog.startAlertDialog(mContext, getString(R.string.pwd_blank));
			} else {
				//正则验证
				boolean isMatchNum = StringUtils.isValidMobileNo(cellphoneNumber);
				boolean isMatchPwd = StringUtils.isValidPassword(password);
				
				if (!isMatchNum) {
					CommonDialog.startAlertDialog(mContext, getString(R.string.cellphone_number_pattern));
				}
				else if (!isMatchPwd) {
					CommonDialog.startAlertDialog(mContext, getString(R.string.pwb_pattern));
				} else{
					// 请求登录接口
					NetService.getInstance(TAG, new VolleyErrorListener(mContext))
					.getLoginRequest(mContext, 0, cellphoneNumber, password);
				}
			}
			break;
		// The link screens are started without finishing this one, so Back returns to the login
		// form.
		case R.id.btn_forgot_pwd:
			Intent resetPwdVld = new Intent(this, ResetPasswordVerifyActivity.class);
			resetPwdVld.putExtra("flag", "forgetPassword");
			startActivity(resetPwdVld);
			break;
		case R.id.btn_fast_login:
			Intent fastLogin = new Intent(this, PhoneQuickLoginActivity.class);
			startActivity(fastLogin);
			break;
		default:
			break;
		}
	}

}
