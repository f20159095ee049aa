/*
 * Lets the user ask for a verification code for a phone number and then submit the number and the
 * code for checking. The same screen serves both the forgot-password and the change-password
 * flows, chosen by the "flag" extra. onCreate reads the flag before init builds the views and a
 * main-thread Handler that is passed to getResetVerifyCode. A Handler message with what 957 drives
 * the resend button's countdown. onStart registers an SMS receiver whose text fills the code
 * field, and onStop unregisters it, so SMS auto-fill only works while the screen is visible.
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

/**
 * 忘记密码
 */
public class ResetPasswordVerifyActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "RestPasswordVerifyActivity";
    private TitleLayout titleLayout;

    private Button btnVerify;
    private Button btnCommit;
    private EditText etCellphone;
    private EditText etValidataCode;
    private Activity mContext;
    /**
     * Read from the intent in onCreate; init compares it to "forgetPassword" to choose the title,
     * and every other value gets the change-password title.
     */
    private String flag; //忘记密码  修改密码

    /**
     * Created in init and handed to getResetVerifyCode; it reacts only to what 957 and ignores
     * every other message.
     */
    private Handler handler;
    /**
     * A new receiver is built on each onStart and unregistered in the matching onStop, so each
     * start/stop pair registers exactly one receiver.
     */
    private SMSBroadcastReceiver mSMSBroadcastReceiver;

    /**
     * The system broadcast action for an incoming SMS.
     */
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password_verify_layout);
        // Must be read before init, because init uses flag to pick the title.
        flag = getIntent().getStringExtra("flag");
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSMSBroadcastReceiver = new SMSBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(ACTION);
        // The highest priority lets this receiver be offered the ordered SMS broadcast ahead of
        // lower-priority receivers.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mSMSBroadcastReceiver, intentFilter);
        // Whatever string the receiver passes on replaces the code field's content, including
        // anything the user typed.
        mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {

            @Override
            public void onReceived(String message) {
                etValidataCode.setText(message);
            }
        });

    }

    public void init() {
        mContext = this;
        titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
        titleLayout.setTvLeft("返回");
        titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (flag.equals("forgetPassword")) {
            //忘记密码
            titleLayout.setTvCenter(getString(R.string.retrieve_password));
        } else {
            //修改密码
            titleLayout.setTvCenter(getString(R.string.my_setting_change_password));
        }
        btnVerify = (Button) findViewById(R.id.btn_resetv_verify);
        btnCommit = (Button) findViewById(R.id.btn_resetv_commit);
        etCellphone = (EditText) findViewById(R.id.et_resetv_cellphone);
        etValidataCode = (EditText) findViewById(R.id.et_resetv_verify_code);
        btnVerify.setOnClickListener(this);
        btnCommit.setOnClickListener(this);

        // Built with no explicit Looper while init runs from onCreate, so it binds to the main
        // thread and handleMessage can safely touch the button.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // arg1 holds the seconds left. For example, arg1 = 30 shows "(30)s". At 0 the
                    // button reads "重新发送", becomes clickable again and gets the background colour
                    // as its text colour.
                    case 957:
                        //打回参数
                        if (msg.arg1 == 0) {
                            btnVerify.setText("重新发送");
                            btnVerify.setEnabled(true);
                            btnVerify.setTextColor(mContext.getResources().getColor(R.color.background));
                        } else {
                            btnVerify.setText(String.format("(%s)s", msg.arg1));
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
        // Both fields are trimmed up front, even though the verify branch does not use the code.
        String cellphoneNumber = etCellphone.getText().toString().trim();
        String verifyCode = etValidataCode.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_resetv_verify:
                // 获取重置密码验证码
                if (StringUtils.isBlank(cellphoneNumber)) {
                    CommonDialog.startAlertDialog(mContext, getResources().getString(R.string.cellphone_number_blank));
                } else if (!StringUtils.isValidMobileNo(cellphoneNumber)) {
                    CommonDialog.startAlertDialog(mContext, getResources().getString(R.string.cellphone_number_pattern));
                } else {
                    // Disabled before the request so that repeated taps do not send more requests.
                    // In this class only the handler's arg1 = 0 case enables it again, and
                    // btnVerify is also passed into getResetVerifyCode.
                    btnVerify.setEnabled(false);
                    NetService netService = NetService.getInstance("VERIFYCODE", new VolleyErrorListener(mContext));
                    netService.getResetVerifyCode(mContext, handler, etCellphone.getText().toString().trim(), btnVerify);
                }
                break;
            case R.id.btn_resetv_commit:
                //校验重置密码验证码
                if (StringUtils.isBlank(cellphoneNumber)) {
                    CommonDialog.startAlertDialog(mContext, getResources().getString(R.string.cellphone_number_blank));
                } else if (StringUtils.isBlank(verifyCode)) {
                    CommonDialog.startAlertDialog(mContext, getResources().getString(R.string.verify_code_blank));
                } else if (!StringUtils.isValidMobileNo(cellphoneNumber)) {
                    CommonDialog.startAlertDialog(mContext, getResources().getString(R.string.cellphone_number_pattern));
                } else {
                    NetService netService = NetService.getInstance("VERIFYCODE", new VolleyErrorListener(mContext));
                    // Nothing here uses the check's outcome; whatever happens next is up to
                    // checkVerifyCode.
                    netService.checkVerifyCode(mContext, cellphoneNumber, verifyCode);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart.
        unregisterReceiver(mSMSBroadcastReceiver);
    }





}
