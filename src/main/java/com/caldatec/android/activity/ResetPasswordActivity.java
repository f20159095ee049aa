/*
 * Takes a new password twice and resets it for the phone number and verification code stored
 * earlier in shared preferences, then logs in again. The click handler validates the pair, reads
 * "cellnumber" and "code" through SharedPreferencesUtils, and calls
 * NetService.resetPasswordRequest with a listener from createResetPasswordSuccessListener. On any
 * status other than "fail", that listener saves the number and new password and starts a login
 * request. The back key sends the task to the background instead of closing this screen.
 */
package com.caldatec.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.caldatec.android.R;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.entity.VerifyCode;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.LogUtil;
import com.caldatec.android.utils.SharedPreferencesUtils;
import com.caldatec.android.utils.StringUtils;
import com.caldatec.android.view.TitleLayout;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = getClass().getSimpleName();

    private static final String FILE_NAME = "share_date";

    private TitleLayout titleLayout;

    private Button btnCommit;

    private EditText etUpPwd, etDownPwd;

    /**
     * Set to this in init so the click handler and the response listener can use the activity as
     * context.
     */
    private Activity mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password_layout);
        init();
    }

    public void init() {
        mContext = this;
        titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
        titleLayout.setTvLeft("返回");
        titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleLayout.setTvCenter(getString(R.string.reset_password));

        btnCommit = (Button) findViewById(R.id.btn_resetpwd_register);
        etUpPwd = (EditText) findViewById(R.id.et_resetpwd_up);
        etDownPwd = (EditText) findViewById(R.id.et_resetpwd_down);

        btnCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        String uppassword = etUpPwd.getText().toString().trim();
        String downpassword = etDownPwd.getText().toString().trim();

        switch (view.getId()) {
            case R.id.btn_resetpwd_register:
                // If either field is blank, a single pwd_blank alert is shown; the inner checks
                // run only when both are filled.
                if (!StringUtils.isBlank(uppassword) && !StringUtils.isBlank(downpassword)) {
                    // Equality is checked before format, so mismatched inputs get diffr_password
                    // even if both are also invalid.
                    if (!uppassword.equals(downpassword)) {
                        CommonDialog.startAlertDialog(mContext, getResources().getString(R.string.diffr_password));
                    } else if (!StringUtils.isValidPassword(uppassword)) {
                        CommonDialog.startAlertDialog(mContext, getResources().getString(R.string.pwb_pattern));
                    } else if (!StringUtils.isValidPassword(downpassword)) {
                        CommonDialog.startAlertDialog(mContext, getResources().getString(R.string.pwb_pattern));
                    } else {
                        // Both values default to an empty string when nothing was stored, and are
                        // sent as they are.
                        String cellphoneNumber = (String) SharedPreferencesUtils.getParam(mContext, "cellnumber", "");
                        String verifyCode = (String) SharedPreferencesUtils.getParam(mContext, "code", "");
                        String cookies = (String) SharedPreferencesUtils.getParam(mContext, "cookies", "");
                        NetService netService = NetService.getInstance("VERIFYCODE", new VolleyErrorListener(mContext));
                        netService.resetPasswordRequest(mContext, cellphoneNumber, verifyCode, uppassword,
                                createResetPasswordSuccessListener(cellphoneNumber, uppassword));
                    }
                } else {
                    CommonDialog.startAlertDialog(mContext, getResources().getString(R.string.pwd_blank));
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the back key, so the activity stays alive in the background;
        // only the title bar's back text calls finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 创建重置密码请求成功回调方法
     */
    private Response.Listener<VerifyCode> createResetPasswordSuccessListener(final String cellphoneNumber, final String password) {
        // Captures the number and new password so a successful reset can store them and log in
        // with them.
        return new Response.Listener<VerifyCode>() {
            @Override
            public void onResponse(VerifyCode response) {
                LogUtil.i("response: ", response.getStatus());
                // Only the exact status "fail" counts as failure; every other status takes the
                // success path.
                if (response.getStatus().equals("fail")) {
                    CommonDialog.startAlertDialog(mContext, "Reset password failed!");
                } else {
                    // 修改成功后重新登录
                    Toast.makeText(mContext, "密码修改成功!", Toast.LENGTH_SHORT).show();
                    // The credentials are saved before the login request is sent.
                    SharedPreferencesUtils.setParam(mContext, "cellphoneNumber", cellphoneNumber);
                    SharedPreferencesUtils.setParam(mContext, "password", password);
                    // Logs in straight away with the new password; the 1 is passed to
                    // getLoginRequest as it stands.
                    NetService.getInstance(TAG, new VolleyErrorListener(mContext)).getLoginRequest(mContext, 1, cellphoneNumber, password);
                }
            }
        };
    }
}
