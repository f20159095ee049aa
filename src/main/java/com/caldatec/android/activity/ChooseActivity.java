/*
 * Lets the user pick a gender, an age range and a constellation code, and hands them back to the
 * screen that started it. It starts from the values returned by TabFragment's static getters,
 * shows them as check marks and labels, and copies them into gender, start, end and
 * constellationCode, so confirming without changes returns them as they were. Gender is picked on
 * this screen; age and constellation each come from a child screen started for a result, whose
 * answer replaces the label and the matching fields. The confirm button puts the four fields into
 * an intent under result code 3 and finishes, while the back button finishes without setting a
 * result.
 */
package com.caldatec.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldatec.android.R;
import com.caldatec.android.fragment.TabFragment;
import com.caldatec.android.view.TitleLayout;

public class ChooseActivity extends BaseActivity implements View.OnClickListener{
	public static final String TAG = MainActivity.class.getSimpleName();
    private RelativeLayout mSexUnlimit;
    private RelativeLayout mSexBoy;
    private RelativeLayout mSexGirl;
    private ImageView mIVUnlimit;
    private ImageView mIVBoy;
    private ImageView mIVGirl;
    private TextView mChooseAge;
    private TextView mChooseConstellaton;
    private String strSex;
    private String strAge;
    private String strConstellation;

    /**
     * Values returned on confirm: start and end are the age bounds as strings, and gender becomes
     * "M", "F" or, after picking unlimited, an empty string.
     */
    private String start;
    private String end;
    private String gender;
    private String constellationCode;
    private TitleLayout titleLayout;

    private int sexFlag = 0;

    /**
     * Request codes that tell onActivityResult which child screen answered.
     */
    private static final int REQUEST_CODE_AGE = 1;
    private static final int REQUEST_CODE_CONSTELLATION = 2;
    /**
     * Result code the caller tests for; it has package access, so only classes in this package can
     * name it.
     */
    static final int RESULT_CODE_SCREEN = 3;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_layout);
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
		titleLayout.setTvCenter("筛选");
		titleLayout.setTvRight("确认");
		titleLayout.getTvRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fields that are still null go out as null extras under the same four keys.
				Intent intent = new Intent();
                intent.putExtra("gender", gender);
                intent.putExtra("start", start);
                intent.putExtra("end", end);
                intent.putExtra("constellationCode", constellationCode);
                setResult(RESULT_CODE_SCREEN, intent);
                finish();
			}
		});
		
		mChooseAge = (TextView) findViewById(R.id.tv_choose_age_content);
        mChooseConstellaton = (TextView) findViewById(R.id.tv_choose_constellation_content);
        mSexUnlimit = (RelativeLayout) findViewById(R.id.rl_choose_unlimit);
        mSexBoy = (RelativeLayout) findViewById(R.id.rl_choose_boy);
        mSexGirl = (RelativeLayout) findViewById(R.id.rl_choose_girl);
        mIVUnlimit = (ImageView) findViewById(R.id.iv_sex_unlimit);
        mIVBoy = (ImageView) findViewById(R.id.iv_sex_boy);
        mIVGirl = (ImageView) findViewById(R.id.iv_sex_girl);

        mChooseAge.setOnClickListener(this);
        mChooseConstellaton.setOnClickListener(this);
        mSexUnlimit.setOnClickListener(this);
        mSexBoy.setOnClickListener(this);
        mSexGirl.setOnClickListener(this);

        // Only one of the three check marks is visible; any value other than "M" or "F", null
        // included, shows the unlimited mark.
        if("M".equals(TabFragment.getGender())) {
            mIVUnlimit.setVisibility(View.INVISIBLE);
            mIVBoy.setVisibility(View.VISIBLE);
            mIVGirl.setVisibility(View.INVISIBLE);
        } else if ("F".equals(TabFragment.getGender())) {
            mIVUnlimit.setVisibility(View.INVISIBLE);
            mIVBoy.setVisibility(View.INVISIBLE);
            mIVGirl.setVisibility(View.VISIBLE);
        } else{
            mIVUnlimit.setVisibility(View.VISIBLE);
            mIVBoy.setVisibility(View.INVISIBLE);
            mIVGirl.setVisibility(View.INVISIBLE);
        }
        // The age label is picked by the lower bound alone, using the start values that
        // ChooseAgeActivity sends; any other start, null included, shows unlimited.
        if("0".equals(TabFragment.getStart())){
            mChooseAge.setText(R.string.age1);
        }else if("18".equals(TabFragment.getStart())){
            mChooseAge.setText(R.string.age2);
        }else if("23".equals(TabFragment.getStart())){
            mChooseAge.setText(R.string.age3);
        }else if("27".equals(TabFragment.getStart())){
            mChooseAge.setText(R.string.age4);
        }else if("35".equals(TabFragment.getStart())){
            mChooseAge.setText(R.string.age5);
        }else{
            mChooseAge.setText(R.string.unlimited);
        }

        // Each of the twelve letter codes A to L selects one constellation string, not in letter
        // order: D gives constellation1 and A gives constellation10. Any other code, null
        // included, shows unlimited.
        if("D".equals(TabFragment.getConstellationCode())){
            mChooseConstellaton.setText(R.string.constellation1);
        }else if("E".equals(TabFragment.getConstellationCode())){
            mChooseConstellaton.setText(R.string.constellation2);
        }else if("F".equals(TabFragment.getConstellationCode())){
            mChooseConstellaton.setText(R.string.constellation3);
        }else if("G".equals(TabFragment.getConstellationCode())){
            mChooseConstellaton.setText(R.string.constellation4);
        }else if("H".equals(TabFragment.getConstellationCode())){
            mChooseConstellaton.setText(R.string.constellation5);
        }else if("I".equals(TabFragment.getConstellationCode())){
            mChooseConstellaton.setText(R.string.constellation6);
        }else if("J".equals(TabFragment.getConstellationCode())){
            mChooseConstellaton.setText(R.string.constellation7);
        }else if("K".equals(TabFragment.getConstellationCode())){
            mChooseConstellaton.setText(R.string.constellation8);
        }else if("L".equals(TabFragment.getConstellationCode())){
            mChooseConstellaton.setText(R.string.constellation9);
        }else if("A".equals(TabFragment.getConstellationCode())){
            mChooseConstellaton.setText(R.string.constellation10);
        }else if("B".equals(TabFragment.getConstellationCode())){
            mChooseConstellaton.setText(R.string.constellation11);
        }else if("C".equals(TabFragment.getConstellationCode())){
            mChooseConstellaton.setText(R.string.constellation12);
        }else{
            mChooseConstellaton.setText(R.string.unlimited);
        }
        // Copied after the labels are set; until the user picks something, these are exactly what
        // confirm sends back.
        gender = TabFragment.getGender();
        start = TabFragment.getStart();
        end = TabFragment.getEnd();
        constellationCode = TabFragment.getConstellationCode();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_choose_unlimit:
                sexFlag=0;
                mIVUnlimit.setVisibility(View.VISIBLE);
                mIVBoy.setVisibility(View.INVISIBLE);
                mIVGirl.setVisibility(View.INVISIBLE);
                strSex = getResources().getString(R.string.unlimited);
                // Unlimited sends an empty gender rather than null.
                gender = "";
                break;
            case R.id.rl_choose_boy:
                sexFlag=1;
                mIVUnlimit.setVisibility(View.INVISIBLE);
                mIVBoy.setVisibility(View.VISIBLE);
                mIVGirl.setVisibility(View.INVISIBLE);
                strSex = getResources().getString(R.string.boy);
                gender = "M";
                break;
            case R.id.rl_choose_girl:
                sexFlag=2;
                mIVUnlimit.setVisibility(View.INVISIBLE);
                mIVBoy.setVisibility(View.INVISIBLE);
                mIVGirl.setVisibility(View.VISIBLE);
                strSex = getResources().getString(R.string.girl);
                gender = "F";
                break;
            // Age and constellation are picked on their own screens, whose answers arrive in
            // onActivityResult under these request codes.
            case R.id.tv_choose_age_content:
                Intent intentAge = new Intent();
                intentAge.setClass(ChooseActivity.this, ChooseAgeActivity.class);
                startActivityForResult(intentAge, REQUEST_CODE_AGE);
                break;
            case R.id.tv_choose_constellation_content:
                Intent intentconstellation = new Intent();
                intentconstellation.setClass(ChooseActivity.this, ChoseConstellationActivity.class);
                startActivityForResult(intentconstellation, REQUEST_CODE_CONSTELLATION);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_AGE:
                // A screen closed without a choice returns a result code other than
                // RESULT_CODE_AGE, so the current age is kept.
                if (resultCode == ChooseAgeActivity.RESULT_CODE_AGE) {
                    // The age screen puts all three keys on every result it sets; the unlimited
                    // choice gives null start and end.
                    Bundle bundle = data.getExtras();
                    strAge = bundle.getString("strAge");
                    start = bundle.getString("start");
                    end = bundle.getString("end");

                    mChooseAge.setText(strAge);
                }
                break;
            case REQUEST_CODE_CONSTELLATION:
                // data is read only when the constellation screen's result code matches.
                if (resultCode == ChoseConstellationActivity.RESULT_CODE_CONSTELLATION) {
                    Bundle bundle = data.getExtras();
                    strConstellation = bundle.getString("resultConstellation");
                    constellationCode =bundle.getString("constellationCode");
                    mChooseConstellaton.setText(strConstellation);
                }
                break;

            default:
                break;
        }
    }
}
