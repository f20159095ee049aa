/*
 * Shows a tag picker: the current tag from the "tag" extra, a button that opens AddTagDialog for a
 * custom tag, and a FrameLayout holding tags from the fixed tags array scattered at random
 * positions. initTags runs once from init and again each time the right title action is tapped,
 * rebuilding the layout from scratch. Tapping a scattered tag, or getting RESULT_OK back from
 * AddTagDialog, updates the chosen-tag label and stores the value under "new_tag" as the activity
 * result, which the caller receives when the screen finishes.
 */
package com.caldatec.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldatec.android.R;
import com.caldatec.android.dialog.AddTagDialog;
import com.caldatec.android.view.TitleLayout;

import java.util.ArrayList;
import java.util.List;

public class MyChangeTagActivity extends BaseActivity {

	private TitleLayout titleLayout;
	private TextView tvChoosedTag;
	private Button btnAddTag;
	private FrameLayout flTags;
	private String textContent;
	private Context context;
	private String[] tags = { "模特", "导游", "程序员", "硕士", "CEO", "吊炸天", "惨白",
			"躺了一天", "吃货", "不想动", "大声的", "java", "喝多了", "作", "冰清玉洁", "大义凛然 ",
			"前男友", "满天星", "降龙十八掌", "红烧牛肉面", " 江南style" };
	private String tagContent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_tag_layout);
		this.context = this;
		tagContent = getIntent().getStringExtra("tag");
		init();
	}
	
	
	public void init(){
		titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
		titleLayout.setTvLeft("返回");
		titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleLayout.setTvCenter(getString(R.string.my_tag));
		titleLayout.setTvRight(getString(R.string.creach));
		titleLayout.getTvRight().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initTags();
			}
		});
		tvChoosedTag = (TextView) findViewById(R.id.tv_choosed_tag);
		tvChoosedTag.setText(tagContent);
		btnAddTag = (Button) findViewById(R.id.btn_add_tag);
		flTags = (FrameLayout) findViewById(R.id.ll_my_tag);
		btnAddTag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, AddTagDialog.class);
				startActivityForResult(i, 0);
			}
		});
		initTags();
	}
	
	public void initTags() {
		// Earlier tags are removed and tagRects starts empty, so a reshuffle ignores the previous
		// layout entirely.
		flTags.removeAllViews();
		// 随机放置标签，连续重叠计数达到10次后停止
		boolean isOverlapping = false;
		List<Rect> tagRects = new ArrayList<Rect>();

		/**
		 * 取窗口大小
		 */
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int screenHeight = wm.getDefaultDisplay().getHeight();
		int collisions = 0;
		// collisions counts hits on tags already placed since the last successful placement, and
		// the loop stops when it reaches 10. A candidate that only crosses the right edge does not
		// advance it.
		while (collisions < 10) {
			int randomTagNumber = (int) (Math.random() * tags.length);
			textContent = tags[randomTagNumber];
			
			
			Paint paint = new Paint();
			paint.setTextSize(20);
			getTextWidth(paint, textContent);
			
			
			// left ranges from 10 up to 10 + 0.9 × screenWidth and top from 1 up to 1 + half the
			// screen height; on a 1080 px wide screen left lies in 10..981.
			int left = 10 + (int) (Math.random() * (screenWidth*0.9));
			int top = 1 + (int) (Math.random() * screenHeight / 2.0);
			// 创建按钮位置
			final TextView btnTag = new TextView(context);
			btnTag.setText(textContent);
			btnTag.setTextSize(16.0F);
			btnTag.setTextColor(getResources().getColor(
					R.color.white));
			btnTag.setSingleLine(true);
			btnTag.setBackgroundResource(R.drawable.tags_shape);

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = left;
			layoutParams.topMargin = top;
			
			// The tap only records the choice through setResult and does not finish; the stored
			// result is delivered when the activity later finishes, for example through the back
			// action.
			btnTag.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					textContent = btnTag.getText().toString();
					tvChoosedTag.setText(textContent);
					Intent i = new Intent();
					i.putExtra("new_tag", textContent);
					setResult(RESULT_OK, i);
				}
			});
			// 测量标签的宽和高
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			btnTag.measure(w, h);// 获得它的宽和高
			int viewHeight = btnTag.getMeasuredHeight();
			// The measured width is scaled by 3/2 before the bounds and overlap tests, so an 80 px
			// tag counts as 120 px.
			int viewWidth = (btnTag.getMeasuredWidth()*3)/2;
			/**
			 * 判断生成的标签位置是否越界或重叠，重叠则累加重叠计数并重新生成，
			 * 若无则存入list以便下一次重叠的检测，并将计数清零。
			 */
			if (left + viewWidth + 50> screenWidth) {
				isOverlapping = true;
			} else {
				for (int j = 0; j < tagRects.size(); j++) {
					// The tags collide when both the vertical and the horizontal offsets are
					// within size + 30 px. Every earlier tag hit adds 1 to collisions.
					if (Math.abs(tagRects.get(j).top - top) < viewHeight + 30
							&& Math.abs(tagRects.get(j).left - left) < viewWidth + 30) {
						isOverlapping = true;
						collisions++;
					}
				}
			}
			// A placed tag stores its rect with the scaled width, so later candidates are checked
			// against it, and it resets collisions to 0.
			if (!isOverlapping) {
				// 设置位置并且添加
				Rect rect = new Rect(left, top, left + viewWidth, top
						+ viewHeight);
				
				tagRects.add(rect);
				collisions = 0;
				flTags.addView(btnTag, layoutParams);
			}
			// isOverlapping is declared outside the loop, so it must be cleared before the next
			// candidate.
			isOverlapping = false;
		}
	}
	
	/**
	 * Sums the per-character widths from Paint.getTextWidths, each rounded up, so widths 10.2 and
	 * 9.7 give 11 + 10 = 21; null or empty text gives 0.
	 */
	public static int getTextWidth(Paint paint, String str) {
		int iRet = 0;
		if (str != null && str.length() > 0) {
			int len = str.length();
			float[] widths = new float[len];
			paint.getTextWidths(str, widths);
			for (int j = 0; j < len; j++) {
				iRet += (int) Math.ceil(widths[j]);
			}
		}
		return iRet;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; the tag is read from the "add_tag" extra, shown in the label
		// and forwarded as "new_tag".
		switch(resultCode) {
		case RESULT_OK:
			tagContent = data.getStringExtra("add_tag");
			tvChoosedTag.setText(tagContent);
			Intent i = new Intent();
			i.putExtra("new_tag", tagContent);
			setResult(RESULT_OK, i);
			break;
		}
	}
}
