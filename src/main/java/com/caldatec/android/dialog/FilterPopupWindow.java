/*
 * Pop-up menu with three text options (all, near and introduce) that callers reach through the
 * getters to attach their own click handling. The window is half the screen width, wraps its
 * height, takes focus and closes on outside touches. showPopupWindow toggles it open or shut.
 */
package com.caldatec.android.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldatec.android.R;
import com.caldatec.android.utils.DensityUtil;

public class FilterPopupWindow extends PopupWindow {

	private Context mContext;
	private TextView tvAll;
	private TextView tvNear;
	private TextView tvIntroduce;
	private View view;

	public FilterPopupWindow(Context context) {
		super(context);
		mContext = context;
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		view = inflater.inflate(R.layout.filter_popupwindow_layout, null);
		tvAll = (TextView) view.findViewById(R.id.tv_all);
		tvNear = (TextView) view.findViewById(R.id.tv_near);
		tvIntroduce = (TextView) view.findViewById(R.id.tv_introduce);

		// view及属性设置
		setContentView(view);
		// On a 1080-pixel-wide screen the popup is 540 pixels wide.
		setWidth(DensityUtil.getScreenWidthPix(context) / 2);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		// 背景设置
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent));
		// A transparent background drawable is set, so only the layout's own background shows and
		// outside touches can dismiss the window.
		setBackgroundDrawable(dw);
	}

	public void showPopupWindow(View parent) {
		if (isShowing()) {
			dismiss();
		} else {
			// Anchored at the top of the parent's window, pushed down by 60 dp converted to
			// pixels.
			showAtLocation(parent, Gravity.TOP, 0,
					DensityUtil.dip2px(mContext, 60));
		}
	}

	public TextView getTvAll() {
		return tvAll;
	}

	public TextView getTvNear() {
		return tvNear;
	}

	public TextView getTvIntroduce() {
		return tvIntroduce;
	}
}
