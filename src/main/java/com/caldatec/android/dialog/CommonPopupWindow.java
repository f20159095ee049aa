/*
 * A drop-down menu offers three actions: unfollow, defriend and report.
 * createPlayerInfoPopupWindow must be called before showPopupWindow, because it inflates the
 * content and sets the size, focus and background. Unfollow opens a CancelFollowDialog at three
 * quarters of the screen width and a fifth of its height. Defriend sends a "defriend" broadcast.
 * Report opens a ReportDefriendDialog with the stored reportNumber and reportType at three
 * quarters of the width and half the height. Every action also dismisses the popup.
 */
package com.caldatec.android.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.caldatec.android.R;

public class CommonPopupWindow extends PopupWindow {

	private View conentView;
	private Activity mContext;
	private RelativeLayout rlCancelFollow;
	private RelativeLayout rlDefriend;
	private RelativeLayout rlReport;
	private CancelFollowDialog cancelFollowDialog;
	private ReportDefriendDialog reportDefriendDialog;
	/**
	 * Both dialog handlers reuse this object, and each one refills it from the current display
	 * before sizing its dialog.
	 */
	private DisplayMetrics displayMetrics = new DisplayMetrics();// 获取手机屏幕的简单信息
	/**
	 * This value and reportType are held only to be passed to ReportDefriendDialog when report is
	 * tapped.
	 */
	private String reportNumber;//举报用户的编号
	private String reportType;//举报类型
	
	public CommonPopupWindow(Activity context,String reportNumber,String reportType) {
		this.mContext = context;
		this.reportNumber=reportNumber;
		this.reportType=reportType;
	}

	public void createPlayerInfoPopupWindow() {

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.friend_operation_layout, null);
		rlCancelFollow = (RelativeLayout) conentView.findViewById(R.id.rl_cancel_follow);
		rlDefriend = (RelativeLayout) conentView.findViewById(R.id.rl_defriend);
		rlReport = (RelativeLayout) conentView.findViewById(R.id.rl_report);

		// 取消关注按钮
		rlCancelFollow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 显示取消关注dialog
				// The size is applied after show(), when the dialog window exists. For example, a
				// 1080x1920 display gives 810 by 384 pixels through integer division.
				cancelFollowDialog = new CancelFollowDialog(mContext, R.style.ChooseImageDialogStyle, rlCancelFollow);
				cancelFollowDialog.setCancelable(true);
				cancelFollowDialog.setCanceledOnTouchOutside(true);
				cancelFollowDialog.show();
				Window window = cancelFollowDialog.getWindow();
				window.setBackgroundDrawableResource(android.R.color.transparent);
				WindowManager.LayoutParams lp = window.getAttributes();
				window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				lp.width = displayMetrics.widthPixels * 3 / 4;
				lp.height = displayMetrics.heightPixels / 5;
				window.setAttributes(lp);
				window.setGravity(Gravity.CENTER);
				window.setWindowAnimations(R.style.DeleteImageDialogAnimStyle);
				// The popup is dismissed after the dialog is shown, so the dialog stays on screen
				// on its own.
				CommonPopupWindow.this.dismiss();
			}
		});

		// 和他绝交按钮
		rlDefriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setAction("defriend");
				// No extras are sent, so receivers of "defriend" must already know which user is
				// meant.
				mContext.sendBroadcast(intent);
				CommonPopupWindow.this.dismiss();
			}
		});

		// 举报按钮
		rlReport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 弹出举报dialog
				reportDefriendDialog = new ReportDefriendDialog(mContext, R.style.DialogStyleBottom,1,reportNumber,reportType);
				reportDefriendDialog.setCancelable(true);
				reportDefriendDialog.setCanceledOnTouchOutside(true);
				reportDefriendDialog.show();
				Window window = reportDefriendDialog.getWindow();
				window.setBackgroundDrawableResource(android.R.color.transparent);
				WindowManager.LayoutParams lp = window.getAttributes();
				window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				// With the same 1080x1920 display, this dialog is 810 by 960 pixels, twice the
				// height of the unfollow dialog.
				lp.width = displayMetrics.widthPixels * 3 / 4;
				lp.height = displayMetrics.heightPixels / 2;
				window.setAttributes(lp);
				window.setGravity(Gravity.CENTER);
				window.setWindowAnimations(R.style.DeleteImageDialogAnimStyle);
				CommonPopupWindow.this.dismiss();
			}
		});

		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体的宽
		this.setWidth(mContext.getWindowManager().getDefaultDisplay().getWidth() / 3);
		// 设置弹出窗体的高
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// Together with the focus set above and the background set below, this lets a tap outside
		// the window dismiss the popup.
		this.setOutsideTouchable(true);
		// 刷新状态 
		this.update();
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(mContext.getResources().getColor(R.color.transparent));
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	/**
	 * 显示popupWindow,已显示时关闭
	 * 
	 * @param parent
	 *            弹出位置的锚点View
	 */
	public void showPopupWindow(View parent) {
		// A second call while the popup is showing closes it, so one anchor click can toggle the
		// menu.
		if (!this.isShowing()) {
			// The popup is shifted right by half the anchor's layout-param width and 18 pixels
			// down, so a width of 200 gives an x offset of 100.
			this.showAsDropDown(parent, parent.getLayoutParams().width / 2, 18);
		} else {
			this.dismiss();
		}
	}
}
