/*
 * Static helpers show shared dialogs: a network error dialog, an alert that closes itself after
 * three seconds, and a loading dialog that is returned to the caller to dismiss. The latest
 * network error and loading dialogs are held in static fields, and each call replaces the old
 * reference without dismissing it.
 */
package com.caldatec.android.dialog;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TypefaceSpan;

import com.caldatec.android.R;

import java.util.Timer;
import java.util.TimerTask;

public class CommonDialog {

	private static LoadingDialog loadingDialog;
	
	private static NetErrorDialoig netErrorDialoig;

	/**
	 * 网络连接失败弹出框
	 * 
	 * @param mContext
	 *            上下文
	 */
	public static void netErrorDialog(Context mContext) {
		String errorMessage = "网络错误\n\n网络连接失败，请稍后再试";
		SpannableString ss = new SpannableString(errorMessage);
		SpannableString okMessage = new SpannableString("确认");
		// The title spans from the first "网" to the first "误", here indexes 0 and 3. Size 20
		// covers 0 to 4, and size 15 starts at errorEndIndex + 2, that is 5, which is after the
		// first newline.
		int errorStartIndex = errorMessage.indexOf("网");
		int errorEndIndex = errorMessage.indexOf("误");
		ss.setSpan(new AbsoluteSizeSpan(20), errorStartIndex, errorEndIndex + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		ss.setSpan(new TypefaceSpan("MicrosoftYaHei"), errorStartIndex, errorEndIndex + 1,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(15), errorEndIndex + 2, errorMessage.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);// 设置字号

		okMessage.setSpan(new AbsoluteSizeSpan(20), 0, "确定".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		netErrorDialoig = new NetErrorDialoig(mContext);
		netErrorDialoig.setErrorInfo(ss.toString());
		netErrorDialoig.setCancelable(true);
		netErrorDialoig.setCanceledOnTouchOutside(true);
		netErrorDialoig.show();
		netErrorDialoig.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
	
	/**
	 * 显示提示框,3秒后自动消失
	 */
	public static void startAlertDialog(Context mContext, String message){
		final AlertDialog alertDialog=new AlertDialog(mContext,R.style.loadingDialogStyle, message);
		alertDialog.show();
		// The Timer runs the task once on its own background thread after 3000 ms. Cancelling it
		// inside the task lets that thread end after the single run.
		final Timer t=new Timer();
		t.schedule(new TimerTask() {
			public void run() {
				alertDialog.dismiss();
				t.cancel();
			}
		}, 3000);
	}

	/**
	 * 开启加载提示框
	 * 
	 * @param mContext
	 *            上下文
	 */
	public static LoadingDialog startLoadingDialog(Context mContext) {
		loadingDialog = new LoadingDialog(mContext, R.style.loadingDialogStyle);
		// Touching outside does not close the dialog, so the caller must dismiss the returned one.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		return loadingDialog;
	}

}
