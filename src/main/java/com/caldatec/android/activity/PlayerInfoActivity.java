/*
 * Shows another user's profile, loaded by the username passed in the starting intent, and runs the
 * follow, unfollow, report, block and unblock actions from it. onCreate reads the extras, builds
 * the views through init and registers a broadcast receiver. onStart then requests the profile,
 * using the block-list endpoint when the isBlackList extra is "1". The success listener fills the
 * views and wires the report and message buttons. Actions picked in the popup menu or report
 * dialog come back as broadcasts, which FollowReceiver turns into NetService calls, and each
 * result listener toggles the four bottom buttons and the title's right icon to match the new
 * relation.
 */
package com.caldatec.android.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.adapter.HorizontalScrollViewAdapter;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.CommonPopupWindow;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.dialog.ReportDefriendDialog;
import com.caldatec.android.entity.UserGallerySerializer;
import com.caldatec.android.entity.UserInfoGetResponse;
import com.caldatec.android.entity.VerifyCode;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.DateTimeUtil;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.SharedPreferencesUtils;
import com.caldatec.android.utils.StringUtils;
import com.caldatec.android.view.CircleImageView;
import com.caldatec.android.view.MyHorizontalScrollView;
import com.caldatec.android.view.TitleLayout;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlayerInfoActivity extends BaseActivity{

    /**
     * Used as the log tag and also passed to every NetService.getInstance call made here.
     */
    private final String TAG = getClass().getSimpleName();

    private TitleLayout titleLayout;

    private Context context;

    private CommonPopupWindow commonPopupWindow;

    private CircleImageView ivUserPic;

    private TextView tvNickName;

    private LoadingDialog loadingDialog;

    private TextView tvCaldatecId;

    private ImageView ivGender;

    private TextView tvConstellation;

    private TextView tvInterest;

    private TextView tvBrief;

    private LinearLayout llShowGallery;

    private RelativeLayout rlSendMessage;

    private RelativeLayout rlFollow;

    private RelativeLayout rlReportDefriend;

    private RelativeLayout rlCancelDefriend;

    private ReportDefriendDialog reportDefriendDialog;

    private FollowReceiver followReceiver;

    private IntentFilter intentFilter;

    /**
     * Relation text from the last profile load; only two fixed values of it change the button
     * layout.
     */
    private String strReleated;

    private LinearLayout llLastCroaw;

    private ImageView ivLastCrowdShopPic;

    private TextView tvTime;

    private TextView tvShare;

    /**
     * Numeric id taken from the profile response; stays 0 until a load succeeds, and is what the
     * popup menu and report requests send.
     */
    private int playerId;

    /**
     * Filled from the response's username on every successful load.
     */
    private String userName;

    /**
     * Intent extra that keys every network request here and the last-crowd list screen; when null
     * or empty, onStart sends no request.
     */
    private String username;

    private String nickName;

    /**
     * Persisted in shared preferences under "checkUserCount": incremented in onCreate and
     * decremented in onDestroy, so it counts live instances of this screen.
     */
    private Integer checkUserCount;

    private List<UserGallerySerializer> gallery;

    private LinearLayout llPlayerInfo;

    //Gallery Part
    private MyHorizontalScrollView mHorizontalScrollView;
    private LinearLayout mLlGallery;
    /**
     * Image URLs from the gallery, owned by this activity and handed to the adapter; cleared
     * before each refill so repeated loads do not append duplicates.
     */
    private List<String> mData = new ArrayList<>();

    private HorizontalScrollViewAdapter mAdapter;

    /**
     * True only when the "isBlackList" extra equals "1"; it picks both the fetch endpoint and the
     * initial button layout.
     */
    private boolean isBlackList = false;

    /**
     * Reused buffer that each report dialog opening fills with the current screen size.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Maps a month (1 to 12) and day to a sign name: the index starts at the month and drops by
     * one when the day is on or before that month's boundary. Example: month 7, day 23 gives
     * dayArr[6] = 22, 23 > 22, so index 7; month 1, day 15 gives 15 <= 20, so index 0. A month
     * outside 1 to 12 makes dayArr throw.
     */
    public static String getConstellation(int month, int day) {
        String[] starArr = {"魔羯座", "水瓶座", "双鱼座", "牡羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座"};
        // dayArr[i] is the last day of month i + 1 that still belongs to the earlier sign. This is
        // why starArr has 13 entries whose first and last are the same text: late December (index
        // 12) and early January (index 0) land on the same sign.
        int[] dayArr = {20, 18, 20, 20, 20, 21, 22, 22, 22, 22, 21, 21};// 两个星座分割日
        int index = month;
        if (day <= dayArr[month - 1]) {
            index = index - 1;
        }
        // 返回索引指向的星座string
        return index >= 0 ? starArr[index] : starArr[11];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown before the layout is set; only the request listeners dismiss it, so it stays up if
        // onStart sends no request.
        loadingDialog = CommonDialog.startLoadingDialog(this);
        setContentView(R.layout.player_info_layout);
        context = this;
        Intent intent = getIntent();
        username = intent.getStringExtra("username");
        nickName = intent.getStringExtra("nickname");
        // If another instance is already counted, finish() is requested. finish() does not return
        // from onCreate, so the counter is still incremented and the views are still built, and
        // the matching decrement comes in onDestroy.
        checkUserCount = (Integer) SharedPreferencesUtils.getParam(context, "checkUserCount", 0);
        if(checkUserCount >= 1) {
            finish();
        }
        checkUserCount++;
        SharedPreferencesUtils.setParam(context, "checkUserCount", checkUserCount);
        // The extra is read as a string and null-checked before the comparison; any value other
        // than "1" leaves the normal layout.
        if(intent.getStringExtra("isBlackList") != null && intent.getStringExtra("isBlackList").equals("1")) {
            isBlackList = true;
        }
        // init reads isBlackList to hide the normal buttons, so it must run after the extra is
        // parsed above.
        init();
        //注册广播
        followReceiver = new FollowReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("cancel_follow");
        intentFilter.addAction("report");
        intentFilter.addAction("defriend");
        intentFilter.addAction("report_content");
        // Registered here and unregistered in onDestroy. The cancel_follow, report and defriend
        // actions are handled in FollowReceiver.
        registerAppReceiver(followReceiver, intentFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen reloads the profile; the success
        // listener is written to be repeatable.
        if(username != null && !username.isEmpty()) {
            // Both branches share the same listeners; only the endpoint differs.
            if(isBlackList){
                //用户信息获取(user)黑名单
                NetService.getInstance(TAG, new VolleyErrorListener(this))
                        .getPayerInfoFromBlackList(this, username, createReqSuccessListener(), createReqErrorListener());
            }else {
                //用户信息获取(for user)
                NetService.getInstance(TAG, new VolleyErrorListener(this))
                        .getPayerInfo(this, username, createReqSuccessListener(), createReqErrorListener());
            }
        }
    }

    /**
     * 初始化
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void init() {

        // Sets up views and the handlers that need only username. Handlers that need the loaded
        // profile (report, send message) are attached later in the success listener.
        titleLayout = (TitleLayout) this.findViewById(R.id.id_fragment_title);
        titleLayout.setTvLeft("返回");
        titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.getIvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built on each tap, and it reads playerId at tap time, so it
                // carries the id from the latest load.
                commonPopupWindow = new CommonPopupWindow(PlayerInfoActivity.this, String.valueOf(playerId),"user");
                commonPopupWindow.createPlayerInfoPopupWindow();
                commonPopupWindow.showPopupWindow(titleLayout.getIvRight());
            }
        });
        // View.setBackground exists only from API 16, hence the TargetApi annotation on init.
        titleLayout.getIvRight().setBackground(getResources().getDrawable(R.drawable.item_icon_more));
        // Hidden at start; it becomes visible only once the relation is follow or friend, after a
        // follow tap, or hidden again by unfollow, block and unblock results.
        titleLayout.getIvRight().setVisibility(View.INVISIBLE);

        ivUserPic = (CircleImageView) this.findViewById(R.id.iv_payer_pic);
        tvNickName = (TextView) this.findViewById(R.id.tv_player_nickname);
        llLastCroaw = (LinearLayout) this.findViewById(R.id.ll_last_croaw);
        // Opens the payment list for the same username; it does not depend on the profile having
        // loaded.
        llLastCroaw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(PlayerInfoActivity.this, PlayerPayListActivity.class);
                intent.putExtra("username", username);
                startActivity(intent);
            }
        });

        mHorizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.hsv_gallery);
        tvCaldatecId = (TextView) this.findViewById(R.id.tv_player_id);
        ivGender = (ImageView) this.findViewById(R.id.iv_player_gender);
        tvConstellation = (TextView) this.findViewById(R.id.tv_player_constellation);
        tvBrief = (TextView) this.findViewById(R.id.tv_player_brief);
        tvInterest = (TextView) this.findViewById(R.id.tv_player_interest);
        ivLastCrowdShopPic = (ImageView) this.findViewById(R.id.iv_payer_shop_pic);
        tvTime = (TextView) this.findViewById(R.id.tv_crowd_time);
        tvShare = (TextView) this.findViewById(R.id.tv_share);
        llPlayerInfo = (LinearLayout) this.findViewById(R.id.ll_player_info);
        titleLayout.getIvRight().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                return false;
            }
        });
        rlSendMessage = (RelativeLayout) this.findViewById(R.id.btn_send_message);
        rlFollow = (RelativeLayout) this.findViewById(R.id.btn_follow);
        rlReportDefriend = (RelativeLayout) this.findViewById(R.id.btn_report_defriend);
        rlCancelDefriend = (RelativeLayout) this.findViewById(R.id.btn_cancel_defriend);

        //Respond to follow
        rlFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The follow request is sent, and the layout switches to followed right away
                // without waiting for the response; the result listener only shows a toast.
                NetService.getInstance(TAG, new VolleyErrorListener(context))
                        .postBeginFollow(context, username, createFollowSuccessListener(), createFollowErrorListener());
                titleLayout.getIvRight().setVisibility(View.VISIBLE);
                rlFollow.setVisibility(View.GONE);
                rlReportDefriend.setVisibility(View.GONE);
            }
        });

        //Respond to cancel defriend
        rlCancelDefriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike follow, the layout here changes only when the success listener sees a
                // "success" status.
                NetService.getInstance(TAG, new VolleyErrorListener(context))
                        .postCancelDefriend(context, username, createCancelDefriendSuccessListener(), createCancelDefriendErrorListener());
            }
        });

        // Block-list layout: only the unblock button remains, which is the same state the block
        // success listener produces.
        if(isBlackList) {
            rlSendMessage.setVisibility(View.GONE);
            rlFollow.setVisibility(View.GONE);
            rlReportDefriend.setVisibility(View.GONE);
            rlCancelDefriend.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the increment in onCreate and writes it back, so the persisted count stays
        // balanced even when onCreate called finish().
        checkUserCount--;
        SharedPreferencesUtils.setParam(context, "checkUserCount", checkUserCount);
        // Pairs with the registration at the end of onCreate.
        context.unregisterReceiver(followReceiver);
    }

    /*******************************************************用户信息获取(for user)*********************************************************/
    private Response.Listener<UserInfoGetResponse> createReqSuccessListener() {
        return new Response.Listener<UserInfoGetResponse>() {
            @Override
            public void onResponse(final UserInfoGetResponse response) {
                // The loading dialog is dismissed and the id is read before the username check, so
                // playerId is set even when the screen then closes.
                loadingDialog.dismiss();
                playerId = response.getId();
                //Respond to report and defriend

                rlReportDefriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new dialog is built per tap with the current id and the "user" target
                        // type.
                        reportDefriendDialog = new ReportDefriendDialog(context, R.style.DialogStyleBottom, 0, String.valueOf(playerId),"user");
                        reportDefriendDialog.setCancelable(true);
                        reportDefriendDialog.setCanceledOnTouchOutside(true);
                        reportDefriendDialog.show();
                        Window window = reportDefriendDialog.getWindow();
                        window.setBackgroundDrawableResource(android.R.color.transparent);
                        WindowManager.LayoutParams lp = window.getAttributes();
                        // Sizes the dialog to the full screen width and half its height. For
                        // example, on a 1080 x 1920 screen it gets 1080 x 960.
                        window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        lp.width = displayMetrics.widthPixels;//设置宽度占满屏幕
                        lp.height = displayMetrics.heightPixels/2;//设置高度为屏幕一半
                        window.setAttributes(lp);
                        window.setGravity(Gravity.CENTER);
                        window.setWindowAnimations(R.style.DeleteImageDialogAnimStyle);    //添加动画效果
                    }
                });

                // A response without a username is treated as access refused: the else branch
                // shows a toast and closes the screen.
                if (response != null && response.getUsername() != null) {
                    //加载用户画像
                    ImageUtil.setImage(StringUtils.getThumbPath(context, response.getAvatar(), 60), R.drawable.user_default, ivUserPic);
                    //设置昵称
                    tvNickName.setText(response.getNickname());
                    //获取用户ID
                    userName = response.getUsername();
                    // Caption from resources followed directly by the username, with no separator
                    // added here.
                    String id = getResources().getString(R.string.my_caldatec_id) + response.getUsername();
                    //设置fuerdai ID
                    tvCaldatecId.setText(id);
                    //设置用户性别
                    if ("M".equals(response.getGender())) {
                        ivGender.setImageResource(R.drawable.male);
                    } else {
                        ivGender.setImageResource(R.drawable.femal_image);
                    }
                    //设置星座
                    String constellation = "";
                    if (response.getBirthday() != null && !response.getBirthday().isEmpty()) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(response.getBirthday());
                        // Expects a date string starting yyyy-MM-dd. For example, "1990-07-23"
                        // gives month 7 and day 23, and then the sign at index 7.
                        int month = Integer.parseInt(sb.substring(5, 7));
                        int day = Integer.parseInt(sb.substring(8, 10));
                        constellation = getConstellation(month, day);
                    }
                    tvConstellation.setText(constellation);
                    //设置爱好
                    StringBuffer sb = new StringBuffer();
                    if (response.getEnjoy() != null && !response.getEnjoy().isEmpty()) {
                        for (int i = 0; i < response.getEnjoy().size(); i++) {
                            if (i == 0) {
                                sb.append(" | ");
                            } else {
                                sb.append(",");
                            }
                            sb.append(response.getEnjoy().get(i));
                        }
                    }
                    // An empty interest list leaves the view's layout text unchanged; the same
                    // goes for a blank brief below.
                    if (!StringUtils.isBlank(sb.toString())) {
                        tvInterest.setText(sb);
                    }
                    //Show personalized signature
                    if (!StringUtils.isBlank(response.getBrief())) {
                        tvBrief.setText(response.getBrief());
                    }
                    strReleated = response.getReleated();

                    // For the two relation values that mean followed or friend, the follow and
                    // report buttons are hidden and the right icon is shown so the popup can
                    // unfollow. Any other value leaves the layout as init set it.
                    if(!StringUtils.isBlank(strReleated)){
                        if(strReleated.equals("好友") || strReleated.equals("关注")){
                            titleLayout.getIvRight().setVisibility(View.VISIBLE);
                            rlFollow.setVisibility(View.GONE);
                            rlReportDefriend.setVisibility(View.GONE);
                        }
                    }

                    gallery = response.getGallery();

                    // Needed because onStart reloads on each start and mData is a field that
                    // outlives a single response.
                    if(!mData.isEmpty()){
                        mData.clear();
                    }

                    // Iterates the response's gallery directly, so the list must be non-null.
                    for (UserGallerySerializer userGallerySerializer : gallery) {
                        mData.add(userGallerySerializer.getImage());
                    }

                    llShowGallery = (LinearLayout) PlayerInfoActivity.this.findViewById(R.id.ll_show_gallery);
                    // With no images the whole gallery section is hidden; otherwise a new adapter
                    // is built over mData and handed to the scroll view.
                    if (mData.isEmpty()) {
                        llShowGallery.setVisibility(View.GONE);
                    } else {
                        mLlGallery = (LinearLayout) PlayerInfoActivity.this.findViewById(R.id.ll_gallery);
                        mAdapter = new HorizontalScrollViewAdapter(PlayerInfoActivity.this, mData);
                        //添加适配器
                        mHorizontalScrollView.initDatas(mAdapter);
                    }

                    // Only when the count is non-zero is last_crowd read, for its shop brand
                    // image, time and share text.
                    if (response.getCrowd_count() == 0) {
                        llLastCroaw.setVisibility(View.GONE);
                    } else {
                        ImageUtil.setImage(StringUtils.getThumbPath(context, response.getLast_crowd().getShop().getBrand(), 80), R.drawable.pay_place_default, ivLastCrowdShopPic);
                        // Shows the hour difference between the crowd's creation time and now,
                        // both in yyyy-MM-dd HH:mm:ss, from DateTimeUtil.dateDiff with unit "h",
                        // followed by a fixed suffix text. For example, 3 hours gives "3" plus the
                        // suffix.
                        tvTime.setText(String.format("%s%s", String.valueOf(DateTimeUtil.dateDiff(response.getLast_crowd().getCreated(), DateTimeUtil.getSpecTimeStr(new Date(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss", "h")), "小时前"));
                        tvShare.setText(response.getLast_crowd().getShare());
                    }

                    // Opens a RongIM private chat whose target id is the username and whose title
                    // is the nickname from this response.
                    rlSendMessage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RongIM.getInstance().startPrivateChat(context, String.valueOf(response.getUsername()), response.getNickname());
                        }
                    });
                } else {
                    // The refusal branch closes the screen. onDestroy still runs and decrements
                    // the open-screen counter.
                    Toast.makeText(PlayerInfoActivity.this, "当前用户不允许访问!", Toast.LENGTH_SHORT).show();
                    finish();
                }

            }
        };
    }

    private Response.ErrorListener createReqErrorListener() {
        // On a load failure only the dialog is dismissed and the error logged; the views keep
        // their layout defaults and the screen stays open.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                Log.e(TAG, error.getMessage(), error);
                error.printStackTrace();
            }
        };
    }

    /*******************************************************开始关注*********************************************************/
    private Response.Listener<VerifyCode> createFollowSuccessListener() {
        // Only shows a toast: the layout was already switched when follow was tapped, and a
        // failure status does not switch it back.
        return new Response.Listener<VerifyCode>() {
            @Override
            public void onResponse(VerifyCode response) {
                if (response.getStatus().equals("success")) {
                    Toast.makeText(context, R.string.follow_seccess, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.follow_fail, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private Response.ErrorListener createFollowErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the failure toast but keeps the followed layout that the tap set.
                loadingDialog.dismiss();
                Toast.makeText(context, R.string.follow_fail, Toast.LENGTH_SHORT).show();
                Log.e(TAG, error.getMessage(), error);
                error.printStackTrace();
            }
        };
    }

    /*******************************************************取消关注*********************************************************/
    private Response.Listener<VerifyCode> createFollowRemoveSuccessListener() {
        // On success, returns to the not-followed layout: follow and report buttons back, right
        // icon hidden.
        return new Response.Listener<VerifyCode>() {
            @Override
            public void onResponse(VerifyCode response) {
                if (response.getStatus().equals("success")) {
                    Toast.makeText(context, R.string.cancel_follow_seccess, Toast.LENGTH_SHORT).show();

                    titleLayout.getIvRight().setVisibility(View.INVISIBLE);
                    rlFollow.setVisibility(View.VISIBLE);
                    rlReportDefriend.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(context, R.string.cancel_follow_fail, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private Response.ErrorListener createFollowRemoveErrorListener() {
        // Logs only; the followed layout stays as it was.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                Log.e(TAG, error.getMessage(), error);
                error.printStackTrace();
            }
        };
    }

    /*******************************************************删除好友*********************************************************/
    private Response.Listener<VerifyCode> createDefriendSuccessListener() {
        // On success, applies the same block-list layout that init uses when isBlackList is set,
        // leaving only the unblock button.
        return new Response.Listener<VerifyCode>() {
            @Override
            public void onResponse(VerifyCode response) {
                if (response.getStatus().equals("success")) {
                    Toast.makeText(context, R.string.defriend_seccess, Toast.LENGTH_SHORT).show();
                    titleLayout.getIvRight().setVisibility(View.INVISIBLE);
                    rlSendMessage.setVisibility(View.GONE);
                    rlFollow.setVisibility(View.GONE);
                    rlReportDefriend.setVisibility(View.GONE);
                    rlCancelDefriend.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(context, R.string.defriend_fail, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private Response.ErrorListener createDefriendErrorListener() {
        // Dismisses the dialog and prints the trace, with no toast and no layout change.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                error.printStackTrace();
            }
        };
    }

    /*******************************************************取消删除*********************************************************/
    private Response.Listener<VerifyCode> createCancelDefriendSuccessListener() {
        // On success, restores the normal layout: message, follow and report buttons shown,
        // unblock button hidden and right icon hidden.
        return new Response.Listener<VerifyCode>() {
            @Override
            public void onResponse(VerifyCode response) {
                if (response.getStatus().equals("success")) {
                    Toast.makeText(context, R.string.cancel_defriend_seccess, Toast.LENGTH_SHORT).show();
                    titleLayout.getIvRight().setVisibility(View.INVISIBLE);
                    rlSendMessage.setVisibility(View.VISIBLE);
                    rlFollow.setVisibility(View.VISIBLE);
                    rlReportDefriend.setVisibility(View.VISIBLE);
                    rlCancelDefriend.setVisibility(View.GONE);
                } else {
                    Toast.makeText(context, R.string.cancel_defriend_fail, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private Response.ErrorListener createCancelDefriendErrorListener() {
        // Shows the failure toast and leaves the unblock-only layout in place.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                Toast.makeText(context, R.string.cancel_defriend_fail, Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }
        };
    }

    /*******************************************************报告用户*********************************************************/
    private Response.Listener<VerifyCode> createReportSuccessListener() {
        // Reporting changes no layout; the outcome is shown only as a toast.
        return new Response.Listener<VerifyCode>() {
            @Override
            public void onResponse(VerifyCode response) {
                if (response.getStatus().equals("success")) {
                    Toast.makeText(context, R.string.report_seccess, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.report_fail, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private Response.ErrorListener createReportErrorListener() {
        // Dismisses the dialog and shows the report failure toast.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                Toast.makeText(context, R.string.report_fail, Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }
        };
    }

    /**
     * Inner class, so it reads username and playerId from the current activity state at the moment
     * each broadcast arrives.
     */
    class FollowReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the action string. The cancel_follow action sends the unfollow request
            // with "false", and its result listeners restore the layout.
            if (intent.getAction().equals("cancel_follow")) {
                NetService.getInstance(TAG, new VolleyErrorListener(context))
                        .postFollowRemove(context, username, "false", createFollowRemoveSuccessListener(), createFollowRemoveErrorListener());
            } else if (intent.getAction().equals("report")) {
                String type = intent.getStringExtra("type");
                // Maps the known report keys to localized resource strings before sending; unknown
                // keys pass through unchanged. The "type" extra must be present, because equals is
                // called on it.
                if (type.equals("pron")) {
                    type = PlayerInfoActivity.this.getResources().getString(R.string.porn);
                } else if (type.equals("sham_info")) {
                    type = PlayerInfoActivity.this.getResources().getString(R.string.sham_info);
                } else if (type.equals("plant")) {
                    type = PlayerInfoActivity.this.getResources().getString(R.string.plant);
                } else if (type.equals("advertisement")) {
                    type = PlayerInfoActivity.this.getResources().getString(R.string.advertisement);
                }
                String content = intent.getStringExtra("content");
                // Reports by numeric playerId with target type "user", unlike follow and block,
                // which use username.
                NetService.getInstance(TAG, new VolleyErrorListener(context))
                        .postReport(context, String.valueOf(playerId), "user", type, content, createReportSuccessListener(), createReportErrorListener());
            } else if (intent.getAction().equals("defriend")) {
                // Sends the block request by username; the layout changes only in the success
                // listener.
                NetService.getInstance(TAG, new VolleyErrorListener(context))
                        .postDefriend(context, username, createDefriendSuccessListener(), createDefriendErrorListener());
            }
        }
    }
}
