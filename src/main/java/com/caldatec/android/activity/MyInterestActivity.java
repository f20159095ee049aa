/*
 * Prefills an EditText with the interest string from the "enjoy" extra and puts the cursor at its
 * end. Half a second later it asks the input method to show the keyboard for that field. Tapping
 * the title bar's right-hand text reads the edited text, opens a loading dialog and sends the text
 * through NetService.postMyInfo. The success listener dismisses the dialog before broadcasting,
 * while the error listener only dismisses it and logs.
 */
package com.caldatec.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.entity.UserInfoGetResponse;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.SharedPreferencesUtils;
import com.caldatec.android.view.TitleLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Edits the user's interest text, posts it with the username, and broadcasts "refresh_myDetail"
 * and closes when the post succeeds.
 */
public class MyInterestActivity extends BaseActivity{
    private Context context;
    private TitleLayout titleLayout;
    private EditText etMyInterest;
    private String interest;
    private final String TAG = this.getClass().getSimpleName();
    private LoadingDialog loadingDialog;
    private String username;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_interest_layout);
        context = this;
        //获取原有的兴趣爱好
        interest = getIntent().getStringExtra("enjoy");
        //获取用户名
        username = (String) SharedPreferencesUtils.getParam(context, "username", "");
        // init must run before the timer is scheduled, because the task reads etMyInterest, which
        // init assigns.
        init();

        //延迟打开软键盘
        Timer timer = new Timer();
        // The task runs once, 500 ms after it is scheduled.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //打开软键盘
                InputMethodManager inputManager = (InputMethodManager)etMyInterest.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etMyInterest, 0);
            }
        }, 500);
    }

    //初始化布局
    public void init(){
        titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);

        titleLayout.setTvLeft("返回");
        titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//结束当前Activity
            }
        });

        titleLayout.setTvCenter(getResources().getString(R.string.my_enjoy));
        //设置完成字样
        titleLayout.setTvRight(getResources().getString(R.string.commit));

        titleLayout.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取修改之后的兴趣
                interest = etMyInterest.getText().toString();
                //开启加载状态
                loadingDialog = CommonDialog.startLoadingDialog(context);
                //请求服务器
                NetService.getInstance(TAG, new VolleyErrorListener(context)).postMyInfo(context,  username, null , null,null,interest,null, -1, null, createChangeSuccessListener(), createChangeErrorListener());
                // The activity finishes once the post succeeds; after a failure it stays open with
                // the text, so the commit can be tapped again.
            }
        });

        etMyInterest = (EditText) findViewById(R.id.et_my_interest);
        //显示原有的兴趣爱好
        etMyInterest.setText(interest);
        //设置光标在文字的末尾
        etMyInterest.setSelection(interest.length());
        //获取焦点
        etMyInterest.setFocusable(true);
        etMyInterest.requestFocus();

    }

    /**
     * 请求成功之后的处理
     */
    private Response.Listener<UserInfoGetResponse> createChangeSuccessListener() {
        return new Response.Listener<UserInfoGetResponse>() {
            @Override
            public void onResponse(UserInfoGetResponse response) {
                //关闭加载界面
                loadingDialog.dismiss();
                //发送广播，通知主界面更新用户信息
                Intent intent = new Intent();
                // Any receiver registered for the "refresh_myDetail" action is notified before the
                // activity finishes.
                intent.setAction("refresh_myDetail");
                sendBroadcast(intent);
                finish();
            }
        };
    }

    /**
     * 请求失败之后的处理
     */
    private Response.ErrorListener createChangeErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //关闭加载界面
                loadingDialog.dismiss();
                Log.e(getClass().getSimpleName(), error.getMessage(), error);
                error.printStackTrace();
            }
        };
    }
}
