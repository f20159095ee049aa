/*
 * Offers six fixed age ranges as buttons and returns the picked one at once to the screen that
 * started it. A click sets start and end as strings of the bounds plus a display label, puts all
 * three into an intent under RESULT_CODE_AGE and finishes; the first button returns null bounds
 * with the unlimited label. The back button in the title bar finishes without setting a result.
 */
package com.caldatec.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.caldatec.android.R;
import com.caldatec.android.view.TitleLayout;

public class ChooseAgeActivity extends BaseActivity implements View.OnClickListener {
    private String start;
    private String end;
    private String strAge;

    private Button btnAge0;
    private Button btnAge1;
    private Button btnAge2;
    private Button btnAge3;
    private Button btnAge4;
    private Button btnAge5;
    private TitleLayout titleLayout;

    /**
     * Callers compare the result code against this value; closing the screen through the back
     * button yields a different code.
     */
    public static final int RESULT_CODE_AGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_age_layout);
        init();
    }

    public void init() {
		titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
		titleLayout.setTvLeft("返回");
		titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		titleLayout.setTvCenter(getString(R.string.choose_age));
        btnAge0 = (Button) findViewById(R.id.btn_choose_age0);
        btnAge0.setOnClickListener(this);
        btnAge1 = (Button) findViewById(R.id.btn_choose_age1);
        btnAge1.setOnClickListener(this);
        btnAge2 = (Button) findViewById(R.id.btn_choose_age2);
        btnAge2.setOnClickListener(this);
        btnAge3 = (Button) findViewById(R.id.btn_choose_age3);
        btnAge3.setOnClickListener(this);
        btnAge4 = (Button) findViewById(R.id.btn_choose_age4);
        btnAge4.setOnClickListener(this);
        btnAge5 = (Button) findViewById(R.id.btn_choose_age5);
        btnAge5.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_choose_age0:
                // Unlimited sends no bounds at all, only the label.
                start = null;
                end = null;
                strAge = getResources().getString(R.string.unlimited);
                break;
            case R.id.btn_choose_age1:
                start = "0";
                end = "18";
                strAge = getResources().getString(R.string.age1);
                break;
            case R.id.btn_choose_age2:
                // The start value alone identifies each range to ChooseActivity, which maps 0, 18,
                // 23, 27 and 35 back to these labels when it opens.
                start = "18";
                end = "22";
                strAge = getResources().getString(R.string.age2);
                break;
            case R.id.btn_choose_age3:
                start = "23";
                end = "26";
                strAge = getResources().getString(R.string.age3);
                break;
            case R.id.btn_choose_age4:
                start = "27";
                end = "35";
                strAge = getResources().getString(R.string.age4);
                break;
            case R.id.btn_choose_age5:
                start = "35";
                end = "100";
                strAge = getResources().getString(R.string.age5);
                break;
        }

        // A result is sent for every button, and the screen closes right away.
        Intent intent = new Intent();
        intent.putExtra("start", start);
        intent.putExtra("end", end);
        intent.putExtra("strAge", strAge);
        setResult(RESULT_CODE_AGE, intent);
        finish();
    }
}
