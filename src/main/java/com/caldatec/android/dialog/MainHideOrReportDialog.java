/*
 * First-step menu for an item identified by a number and a type: "no interest" opens a
 * HideCrowdHintDialog and "report" opens a ReportDefriendDialog. Each handler shows the follow-up
 * dialog, then resizes and centres its window relative to the screen. Finally it cancels this
 * menu, so only the follow-up stays on screen.
 */
package com.caldatec.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.caldatec.android.R;

public class MainHideOrReportDialog extends Dialog {

	private TextView tvMainNoInterest;
	private TextView tvMainReport;
	/**
	 * Reused by both handlers and refilled from the display each time before sizing.
	 */
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private HideCrowdHintDialog hideCrowdHintDialog;
	private ReportDefriendDialog reportDefriendDialog;
	private String reportNumber;
	private String reportType;

	public MainHideOrReportDialog(Context context, int theme, String number,
			String type) {
		super(context, theme);
		setContentView(R.layout.main_hide_or_report_layout);
		this.reportNumber = number;
		this.reportType = type;
		init();
	}

	public void init() {
		tvMainNoInterest = (TextView) findViewById(R.id.tv_main_no_interest);
		tvMainReport = (TextView) findViewById(R.id.tv_main_report);

		tvMainNoInterest.setOnClickListener(new View.OnClickListener() {

			// reportNumber must be a decimal integer string here, because Integer.valueOf throws
			// NumberFormatException otherwise, before any dialog appears.
			@Override
			public void onClick(View v) {
				// 弹出是否不关注此User对话框
				hideCrowdHintDialog = new HideCrowdHintDialog(getContext(),
						R.style.DialogStyleBottom, Integer.valueOf(reportNumber));

				hideCrowdHintDialog.setCancelable(true);
				hideCrowdHintDialog.setCanceledOnTouchOutside(true);
				hideCrowdHintDialog.show();

				// Window attributes are changed after show(), so the new size, gravity and
				// animation apply to the visible window.
				Window window = hideCrowdHintDialog.getWindow();
				window.setBackgroundDrawableResource(android.R.color.transparent);
				WindowManager.LayoutParams lp = window.getAttributes();
				window.getWindowManager().getDefaultDisplay()
						.getMetrics(displayMetrics);
				// On a 1080x1920 display the hint dialog becomes 810 by 480 pixels.
				lp.width = displayMetrics.widthPixels * 3 / 4;
				lp.height = displayMetrics.heightPixels / 4;
				window.setAttributes(lp);
				window.setGravity(Gravity.CENTER);
				window.setWindowAnimations(R.style.DeleteImageDialogAnimStyle);
				cancel();
			}
		});

		tvMainReport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 弹出是否举报此User对话框
				reportDefriendDialog = new ReportDefriendDialog(getContext(),
						R.style.DialogStyleBottom, 1,
						String.valueOf(reportNumber), reportType);

				reportDefriendDialog.setCancelable(true);
				reportDefriendDialog.setCanceledOnTouchOutside(true);
				reportDefriendDialog.show();

				Window window = reportDefriendDialog.getWindow();
				window.setBackgroundDrawableResource(android.R.color.transparent);
				WindowManager.LayoutParams lp = window.getAttributes();
				window.getWindowManager().getDefaultDisplay()
						.getMetrics(displayMetrics);
				// Same width rule as the hint dialog but a third of the height, so 810 by 640 on a
				// 1080x1920 display.
				lp.width = displayMetrics.widthPixels * 3 / 4;
				lp.height = displayMetrics.heightPixels / 3;
				window.setAttributes(lp);
				window.setGravity(Gravity.CENTER);
				window.setWindowAnimations(R.style.DeleteImageDialogAnimStyle);
				cancel();
			}
		});
	}

}
