/*
 * Shows the merchant info screen, whose back label finishes it and whose join button opens
 * MyBusinessJoinActivity.
 */
package com.caldatec.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.caldatec.android.R;
import com.caldatec.android.view.TitleLayout;

/*
 * 我的商家信息--修改信息
 */
public class MyBusinessActivity extends BaseActivity {

    private TitleLayout titleLayout;// title
    private Button btnJoin;// 电商加入工作室

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_business_layout);
        init();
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
                MyBusinessActivity.this.finish();
            }
        });
        titleLayout.setTvCenter(getString(R.string.my_business_info));

        // The button is looked up after the title is wired; it is the only control besides the
        // back label.
        btnJoin = (Button) findViewById(R.id.btn_business_join);

        // 点击加入工作室
        btnJoin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Starts the join screen with no extras and without expecting a result, leaving
                // this screen on the back stack.
                Intent intent = new Intent(MyBusinessActivity.this, MyBusinessJoinActivity.class);
                startActivity(intent);
            }
        });
    }

}
