/*
 * Splash screen that waits about 1.5 s on a pool thread, then, on the main thread, decides from
 * saved preferences where to go. Without a saved username and a "success" status, it opens
 * InitActivity and finishes. With both a phone number and a password, it sends a login request and
 * neither navigates nor finishes here. A saved token is stored as the current token and used to
 * open a connection before that choice.
 */
package com.caldatec.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.caldatec.android.R;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.Constant;
import com.caldatec.android.utils.SharedPreferencesUtils;
import com.caldatec.android.utils.StringUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseActivity {

    private Activity context;

    private final String TAG = getClass().getSimpleName();

    /**
     * The pool has five threads, but onCreate submits only one task.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(5);

    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("welcome","onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_layout);
        context = this;
        executorService.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    // Sleeping on the pool thread keeps the main thread free while the welcome
                    // layout is shown.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // mHandler was created on the main thread along with the activity, so the
                // preference reads and startActivity calls run there.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        String username = (String) SharedPreferencesUtils.getParam(context, "username", "");
                        String status = (String) SharedPreferencesUtils.getParam(context, "status", "");
                        String token = (String) SharedPreferencesUtils.getParam(context, "token", "");
                        if (StringUtils.isNotBlank(username) && status.equals("success")) {
                            if (StringUtils.isNotBlank(token)) {
                                // The token is stored globally first, because connection is then
                                // given that stored value.
                                Constant.currendTokenStr = token;
                                NetService.getInstance("netlog", new VolleyErrorListener(WelcomeActivity.this)).connection(Constant.currendTokenStr);
                            } else
                                Log.d("netlog", "=========token为空====");
                            String cellphoneNumber = (String) SharedPreferencesUtils.getParam(context, "cellphoneNumber", "");
                            String password = (String) SharedPreferencesUtils.getParam(context, "password", "");
                            // A saved phone number without a password also leads back to
                            // InitActivity.
                            if (StringUtils.isNotBlank(cellphoneNumber) && StringUtils.isBlank(password)) {
                                startActivity(new Intent(context, InitActivity.class));
                                finish();
                            } else if (StringUtils.isNotBlank(cellphoneNumber) && StringUtils.isNotBlank(password)) {
                                // With both values saved, the user is logged in again here instead
                                // of being sent to InitActivity.
                                NetService.getInstance(TAG, new VolleyErrorListener(context)).getLoginRequest(context, 3, cellphoneNumber, password);
                            } else if (StringUtils.isBlank(cellphoneNumber) && StringUtils.isBlank(password)) {
                                startActivity(new Intent(context, InitActivity.class));
                                finish();
                            }
                        } else {
                            startActivity(new Intent(context, InitActivity.class));
                            finish();
                        }
                    }
                });
            }
        });
        Log.e("welcome","onCreate_finish");
    }

}
