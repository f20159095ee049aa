package com.caldatec.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.dialog.CallCaldatecDialog;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.dialog.UpdateVersionDialog;
import com.caldatec.android.entity.UpdateVersionSerializer;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.view.TitleLayout;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 关于富尔贷--个人设置
 */
public class MyAboutCaldatecActivity extends BaseActivity {

    /**
     * Tag for this screen's log lines, taken from the runtime class name.
     */
    private final String TAG = this.getClass().getSimpleName();

    private Context context;

    private RelativeLayout rlFunctionProtocol;
    private RelativeLayout rlCallCaldatec;
    private RelativeLayout rlUpdataVersion;
    private RelativeLayout rlUpdataVersionBadgerView;
    private TextView tvVersionName;
    private TextView tvNewVersion;

    private DisplayMetrics displayMetrics = new DisplayMetrics();
    // Loading
    private LoadingDialog loadingDialog;
    // Title
    private TitleLayout titleLayout;

    /**
     * Only the version-check success listener sets this, and only to true.
     */
    private boolean haveNewVersion;

    private CallCaldatecDialog callCaldatecDialog;
    private UpdateVersionDialog updateVersionDialog;

    /**
     * Holds the entries of the latest version-check response. It is cleared before each refill so
     * entries do not pile up across responses.
     */
    private List<UpdateVersionSerializer> updataVersionSerializers = new LinkedList<UpdateVersionSerializer>();

    /* 更新版本 */
    private final int UPDATA_NONEED = 0;
    /**
     * Message codes for handler. SDCARD_NOMOUNTED has no case there, so a message with that code
     * does nothing.
     */
    private final int UPDATA_CLIENT = 1;
    private final int GET_UNDATAINFO_ERROR = 2;
    private final int SDCARD_NOMOUNTED = 3;
    private final int DOWN_ERROR = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_about_caldatec_layout);
        context = this;
        init();
    }

    /**
     * 初始化声明的内容
     */
    public void init() {
        titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
        titleLayout.setTvLeft("返回");
        titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAboutCaldatecActivity.this.finish();
            }
        });
        titleLayout.setTvCenter(getString(R.string.my_about_caldatec));
        rlFunctionProtocol = (RelativeLayout) findViewById(R.id.rl_function_protocol);
        rlCallCaldatec = (RelativeLayout) findViewById(R.id.rl_customer_phone_number);
        tvVersionName = (TextView) findViewById(R.id.tv_version_name);
        tvVersionName.setText(getVersionName());
        rlUpdataVersion = (RelativeLayout) findViewById(R.id.rl_version_update);
        tvNewVersion = (TextView) findViewById(R.id.tv_new_version);
        rlUpdataVersionBadgerView = (RelativeLayout) findViewById(R.id.rl_updata_version_badge_view);
        // 更新版本是否显示New
        if (MainActivity.isHaveNewVersion()) {
            tvNewVersion.setVisibility(View.VISIBLE);
        } else {
            tvNewVersion.setVisibility(View.INVISIBLE);
        }
        // 点击更新版本
        rlUpdataVersion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The flag is read again on every click, so the dialog or toast reflects the
                // current state rather than the state at creation.
                if (MainActivity.isHaveNewVersion()) {
                    updateVersionDialog = new UpdateVersionDialog(context, R.style.DialogStyleBottom);
                    updateVersionDialog.setCancelable(true);
                    updateVersionDialog.setCanceledOnTouchOutside(true);
                    updateVersionDialog.show();
                    Window window = updateVersionDialog.getWindow();
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    lp.width = displayMetrics.widthPixels;
                    // The dialog spans the full screen width and a quarter of its height. On a
                    // 1080x1920 screen that is 1080x480. Integer division drops any remainder.
                    lp.height = displayMetrics.heightPixels / 4;
                    window.setAttributes(lp);
                    window.setGravity(Gravity.CENTER);
                    window.setWindowAnimations(R.style.DeleteImageDialogAnimStyle);
                    // 立即更新
                    updateVersionDialog.getBtnCommit().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Hands the update over to the Xiaomi update SDK, then closes the
                            // dialog.
                            XiaomiUpdateAgent.arrange();
                            updateVersionDialog.dismiss();
                        }
                    });
                    // 取消更新
                    updateVersionDialog.getBtnCancel().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            updateVersionDialog.dismiss();
                        }
                    });
                } else {
                    Toast.makeText(context, getResources().getString(R.string.no_new_version),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 点击富尔贷用户协议
        rlFunctionProtocol.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProtocolActivity.class);
                startActivity(intent);
            }
        });

        // 拨打富尔贷
        rlCallCaldatec.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                callCaldatecDialog = new CallCaldatecDialog(context, R.style.DialogStyleBottom);
                callCaldatecDialog.setCancelable(true);
                callCaldatecDialog.setCanceledOnTouchOutside(true);
                callCaldatecDialog.show();
                Window window = callCaldatecDialog.getWindow();
                window.setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams lp = window.getAttributes();
                window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                lp.width = displayMetrics.widthPixels;
                // Same sizing as the update dialog: full width, a quarter of the screen height.
                lp.height = displayMetrics.heightPixels / 4;
                window.setAttributes(lp);
                window.setGravity(Gravity.CENTER);
                window.setWindowAnimations(R.style.DeleteImageDialogAnimStyle);
            }
        });

        // 检查新版本
        loadingDialog = CommonDialog.startLoadingDialog(context);
        NetService.getInstance(TAG, new VolleyErrorListener(context)).getVersion(context,
                createCheakVersionSuccessListener(), createCheckVersionErrorListener());
    }

    /**
     * 获取版本名称
     * 
     * @return 当前应用的版本名称
     */
    public String getVersionName() {
        // Reads versionName of this app's own package for the version row.
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionName;
    }

    /**
     * 获取App版本号
     */
    public int getVersionCode(Context context) {
        // Stays 0 if the lookup throws. Any positive server version then compares as newer.
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 点击更新弹出显示弹出框
     */
    public void showUpdataDialog() {

        // Only creates, shows and sizes the dialog. The commit and cancel listeners are attached
        // in the click handler in init, not here.
        updateVersionDialog = new UpdateVersionDialog(context, R.style.DialogStyleBottom);
        updateVersionDialog.setCancelable(true);
        updateVersionDialog.setCanceledOnTouchOutside(true);
        updateVersionDialog.show();
        Window window = updateVersionDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        lp.width = displayMetrics.widthPixels;
        lp.height = displayMetrics.heightPixels / 4;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.DeleteImageDialogAnimStyle);
    }

    /**
     * A Handler built with no Looper argument binds to the thread creating the activity, which is
     * the main thread. That lets handleMessage show toasts and dialogs.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes not listed here, SDCARD_NOMOUNTED included, fall through silently.
            switch (msg.what) {
                case UPDATA_NONEED:
                    Toast.makeText(getApplicationContext(), "不需要更新", Toast.LENGTH_SHORT).show();
                    break;
                case UPDATA_CLIENT:
                    // 对话框通知用户升级程序
                    showUpdataDialog();
                    break;
                case GET_UNDATAINFO_ERROR:
                    // 服务器超时
                    Toast.makeText(getApplicationContext(), "获取服务器更新信息失败", Toast.LENGTH_SHORT).show();
                    break;
                case DOWN_ERROR:
                    // 下载apk失败
                    Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /*
     * 更新版本数据监听
     */
    private Response.Listener<JSONArray> createCheakVersionSuccessListener() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                loadingDialog.dismiss();
                // Rebuilt from scratch each time, so the list mirrors only this response.
                updataVersionSerializers.clear();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jobj = response.getJSONObject(i);
                        UpdateVersionSerializer temp = new UpdateVersionSerializer();
                        temp.setTitle(jobj.getString("title"));
                        temp.setVersion(jobj.getString("version"));
                        updataVersionSerializers.add(temp);
                        // Only the entry titled "Android" drives the badge; other entries are
                        // stored but ignored. Its version must be a decimal integer compared with
                        // versionCode. For example, server "12" against installed 11 shows New,
                        // and "11" hides it.
                        if (temp.getTitle().equals("Android")) {
                            if (Integer.parseInt(temp.getVersion()) > getVersionCode(context)) {
                                haveNewVersion = true;
                                tvNewVersion.setVisibility(View.VISIBLE);
                            } else {
                                tvNewVersion.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                } catch (JSONException e) {
                    Log.e("JSONObject Error", e.toString());
                }
            }
        };
    }

    /*
     * 更新版本错误监听
     */
    private Response.ErrorListener createCheckVersionErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed check only logs. The badge and haveNewVersion keep their previous
                // values.
                loadingDialog.dismiss();
                Log.e(TAG, error.getMessage(), error);
                error.printStackTrace();
            }
        };
    }

}
