/*
 * Offers report reasons and a block option, then either opens the detail dialog or broadcasts a
 * block request. The constructor inflates the layout and keeps the target number and type. init
 * shows or hides the block row by style and routes every row to onClick. onClick records the
 * reason key and closes this dialog. For a report it then opens ReportContentDialog with the key,
 * number and type.
 */
package com.caldatec.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.caldatec.android.R;

/**
 * @decription 举报/拉黑类型对话框
 */
public class ReportDefriendDialog extends Dialog implements View.OnClickListener {
	private RelativeLayout rlPorn;
	private RelativeLayout rlShamInfo;
	private RelativeLayout rlPlant;
	private RelativeLayout rlAdvertisement;
	private RelativeLayout rlDefriend;
	private String reportShort;
	private ReportContentDialog reportContentDialog;
	/**
	 * Reused on each click to read the current screen size for the detail dialog.
	 */
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private String reportNumber;
	private String reportType;

	public ReportDefriendDialog(Context context, int theme, int style, String number, String type) {
		super(context, theme);
		setContentView(R.layout.report_defriend_layout);
		this.reportNumber = number;
		this.reportType = type;
		init(style);
	}

	public void init(int style) {
		rlPorn = (RelativeLayout) findViewById(R.id.rl_pron);
		rlShamInfo = (RelativeLayout) findViewById(R.id.rl_sham_info);
		rlPlant = (RelativeLayout) findViewById(R.id.rl_plant);
		rlAdvertisement = (RelativeLayout) findViewById(R.id.rl_advertisement);
		rlDefriend = (RelativeLayout) findViewById(R.id.rl_need_defriend);

		// Style 1 hides the block row, but INVISIBLE keeps its space. Style 0 shows it, and any
		// other value leaves the visibility set in the layout.
		if (style == 1) {
			rlDefriend.setVisibility(View.INVISIBLE);
		} else if (style == 0) { 
			rlDefriend.setVisibility(View.VISIBLE);
		}

		rlPorn.setOnClickListener(this);
		rlShamInfo.setOnClickListener(this);
		rlPlant.setOnClickListener(this);
		rlAdvertisement.setOnClickListener(this);
		rlDefriend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		
		switch (v.getId()) {
		case R.id.rl_pron:
			reportShort = "pron";
			break;

		case R.id.rl_sham_info:
			reportShort = "sham_info";
			break;

		case R.id.rl_plant:
			reportShort = "plant";
			break;

		case R.id.rl_advertisement:
			reportShort = "advertisement";
			break;

		case R.id.rl_need_defriend:
			reportShort = "defriend";
			break;

		default:
			break;
		}
		cancel();

		// These keys are the ones ReportContentDialog maps to display strings; "defriend" is never
		// passed to it.
		if (!reportShort.equals("defriend")) {
			reportContentDialog = new ReportContentDialog(getContext(), R.style.DialogStyleBottom, reportNumber, reportType, reportShort);
			reportContentDialog.setCancelable(true);
			reportContentDialog.setCanceledOnTouchOutside(true);
			reportContentDialog.show();
			Window window = reportContentDialog.getWindow();
			window.setBackgroundDrawableResource(android.R.color.transparent);

			WindowManager.LayoutParams lp = window.getAttributes();
			window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// Example: on a 1080×1920 screen the detail dialog is 810 pixels wide and 640 high.
			lp.width = displayMetrics.widthPixels * 3 / 4;
			lp.height = displayMetrics.heightPixels / 3;
			window.setAttributes(lp);
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.DeleteImageDialogAnimStyle);

		} else {
			// Blocking sends a bare "defriend" broadcast that carries neither the number nor the
			// type.
			intent.setAction("defriend");
			getContext().sendBroadcast(intent);
		}

	}

}
