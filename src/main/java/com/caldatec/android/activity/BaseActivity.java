package com.caldatec.android.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;

import com.caldatec.android.utils.ActivityController;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

/**
 * Common base for the app's screens: no title bar, portrait only, analytics hooks and registration
 * with ActivityController.
 */
public class BaseActivity extends FragmentActivity {
    private String TAG = getClass().getSimpleName();
    private Context mContext;
    private boolean isBackRunning = false;
    //是否处于活动状态
    private boolean isActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which subclasses call only after super.onCreate returns.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mContext = this;
        Log.i("BaseActivity",TAG);
        AnalyticsConfig.enableEncrypt(true);
        // Paired with removeActivity in onDestroy so finishAll sees only live screens.
        ActivityController.addActivity(this);
    }

    /**
     * Registers a receiver that takes only this app's broadcasts: not exported from Android 13 on,
     * and below it guarded by a signature permission that the app alone holds.
     */
    protected void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent onResume and onPause are called as a pair in every screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the app has left the foreground, the time and a background flag are saved for later
        // use.
        if (!isAppOnForeground()){
            isActive = false;
            isBackRunning = true;
            saveBackgroundTime();
        }else {
            isBackRunning = false;
            isActive = true;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityController.removeActivity(this);
    }

    private void saveBackgroundTime(){
        SharedPreferences spTimePreferences = mContext.getSharedPreferences("time",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spTimePreferences.edit();
        try {
            // Saved in the "time" preferences as epoch milliseconds; apply() writes
            // asynchronously.
            editor.putLong("oldtime",new Date().getTime());
            editor.putBoolean("isBack",true);
            editor.apply();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public boolean isAppOnForeground() {
        boolean isAppOnForeground = false;
        // 获取Activity管理对象
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        // 获取正在运行的进程信息
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null process list counts as not in the foreground.
        if (appProcesses == null){
            return isAppOnForeground;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // 如果进程名与当前包名相同，并且进程处于前台，则返回true
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isAppOnForeground = true;
                break;
            }
        }
        return isAppOnForeground;
    }

    public void finishAllActivities(){
        ActivityController.finishAll();
    }
}
