/*
 * Feedback screen: the user types into one text field, and tapping the right title text posts it
 * through NetService.postFeedBack. A loading dialog appears on send and is dismissed by whichever
 * listener answers. Both the success and the error path finish the activity, so one send ends the
 * page. The soft keyboard is requested half a second after creation.
 */
package com.caldatec.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.entity.FeedBackSerializer;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.StringUtils;
import com.caldatec.android.view.TitleLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Filename: MySuggestionReturn.java <br>
 * Description: 意见反馈页面<br>
 **/
public class MySuggestionReturn extends BaseActivity {

    private final String TAG = getClass().getSimpleName();

    private TitleLayout titleLayout;
    private Context context;
    private EditText editText;
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggestion_return_layout);
        context = this;
        init();
        // 弹出键盘
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 500);
    }

    public void init() {

        titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
        titleLayout.setTvLeft("返回");
        titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.setTvRight(getResources().getString(R.string.push_suggestion));
        titleLayout.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at tap time and sent as typed, with no trimming or empty check
                // in this method.
                String content = editText.getText().toString();
                loadingDialog = CommonDialog
                        .startLoadingDialog(MySuggestionReturn.this);
                NetService.getInstance(TAG,
                        new VolleyErrorListener(context)).postFeedBack(context,
                        content, createFeedBackSuccessListener(),
                        createFeedBackErrorListener());
            }
        });
        // editText is assigned after the send listener is attached; the listener reads it only
        // when tapped, by which time init has finished.
        editText = (EditText) findViewById(R.id.ed_suggestion_return);
    }

    /**
     * 意见反馈返回成功
     */
    private Response.Listener<FeedBackSerializer> createFeedBackSuccessListener() {
        return new Response.Listener<FeedBackSerializer>() {
            @Override
            public void onResponse(FeedBackSerializer response) {
                loadingDialog.dismiss();
                // The success toast depends on the id's string form not being blank per
                // StringUtils.isBlank; finish() runs in either case.
                if (!StringUtils.isBlank(String.valueOf(response.getId()))) {
                    Toast.makeText(context, R.string.push_suggestion_success,
                            Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        };
    }

    /**
     * 意见反馈错误
     */
    private Response.ErrorListener createFeedBackErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path dismisses the dialog, shows a fixed failure toast, logs the
                // Volley error with its stack trace and then closes the screen as well.
                loadingDialog.dismiss();
                Toast.makeText(context, "提交失败，请稍后再试",
                        Toast.LENGTH_SHORT).show();
                Log.e(TAG, error.getMessage(), error);
                error.printStackTrace();
                finish();
            }
        };
    }
}
