/*
 * Builds the account settings screen. It has a title bar whose left text closes the screen, rows
 * that open the password, comment-permission and blacklist screens or a logout sheet, and a
 * cache-size label. onResume refreshes the label each time the screen comes to the foreground.
 * Tapping the label clears both caches and shows the new size. All row taps reach the single
 * onClick below, which dispatches on the view id.
 */
package com.caldatec.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldatec.android.R;
import com.caldatec.android.dialog.ChooseLogoutDialog;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.fragment.TabFragment;
import com.caldatec.android.utils.DataCleanManager;
import com.caldatec.android.utils.SharedPreferencesUtils;
import com.caldatec.android.view.TitleLayout;

public class MySettingActivity extends BaseActivity implements
		View.OnClickListener {

	private final String TAG = MySettingActivity.class.getSimpleName();

	private Context context;
	private TitleLayout titleLayout;
	private RelativeLayout rlChangePassword;
	private RelativeLayout rlClearCache;
	private RelativeLayout rlCommentPermission;
	private RelativeLayout rlBlackList;
	private RelativeLayout rlLogout;
	private TextView tvCacheSize;
	/**
	 * Holds the last size string from DataCleanManager.getCacheSize; both onResume and the label
	 * tap write it and then show it in tvCacheSize.
	 */
	private String cacheSize;
	private LoadingDialog loadingDialog;
	private ChooseLogoutDialog chooseLogoutDialog;
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_setting_layout);
		context = this;
		init();
	}

	public void init() {

		titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
		titleLayout.setTvCenter(getResources().getString(R.string.my_setting));
		titleLayout.setTvLeft("返回");
		titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rlChangePassword = (RelativeLayout) findViewById(R.id.rl_my_setting_change_password);
		rlChangePassword.setOnClickListener(this);
		rlClearCache = (RelativeLayout) findViewById(R.id.rl_my_setting_clear_cache);
		rlClearCache.setOnClickListener(this);
		rlCommentPermission = (RelativeLayout) findViewById(R.id.rl_my_setting_comment_permission);
		rlCommentPermission.setOnClickListener(this);
		rlBlackList = (RelativeLayout) findViewById(R.id.rl_my_setting_black_list);
		rlBlackList.setOnClickListener(this);
		rlLogout = (RelativeLayout) findViewById(R.id.rl_my_setting_logput);
		rlLogout.setOnClickListener(this);
		tvCacheSize = (TextView) findViewById(R.id.tv_setting_cache_size);
		
		// The clearing action is bound to the size label itself; rlClearCache's id has no case in
		// onClick, so its taps reach the default branch.
		tvCacheSize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The username is read before the caches are cleaned. After the try block it is
				// used as the preference key for TabFragment's hidden-crowds value. That write
				// happens only when the value is non-null, and it happens even if cleaning threw.
				String username = (String) SharedPreferencesUtils.getParam(
						context, "username", "");
				try {
					loadingDialog = CommonDialog.startLoadingDialog(MySettingActivity.this);
					DataCleanManager.cleanInternalCache(MySettingActivity.this);
					DataCleanManager.cleanExternalCache(MySettingActivity.this);
					// Size is measured on getCacheDir() only, after both cleans, so the label
					// shows what remains in the internal cache.
					cacheSize = DataCleanManager.getCacheSize(getCacheDir());
					tvCacheSize.setText(cacheSize);
					loadingDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (TabFragment.getHideCrowds() != null) {
					SharedPreferencesUtils.setParam(context, username,
							TabFragment.getHideCrowds());
				}
			}
		});
	}

	@Override
	protected void onResume() {
        super.onResume();
        try {
            // Runs on every return to this screen, including the first one after onCreate, so the
            // label is current after a child screen closes.
            loadingDialog = CommonDialog.startLoadingDialog(context);
      		cacheSize = DataCleanManager.getCacheSize(getCacheDir());
      		tvCacheSize.setText(cacheSize);
      		loadingDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Change password reuses the reset-password verification screen and passes the flag extra
		// "changePassword"; the comment and blacklist rows open their screens with no extras.
		switch (v.getId()) {
		case R.id.rl_my_setting_change_password:
			intent.putExtra("flag", "changePassword");
			intent.setClass(this, ResetPasswordVerifyActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_my_setting_comment_permission:
			intent.setClass(this, MySettingCommentActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_my_setting_black_list:
			intent.setClass(this, MyBlackListActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_my_setting_logput:
            chooseLogoutDialog = new ChooseLogoutDialog(this,
					R.style.DialogStyleBottom);
			chooseLogoutDialog.setCancelable(true);
			chooseLogoutDialog.setCanceledOnTouchOutside(true);
			// The window attributes below are applied after show(). They make the sheet
			// transparent, full-width, a quarter of the display tall and pinned to the bottom; for
			// example, a 1080 x 1920 display gives lp.width 1080 and lp.height 1920 / 4 = 480.
			chooseLogoutDialog.show();
			Window window = chooseLogoutDialog.getWindow();
			window.setBackgroundDrawableResource(android.R.color.transparent);
			WindowManager.LayoutParams lp = window.getAttributes();
			window.getWindowManager().getDefaultDisplay().getMetrics(
					displayMetrics);
			lp.width = displayMetrics.widthPixels;
			lp.height = displayMetrics.heightPixels / 4;
			window.setAttributes(lp);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.ChooseImageDialogAnimStyle);
			break;
		default:
			break;
		}
	}

}
