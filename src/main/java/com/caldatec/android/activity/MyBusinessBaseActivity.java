/*
 * Edits one merchant text field chosen by the "flag" extra ("name", "phone" or "studio"), starting
 * from the "info" extra. The save label validates the text according to the flag and returns it as
 * "newInfo" with RESULT_OK. The back label finishes without setting a result, so the caller sees
 * RESULT_CANCELED. Half a second after onCreate a Timer asks the input method to show the keyboard
 * for the text box.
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
import com.caldatec.android.utils.CheckPhoneNumberUtil;
import com.caldatec.android.utils.StringUtils;
import com.caldatec.android.view.TitleLayout;

import java.util.Timer;
import java.util.TimerTask;

/*
 * 我的商家信息--修改信息--商家名称、手机号、工作室--基本信息
 */
public class MyBusinessBaseActivity extends BaseActivity {

    private TitleLayout titleLayout; // title
    private EditText etContent; // 输入框

    private String info; // 编辑框中的文本
    /**
     * Chooses both the title and the validation rule; any other value gets no title and no checks,
     * and the text is still returned.
     */
    private String flag;


    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_business_base_layout);
        context = this;
        Intent intent = getIntent();
        // Both extras are read before init, because init fills the text box and the title from
        // them.
        flag = intent.getStringExtra("flag");
        info = intent.getStringExtra("info");
        init();
        Timer timer = new Timer();
        // Runs once after 500 ms on the Timer's own thread, not the main thread; init must already
        // have assigned etContent.
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) etContent.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etContent, 0);
            }
        }, 500);

    }

    /**
     * 初始化声明的内容
     */
    public void init() {

        titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
        titleLayout.setTvLeft("返回");
        titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyBusinessBaseActivity.this.finish();
            }
        });
        titleLayout.setTvRight(getString(R.string.my_save));
        titleLayout.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 客户修改内容设置为编辑框中的文本
                info = etContent.getText().toString();
                // A name must be non-empty and at most 22 characters; for example, 23 characters
                // is rejected with a toast and the screen stays open.
                if ("name".equals(flag)) {
                    if (info == null || info.isEmpty()) {
                        Toast.makeText(context, R.string.my_business_name_null, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    } else if (info.length() > 22) {
                        Toast.makeText(context, R.string.my_business_name_long, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                } else if ("phone".equals(flag)) {
                    if (info == null || info.isEmpty()) {
                        Toast.makeText(context, R.string.my_business_phone_null,
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else if (CheckPhoneNumberUtil.isCellnumber(info) > 3) {
                        Toast.makeText(context, R.string.my_business_phone_error,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if ("studio".equals(flag)) {
                    if (info == null || info.isEmpty()) {
                        Toast.makeText(context, R.string.my_business_studio_null,
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!CheckPhoneNumberUtil.isPhoneNumber(info)) {
                        Toast.makeText(context, R.string.my_business_studio_error,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Reached only when validation passed or the flag matched none of the three cases.
                Intent intent = new Intent();
                intent.putExtra("newInfo", info);
                //设置请求结果并结束此Activity
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        etContent = (EditText) findViewById(R.id.et_content);
        etContent.setText(info);
        // 光标插在文字尾部
        if (!StringUtils.isBlank(info)) {
            etContent.setSelection(info.length());
        }
        // 判断操作类型
        if ("name".equals(flag)) {
            titleLayout.setTvCenter(getString(R.string.my_business_name));
        } else if ("phone".equals(flag)) {
            titleLayout.setTvCenter(getString(R.string.my_business_phone));
        } else if ("studio".equals(flag)) {
            titleLayout.setTvCenter(getString(R.string.my_business_studio_camera));
        }
    }

}
