/*
 * A title bar inflated from a layout, with left, centre and right text views plus right and centre
 * image views. Each setter writes its content and makes the view visible; getters return the views
 * for direct changes such as listeners.
 */
package com.caldatec.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldatec.android.R;

public class TitleLayout extends LinearLayout {
	private TextView tvLeft, tvCenter, tvRight;
	private FilterImageView ivRight, ivCenter;

	/**
	 * Calls only the superclass, so init is not run, nothing is inflated, and every child field
	 * stays null.
	 */
	public TitleLayout(Context context) {
		super(context);
	}

	/**
	 * The constructor used when the view is declared in XML; it inflates the title layout into
	 * this view.
	 */
	public TitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.title_layout, this);
		tvLeft = (TextView) view.findViewById(R.id.tv_left);
		tvCenter = (TextView) view.findViewById(R.id.tv_center);
		tvRight = (TextView) view.findViewById(R.id.tv_right);
		ivRight = (FilterImageView) view.findViewById(R.id.iv_right);
		ivCenter = (FilterImageView) view.findViewById(R.id.iv_center);
	}

	public TextView getTvLeft() {
		return tvLeft;
	}

	public void setTvLeft(String tvLeft) {
		this.tvLeft.setText(tvLeft);
		this.tvLeft.setVisibility(View.VISIBLE);
	}

	public TextView getTvCenter() {
		return tvCenter;
	}

	public void setTvCenter(String tvCenter) {
		this.tvCenter.setText(tvCenter);
		this.tvCenter.setVisibility(View.VISIBLE);
	}

	public TextView getTvRight() {
		return tvRight;
	}

	public void setTvRight(String tvRight) {
		this.tvRight.setText(tvRight);
		this.tvRight.setVisibility(View.VISIBLE);
	}

	public FilterImageView getIvRight() {
		return ivRight;
	}

	/**
	 * Takes a drawable resource id and applies it as the background, not as the image source.
	 */
	public void setIvRight(int ivRight) {
		this.ivRight.setVisibility(View.VISIBLE);
		this.ivRight.setBackgroundResource(ivRight);
	}

	/**
	 * Only makes the centre image visible; its content comes from the layout or from changes made
	 * through getIvCenter.
	 */
	public void setIvCenter() {
		this.ivCenter.setVisibility(View.VISIBLE);
	}

	public FilterImageView getIvCenter() {
		return ivCenter;
	}

}
