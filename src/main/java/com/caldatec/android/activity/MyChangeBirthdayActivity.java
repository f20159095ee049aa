package com.caldatec.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldatec.android.R;
import com.caldatec.android.utils.ConstellationUtil;
import com.caldatec.android.view.TitleLayout;
import com.caldatec.android.view.WheelView.ArrayWheelAdapter;
import com.caldatec.android.view.WheelView.OnWheelChangedListener;
import com.caldatec.android.view.WheelView.OnWheelScrollListener;
import com.caldatec.android.view.WheelView.WheelView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lets the user pick a birth date on three wheels (year, month, day) and returns it as the
 * "newBrithday" extra. The start date comes from the "birthday" extra, read as fixed yyyy-MM-dd
 * positions, or from today when absent. The fields year, month and day are shared state. Each
 * wheel's scroll-finished callback updates one of them and recomputes age and constellation
 * through ConstellationUtil, and the save handler validates and joins all three. After the wheels
 * are set up, the year wheel is measured and two 2-pixel black lines are added around its middle.
 */
public class MyChangeBirthdayActivity extends BaseActivity {
	/** 上下文对象 */
	private Context context;
	/** 年份滚轮控件 */
	private WheelView wvYear;
	/** 月份滚轮控件 */
	private WheelView wvMonth;
	/** 日期滚轮控件 */
	private WheelView wvDay;
	/** 年份数组*/
	public String[] strlYear = new String[100];
	/** 月份数组*/
	public String[] strlMonth = {"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};
	/** 天数数组*/
	public String[] strlDay = {"1日", "2日", "3日", "4日", "5日", "6日", "7日", "8日", "9日", "10日", "11日", "12日", "13日", "14日", "15日", "16日",
			"17日", "18日", "19日", "20日", "21日", "22日", "23日", "24日", "25日", "26日", "27日", "28日", "29日", "30日", "31日"};
	/** 传递过来的生日，为空时使用当前日期 */
	private String birthday;
	/** 年份 */
	private int year;
	/** 月份 */
	private int month;
	/** 天数 */
	private int day;
	/** 当前年份 */
	private int nowYear;
	/** 顶部标签 */
	private TitleLayout titleLayout;
	/** 年龄 */
	private TextView tvAge;
	/** 星座 */
	private TextView tvConstellation;
	/** 年龄 */
	private int age;
	/** 星座 */
	private String constellation;
	/** 装载wheelView控件的RelativeLayout */
	private RelativeLayout rlWheelWiew;
	/** wheelView控件的高度 */
	private int height;
	/** wheelView控件的宽度 */
	private int width;
	/**
	 * The two lines drawn above and below the middle of the wheels.
	 */
	private ImageView ivLineOne;
	private ImageView ivLineTwo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_change_birthday_layout);
		Intent intent = getIntent();
		birthday = intent.getStringExtra("birthday");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		String today = formatter.format(curDate);
		nowYear = Integer.valueOf(today.substring(0, 4));
		for (int i = 0; i < strlYear.length; i++) {
			// Fills the array from the end: if nowYear is N, index 99 holds N and index 0 holds
			// N-99, giving 100 years in ascending order.
			strlYear[strlYear.length - i - 1] = String.valueOf(nowYear - i);
		}
		//传递过来的生日为空
		if (birthday == null) {
			year = Integer.valueOf(today.substring(0, 4));
			month = Integer.valueOf(today.substring(5, 7));
			day = Integer.valueOf(today.substring(8, 10));
		} else {
			// Relies on fixed positions, so the passed birthday needs a four-digit year and
			// two-digit month and day, as in "yyyy-MM-dd".
			year = Integer.valueOf(birthday.substring(0, 4));
			month = Integer.valueOf(birthday.substring(5, 7));
			day = Integer.valueOf(birthday.substring(8, 10));
		}
		init();
	}

	/** 初始化控件 */
	public void init() {
		context = this;
		titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
		titleLayout.setTvLeft("返回");
		titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleLayout.setTvCenter(getString(R.string.age));
		titleLayout.setTvRight(getString(R.string.my_save));
		titleLayout.getTvRight().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//二月日期校验
				if (month == 2 && day > 28) {
					//判断是否为闰年
					if (year % 4 != 0 || day != 29) {
						Toast.makeText(context, "日期不合法", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				//小月没有31日
				if ((month == 4 || month == 6 || month == 9 || month == 11) && day > 30) {
					Toast.makeText(context, "日期不合法", Toast.LENGTH_SHORT).show();
					return;
				}
				// age changes only when a birthday was passed in or a wheel finished scrolling;
				// otherwise it keeps the int default 0, which passes.
				if (age < 0) {
					Toast.makeText(context, "日期不合法", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent resIntent = new Intent();
				// The parts are joined without zero-padding, e.g. month 3 and day 5 give "-3-5"
				// after the year.
				birthday = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day);
				resIntent.putExtra("newBrithday", birthday);
				setResult(RESULT_OK, resIntent);
				finish();
			}
		});
		tvAge = (TextView) findViewById(R.id.tv_age_number);
		tvConstellation = (TextView) findViewById(R.id.tv_choose_constellation_value);
		rlWheelWiew = (RelativeLayout) findViewById(R.id.rl_wheelView);
		wvYear = (WheelView) findViewById(R.id.wv_show_year);
		wvMonth = (WheelView) findViewById(R.id.wv_show_month);
		wvDay = (WheelView) findViewById(R.id.wv_show_day);
		//传递过来的生日不为空
		if (birthday != null && !birthday.isEmpty()) {
			// 计算年龄
			age = ConstellationUtil.getAge(birthday);
			tvAge.setText(String.valueOf(age));
			// 显示星座
			constellation = ConstellationUtil.getConstellation(birthday);
			tvConstellation.setText(constellation);
		}
		initWheelView();
	}

	/** 初始化wheelView控件 */
	public void initWheelView() {
		// 年份
		wvYear.setVisibleItems(7);
		wvYear.setCyclic(false);
		wvYear.setAdapter(new ArrayWheelAdapter<String>(strlYear));
		// Turns the year into an array index: a year equal to nowYear gives 100 - 1 = 99, and one
		// year earlier gives 98.
		wvYear.setCurrentItem(strlYear.length - (nowYear - year + 1));
		wvYear.callBack((new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				if (wheel.getNowItem() != null && !wheel.getNowItem().isEmpty()) {
					String label = wheel.getNowItem();
					// Year labels are plain numbers, so they parse directly; the other two fields
					// keep their last values for the recalculation below.
					year = Integer.valueOf(label);
				}
				// 计算年龄
				age = ConstellationUtil.getAge(year, month, day);
				tvAge.setText(String.valueOf(age));
				// 显示星座
				constellation = ConstellationUtil.getConstellation(month, day);
				tvConstellation.setText(constellation);
			}
		}));

		// 月份
		wvMonth.setVisibleItems(7);
		// Month and day wheels wrap around; the year wheel stops at both ends.
		wvMonth.setCyclic(true);
		wvMonth.setAdapter(new ArrayWheelAdapter<String>(strlMonth));
		// Months are 1-based and indexes 0-based, so month 1 selects "1月" at index 0.
		wvMonth.setCurrentItem(month-1);
		wvMonth.callBack((new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				if (wheel.getNowItem() != null && !wheel.getNowItem().isEmpty()) {
					String label = wheel.getNowItem();
					//截取数字部分
					if (label.length() == 2) {
						// Drops the trailing 月: "3月" has length 2 and yields the first character,
						// while "11月" has length 3 and yields the first two.
						month = Integer.valueOf(label.substring(0, 1));
					} else {
						month = Integer.valueOf(label.substring(0, 2));
					}
				}
				//计算年龄
				age = ConstellationUtil.getAge(year, month, day);
				tvAge.setText(String.valueOf(age));
				
				//显示星座
				constellation = ConstellationUtil.getConstellation(month, day);
				tvConstellation.setText(constellation);
			}
		}));

		// 日期
		wvDay.setVisibleItems(7);
		wvDay.setCyclic(true);
		wvDay.setAdapter(new ArrayWheelAdapter<String>(strlDay));
		// Day 1 selects "1日" at index 0. The list always holds 31 days, and invalid combinations
		// are rejected only on save.
		wvDay.setCurrentItem(day-1);
		wvDay.callBack((new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				if (wheel.getNowItem() != null && !wheel.getNowItem().isEmpty()) {
					String label = wheel.getNowItem();
					//截取数字部分
					if (label.length() == 2) {
						// Same suffix stripping as for months: "7日" gives 7 and "25日" gives 25.
						day = Integer.valueOf(label.substring(0, 1));
					} else {
						day = Integer.valueOf(label.substring(0, 2));
					}
				}
				//计算年龄
				age = ConstellationUtil.getAge(year, month, day);
				tvAge.setText(String.valueOf(age));
				
				//显示星座
				constellation = ConstellationUtil.getConstellation(month, day);
				tvConstellation.setText(constellation);
			}
		}));


		// The change listener does nothing; all updates happen when scrolling finishes.
		wvYear.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});

		// 以UNSPECIFIED模式测量WheelView控件
		int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		// An UNSPECIFIED spec lets the wheel report its natural size before the layout pass has
		// run.
		int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		wvYear.measure(w, h);
		// 获取到WheelView控件的高度
		height = wvYear.getMeasuredHeight();
		width = wvYear.getMeasuredWidth();
		
		// 第一条线
		ivLineOne = new ImageView(this);
		ivLineOne.setBackgroundColor(getResources().getColor(R.color.black));
		// 创建一个ImageView的布局属性，并设置为MATCH_PARENT
		android.widget.RelativeLayout.LayoutParams ivOneParams = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
		// The two lines sit at height/2 minus and plus height/18; for a measured height of 630
		// they land at 280 and 350, a band of 70 pixels.
		ivOneParams.topMargin = height/2 - height/18;
		//第一条分界线
		rlWheelWiew.addView(ivLineOne, ivOneParams);
		
		// 第二条线
		ivLineTwo = new ImageView(this);
		ivLineTwo.setBackgroundColor(getResources().getColor(R.color.black));
		// 创建一个ImageView的布局属性，并设置为MATCH_PARENT
		android.widget.RelativeLayout.LayoutParams ivTwoParams = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
		ivTwoParams.topMargin = height/2 + height/18;
		//第二条分界线
		rlWheelWiew.addView(ivLineTwo, ivTwoParams);
	}
}
