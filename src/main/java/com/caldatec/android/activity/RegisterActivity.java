/*
 * Collects a phone number, an SMS verification code and a password to create an account. Tapping
 * the verify button checks the number, shows a loading dialog and asks NetService for a code. On
 * success, a background thread posts one countdown message per second to the handler built in
 * init, which relabels the button and re-enables it at zero. An SMS receiver is registered in
 * onStart and unregistered in onStop, and it writes any message text it delivers into the code
 * field. Tapping register checks the fields in a fixed order and passes the trimmed values to
 * NetService.signupRequest.
 */
package com.caldatec.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.entity.VerifyCode;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.receiver.SMSBroadcastReceiver;
import com.caldatec.android.utils.StringUtils;
import com.caldatec.android.view.TitleLayout;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed as the tag argument to NetService.getInstance for both the signup and the verify-code
     * requests.
     */
    private final String TAG = RegisterActivity.class.getSimpleName();

    private TitleLayout titleLayout;


    private EditText etCellNumber, etVerifyCode, etPassword;
    private Button btnVerify, btnRegister;
    /**
     * Set to this in init, so anonymous listeners and the handler can reach the activity without
     * an outer-class qualifier.
     */
    private Activity mContext;
    private TextView tvProtocol;
    /**
     * Shared between the verify click and its two callbacks: the click creates it, and either the
     * success or the error callback dismisses it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Created in init on the main thread, so handleMessage runs there and can touch the button
     * while the countdown thread only sends messages.
     */
    private Handler handler;

    private SMSBroadcastReceiver mSMSBroadcastReceiver;
    /**
     * The system action broadcast when an SMS arrives; the receiver below is filtered on it.
     */
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh receiver is made on every start so that each onStart registration is matched by
        // exactly one unregister in onStop.
        mSMSBroadcastReceiver = new SMSBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(ACTION);
        // Maximum priority ranks this filter first among receivers of the ordered SMS broadcast.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mSMSBroadcastReceiver, intentFilter);
        // Whatever string the receiver reports replaces the current contents of the code field.
        mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
            @Override
            public void onReceived(String message) {
                etVerifyCode.setText(message);
            }
        });
    }

    private void init() {
        mContext = this;
        titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
        titleLayout.setTvLeft("返回");
        titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleLayout.setTvCenter(getString(R.string.titlle_register));


        etCellNumber = (EditText) findViewById(R.id.et_cellphone);
        etVerifyCode = (EditText) findViewById(R.id.et_verify);
        etPassword = (EditText) findViewById(R.id.et_password);
        btnVerify = (Button) findViewById(R.id.tv_verify);
        btnRegister = (Button) findViewById(R.id.btn_register);
        btnVerify.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        tvProtocol = (TextView) findViewById(R.id.tv_protocol);
        // getLink needs the resource text to contain 《用户协议》, and the link only responds to taps
        // because of the movement method set on the next line.
        tvProtocol.setText(getLink(getResources().getString(R.string.register_protocol)));
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());

        handler = new Handler() {
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case 957: // 验证码倒计时刷新
                        // arg1 carries the seconds left; 0 is the final message and restores the
                        // button's label, colour and clickability.
                        if (message.arg1 == 0) {
                            btnVerify.setText("重新发送");
                            btnVerify.setEnabled(true);
                            btnVerify.setTextColor(mContext.getResources().getColor(R.color.background));
                        } else {
                            // For example, arg1 = 15 shows "(15)s" on the button.
                            btnVerify.setText(String.format("(%s)s", message.arg1));
                        }
                        break;
                }
            }
        };

    }

    @Override
    public void onClick(View view) {
        // All three fields are read on every click, even though the verify case only uses the
        // phone number.
        String cellphoneNumber = etCellNumber.getText().toString().trim();
        String verifyCode = etVerifyCode.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        switch (view.getId()) {
            case R.id.btn_register:
                // Blank checks run before format checks; the first failing check shows its alert
                // and nothing is sent.
                if (StringUtils.isBlank(cellphoneNumber)) {
                    CommonDialog.startAlertDialog(mContext, getResources().getString(R.string.cellphone_number_blank));
                } else if (StringUtils.isBlank(verifyCode)) {
                    CommonDialog.startAlertDialog(mContext, getResources().getString(R.string.verify_code_blank));
                } else if (StringUtils.isBlank(password)) {
                    CommonDialog.startAlertDialog(mContext, getResources().getString(R.string.pwd_blank));
                } else if (!StringUtils.isValidMobileNo(cellphoneNumber)) {
                    CommonDialog.startAlertDialog(mContext, getResources().getString(R.string.cellphone_number_pattern));
                } else if (!StringUtils.isValidPassword(password)) {
                    CommonDialog.startAlertDialog(mContext, getResources().getString(R.string.pwb_pattern));
                } else {
                    // No loading dialog or success listener is attached here, so any handling of
                    // the result happens inside signupRequest.
                    NetService.getInstance(TAG, new VolleyErrorListener(mContext)).signupRequest(mContext, cellphoneNumber, verifyCode, password);
                }
                break;
            case R.id.tv_verify:
                if (StringUtils.isBlank(cellphoneNumber)) {
                    CommonDialog.startAlertDialog(mContext, getResources().getString(R.string.cellphone_number_blank));
                } else if (!StringUtils.isValidMobileNo(cellphoneNumber)) {
                    CommonDialog.startAlertDialog(mContext, getResources().getString(R.string.cellphone_number_pattern));
                } else {
                    // The dialog is stored in the field before the request so both callbacks can
                    // dismiss it.
                    loadingDialog = CommonDialog.startLoadingDialog(mContext);
                    // The error listener dismisses the dialog first, then falls through to the
                    // shared VolleyErrorListener handling.
                    NetService.getInstance(TAG, new VolleyErrorListener(mContext) {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    loadingDialog.dismiss();
                                    super.onErrorResponse(error);
                                }
                            })
                            .getRegisterVerifyCode(mContext, handler, etCellNumber.getText().toString().trim(),
                                    new Response.Listener<VerifyCode>() {
                                        @Override
                                        public void onResponse(final VerifyCode response) {
                                            loadingDialog.dismiss();
                                            // Only this exact detail text is treated as a refusal;
                                            // any other response, including a null detail, counts
                                            // as a successful send and starts the countdown.
                                            if (response.getDetail() != null && response.getDetail().equals("您的手机号码已经注册！")) {
                                                CommonDialog.startAlertDialog(mContext, response.getDetail());
                                            } else {
                                                Toast.makeText(mContext, "发送成功!", Toast.LENGTH_SHORT).show();
                                                // Disabling the button blocks a second code request
                                                // until the handler re-enables it when the count
                                                // reaches zero.
                                                btnVerify.setEnabled(false);
                                                btnVerify.setTextColor(mContext.getResources().getColor(R.color.gray_text));
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The count is decremented before each send, so the
                                                        // messages carry 59, 58 … 0, one second apart, for
                                                        // 60 messages in total.
                                                        int seconds = 60;
                                                        while (seconds > 0) {
                                                            seconds--;
                                                            Message message = new Message();
                                                            message.what = 957;
                                                            message.arg1 = seconds;
                                                            // Each loop allocates a new Message because a sent
                                                            // Message is owned by the handler's queue.
                                                            handler.sendMessage(message);
                                                            try {
                                                                Thread.sleep(1000);
                                                            } catch (InterruptedException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }).start();
                                            }

                                        }
                                    });

                }
                break;
        }
    }

    private SpannableString getLink(String protocol) {
        // The span covers the first occurrence of the phrase: from its start index to index plus
        // the phrase length, which is 6 characters.
        int index = protocol.indexOf("《用户协议》");
        int lastIndex = index + "《用户协议》".length();
        SpannableString spStr = new SpannableString(protocol);
        // Tapping the phrase opens ProtocolActivity from this activity.
        spStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ProtocolActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The link is drawn in the app's background colour with no underline.
                ds.setColor(getResources().getColor(R.color.background));
                ds.setUnderlineText(false);    //去除超链接的下划线
            }
        }, index, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spStr;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; the receiver is only active while the activity
        // is started.
        unregisterReceiver(mSMSBroadcastReceiver);
    }
}
