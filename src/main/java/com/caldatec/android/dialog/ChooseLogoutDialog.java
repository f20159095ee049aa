/*
 * A logout confirmation dialog sends a logout request through NetService when the logout button is
 * tapped, and the cancel button closes it. A reply with a "success" status and no detail clears
 * stored preferences, finishes the activities tracked by ActivityController and starts
 * InitActivity. A reply that carries a detail shows that detail as a toast. A network failure
 * shows a toast and logs the error, and the dialog stays open.
 */
package com.caldatec.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.activity.InitActivity;
import com.caldatec.android.entity.VerifyCode;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.ActivityController;
import com.caldatec.android.utils.SharedPreferencesUtils;

public class ChooseLogoutDialog extends Dialog implements android.view.View.OnClickListener{
	
	private final String TAG = getClass().getSimpleName();
	private Button btnLogout; // 注销
	private Button btnExit; // 退出按钮
	private Context context;

	public ChooseLogoutDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_logout_layout);
		init();
	}
	
	private void init() {
		btnLogout = (Button) findViewById(R.id.btn_logout);
		btnExit = (Button) findViewById(R.id.btn_cancel);

		btnLogout.setOnClickListener(this);
		btnExit.setOnClickListener(this);
		 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_logout:
			// The dialog stays open while the request is pending, and each tap sends a new
			// request.
			NetService.getInstance(TAG, new VolleyErrorListener(context)).getLogout(context, createReqSuccessListener(),
					createReqErrorListener());
			break;
			
		case R.id.btn_cancel:
			ChooseLogoutDialog.this.cancel();
			break;
		}
		
	}
	
	/**
	 * 注销用户请求回调成功事件
	 */
	private Response.Listener<VerifyCode> createReqSuccessListener() {
		return new Response.Listener<VerifyCode>() {

			@Override
			public void onResponse(VerifyCode response) {
				// Both conditions must hold. A "success" status that carries a detail takes the
				// toast branch instead and does not log out.
				if (response.getStatus().equals("success") && response.getDetail() == null) {
					ChooseLogoutDialog.this.cancel();
					SharedPreferencesUtils.clearData(ChooseLogoutDialog.this.context);
					ActivityController.finishAll();
					// InitActivity is started after finishAll, so it is not among the activities
					// just finished.
					Intent intent=new Intent(getContext(), InitActivity.class);
					getContext().startActivity(intent);
				}else if (response.getDetail() != null){
					Toast.makeText(ChooseLogoutDialog.this.context, response.getDetail(), Toast.LENGTH_SHORT).show();
				}
				// Reached for every reply, so a reply that is neither "success" nor carries a
				// detail closes the dialog with no message.
				ChooseLogoutDialog.this.cancel();
			}
		};
	}
	
	/**
	 * 注销用户请求回调错误事件
	 * 
	 */
	private Response.ErrorListener createReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(ChooseLogoutDialog.this.context, "退出登录失败!", Toast.LENGTH_SHORT).show();
				// The log tag is the class name of the context passed in, not of this dialog.
				Log.e(ChooseLogoutDialog.this.context.getClass().getSimpleName(), error.getMessage(), error);
				error.printStackTrace();
			}
		};
	}
}
