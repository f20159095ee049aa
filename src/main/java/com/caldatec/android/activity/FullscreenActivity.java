/*
 * Shows a set of images full screen, one per swipe page, starting at a page chosen by the caller.
 * onCreate reads the URL array and a 1-based start position from the intent. init builds a pager
 * whose adapter makes one ImageSlidePageFragment per URL, and it keeps the page indicator text in
 * step with the selected page. The position is saved across recreation in the same 1-based form
 * and restored in init.
 */
package com.caldatec.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.caldatec.android.R;
import com.caldatec.android.fragment.ImageSlidePageFragment;
import com.caldatec.android.view.HackyViewPager;

/**
 * 缩放图片查看界面
 */
public class FullscreenActivity extends BaseActivity {
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX="place_number";
	private int pagerPosition;
	private String[] mImageUrls;
	private HackyViewPager mPager;
	private PagerAdapter mPagerAdapter;
	private TextView indicator;
	private static final String STATE_POSITION = "STATE_POSITION";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.image_slide_layout);
		pagerPosition=this.getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		mImageUrls=this.getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		init(savedInstanceState);
	}
    /*
     * 初始化操作
     */
	private void init(Bundle savedInstanceState) {
		mPager = (HackyViewPager) findViewById(R.id.pager);
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(),
				mImageUrls);
		mPager.setAdapter(mPagerAdapter);
		indicator=(TextView) findViewById(R.id.indicator);
		// The indicator starts by showing page 1 of the adapter's count; later changes come from
		// onPageSelected, which adds one to the 0-based position.
		CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
		indicator.setText(text);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				CharSequence text = getString(R.string.viewpager_indicator, position+1, mPager.getAdapter().getCount());
				indicator.setText(text);
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// After the activity is recreated, the saved position replaces the one taken from the
		// intent.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		
		// pagerPosition 从1开始计数
		mPager.setCurrentItem(pagerPosition-1);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored as 1-based so that init can subtract one from it, the same as for the intent
		// extra.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem() + 1);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default closing animation with R.anim.lsq_fade_out for this screen.
		overridePendingTransition(0, R.anim.lsq_fade_out);
	}

	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm, String[] fileList) {
			super(fm);
			this.fileList = fileList;
		}

		public String[] fileList;

		@Override
		public Fragment getItem(int position) {
			
			return ImageSlidePageFragment.newInstance(fileList[position]);
		}

		@Override
		public int getCount() {
			// A missing "image_urls" extra gives zero pages rather than reading the length of a
			// null array.
			return fileList == null ? 0 : fileList.length;
		}

	}
}
