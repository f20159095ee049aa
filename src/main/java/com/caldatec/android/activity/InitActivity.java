/*
 * Wires the three entry buttons to one click handler, which starts the matching screen by view id
 * and never finishes itself.
 */
package com.caldatec.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.caldatec.android.R;

/**
 * 登录/注册入口。The first screen for someone who is not logged in: it leads to login, register
 * and the SMS quick login. It stays below them, so Back comes here; MainActivity closes it once
 * someone is logged in.
 */
public class InitActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.init_layout);

        // The activity itself is the listener for all three buttons; onClick tells them apart by
        // id.
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.btn_fast_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch is a plain start with no result expected; any other id does nothing.
        switch (v.getId()) {
            case R.id.btn_login:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.btn_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.btn_fast_login:
                startActivity(new Intent(this, PhoneQuickLoginActivity.class));
                break;
            default:
                break;
        }
    }
}
