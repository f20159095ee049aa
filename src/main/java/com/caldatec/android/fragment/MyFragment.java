/*
 * Shows the user's profile page: a header with the avatar, nickname and brief, plus rows that open
 * other screens and pass them the stored username. Once the activity is created, the fragment
 * requests user info, and one success listener fills the header while skipping blank fields. Three
 * broadcast receivers are registered in onCreateView and unregistered in onDestroy: one stores new
 * coupon ids and shows badges, one requests the user info again, and one shows the new-version
 * badge. Tapping the coupon row posts a done request for each stored id and hides the coupon
 * badge.
 */
package com.caldatec.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.activity.BillListActivity;
import com.caldatec.android.activity.MainActivity;
import com.caldatec.android.activity.MyAboutCaldatecActivity;
import com.caldatec.android.activity.MyBusinessActivity;
import com.caldatec.android.activity.MyCouponListActivity;
import com.caldatec.android.activity.MyDetailActivity;
import com.caldatec.android.activity.MySettingActivity;
import com.caldatec.android.activity.MySuggestionReturn;
import com.caldatec.android.activity.PlayerPayListActivity;
import com.caldatec.android.activity.VisitListActivity;
import com.caldatec.android.entity.MarkAllAsReadPostResponse;
import com.caldatec.android.entity.UserInfoGetResponse;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.SharedPreferencesUtils;
import com.caldatec.android.utils.StringUtils;
import com.caldatec.android.view.CircleImageView;

import java.util.ArrayList;

public class MyFragment extends Fragment implements View.OnClickListener {
  /**
   * Clickable rows; init wires each one to this fragment's onClick, which switches on the view id.
   */
  private RelativeLayout rlMyPay, rlMyVisit, rlMyBill, rlMyBusiness, rlMyCoupon, rlMySuggestion, rlMySetting, aboutCaldatec;
  private TextView tvNewVersion;
  private TextView tvNewCoupon;
  private LinearLayout llUserInfo;
  private UserInfoGetResponse userInfo;
  private View view;
  private CircleImageView userHead;
  private TextView tvNikeName;
  private TextView tvBrief;

  private String nickname;
  /**
   * Used both as the log tag and as the first argument to every NetService.getInstance call here.
   */
  private final String TAG = "MyFragment";
  private String brief;
  private String uri;
  /**
   * Read from SharedPreferences in onActivityCreated, replaced by the value the detail screen
   * returns, and put into every intent and refresh request.
   */
  private String username;
  /**
   * The host activity, captured in onCreateView; receivers are registered on it and requests are
   * built with it.
   */
  private Activity context;
  private RelativeLayout rlMyCouponBadgerView;
  private RelativeLayout rlMyUpdateVersionBadgerView;

  private NewCouponAndBonusReceiver newCouponReceiver;
  /**
   * Null until the first coupon broadcast; each broadcast replaces the list rather than adding to
   * it.
   */
  private ArrayList<String> newCouponIds;
  /**
   * Reused for all three registrations; each registerReceiver call takes the filter assigned just
   * before it.
   */
  private IntentFilter intentFilter;
  private CreachReceiver creachReceiver;
  private NewVersionReceiver newVersionReceiver;
  /**
   * This badge is found in the host activity's layout, not in this fragment's view, so it is
   * shared with the main screen.
   */
  private ImageView ivMAinActivityNewMessage;

  // 1.依次初始化每个需要用的控件
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    context = this.getActivity();
    // Inflated with a null parent, so no container supplies layout parameters and the root's
    // layout_ attributes are not applied.
    view = inflater.inflate(R.layout.my_layout, null);
    userHead = (CircleImageView) view.findViewById(R.id.iv_my_head_pic);
    tvNikeName = (TextView) view.findViewById(R.id.tv_user_nickname);
    tvBrief = (TextView) view.findViewById(R.id.tv_brief);
    tvNewVersion = (TextView) view.findViewById(R.id.tv_new_version);
    // Must run after view is assigned, because init looks up every row through view.findViewById.
    init();
    newCouponReceiver = new NewCouponAndBonusReceiver();
    intentFilter = new IntentFilter("com.caldatec.android.get_coupon");
    // Each receiver registered here is unregistered in onDestroy, and each action string must
    // match the one its sender broadcasts.
    context.registerReceiver(newCouponReceiver, intentFilter);
    creachReceiver = new CreachReceiver();
    intentFilter = new IntentFilter("refresh_myFragment");
    context.registerReceiver(creachReceiver, intentFilter);
    newVersionReceiver = new NewVersionReceiver();
    intentFilter = new IntentFilter("NewVersion");
    context.registerReceiver(newVersionReceiver, intentFilter);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // 在activity创建完成后再访问http

    username = (String) SharedPreferencesUtils.getParam(this.getActivity(), "username", "");
    // Runs once the activity exists; with no stored username, the default empty string is sent.
    NetService.getInstance(TAG, new VolleyErrorListener(context)).
        getUserInfo(context, username, createReqSuccessListener(), createReqErrorListener());
  }

  public void init() {
    aboutCaldatec = (RelativeLayout) view.findViewById(R.id.rl_my_caldatec);
    aboutCaldatec.setOnClickListener(this);
    rlMyVisit = (RelativeLayout) view.findViewById(R.id.rl_my_visit);
    rlMyVisit.setOnClickListener(this);
    llUserInfo = (LinearLayout) view.findViewById(R.id.user_info);
    llUserInfo.setOnClickListener(this);
    rlMyPay = (RelativeLayout) view.findViewById(R.id.rl_my_pay);
    rlMyPay.setOnClickListener(this);
    rlMyBill = (RelativeLayout) view.findViewById(R.id.rl_my_order);
    rlMyBill.setOnClickListener(this);
    rlMyBusiness = (RelativeLayout) view.findViewById(R.id.rl_my_business);
    rlMyBusiness.setOnClickListener(this);
    rlMyCoupon = (RelativeLayout) view.findViewById(R.id.rl_my_coupon);
    rlMyCoupon.setOnClickListener(this);
    rlMyCouponBadgerView = (RelativeLayout) view.findViewById(R.id.rl_coupon_badge);
    rlMyUpdateVersionBadgerView = (RelativeLayout) view.findViewById(R.id.rl_updata_version_badge);
    rlMySetting = (RelativeLayout) view.findViewById(R.id.rl_my_setting);
    rlMySetting.setOnClickListener(this);
    rlMySuggestion = (RelativeLayout) view.findViewById(R.id.rl_my_suggestion_return);
    rlMySuggestion.setOnClickListener(this);
    // Looked up through getActivity(), so the host activity's layout must contain iv_my_new.
    ivMAinActivityNewMessage = (ImageView) getActivity().findViewById(R.id.iv_my_new);
    tvNewCoupon = (TextView) view.findViewById(R.id.tv_new_coupon);
  }

  @Override
  public void onClick(View v) {
    // Every screen opened from here receives the current username.
    Intent intent = new Intent();
    intent.putExtra("username", username);
    switch (v.getId()) {
      case R.id.user_info:
        // 点击头像，修改个人信息，如果修改成功，在回调里更新头像和简介信息
        intent.setClass(getActivity(), MyDetailActivity.class);
        // Started from the activity, not the fragment, so the result goes to the activity's
        // onActivityResult with code 0 and reaches case 0 below only if the activity passes it on.
        getActivity().startActivityForResult(intent, 0);
        break;
      case R.id.rl_my_pay:
        intent.setClass(getActivity(), PlayerPayListActivity.class);
        // Codes 1, 2, 4 and 8 have no case in onActivityResult, so their results are ignored.
        startActivityForResult(intent, 1);
        break;
      case R.id.rl_my_visit:
        intent.setClass(getActivity(), VisitListActivity.class);
        startActivityForResult(intent, 2);
        break;
      case R.id.rl_my_coupon:
        // Marks the pending coupon ids done before hiding the coupon badge.
        setCouponDone();
        tvNewCoupon.setVisibility(View.INVISIBLE);
        // The main-screen badge also signals a new version, so it stays visible while MainActivity
        // reports one.
        if (!MainActivity.isHaveNewVersion()) {
          ivMAinActivityNewMessage.setVisibility(View.INVISIBLE);
        }
        intent.setClass(getActivity(), MyCouponListActivity.class);
        startActivity(intent);
        break;
      case R.id.rl_my_order:
        intent.setClass(getActivity(), BillListActivity.class);
        startActivityForResult(intent, 4);
        break;
      case R.id.rl_my_business:
        intent.setClass(getActivity(), MyBusinessActivity.class);
        startActivity(intent);
        break;
      case R.id.rl_my_setting:
        intent.setClass(getActivity(), MySettingActivity.class);
        startActivity(intent);
        break;
      case R.id.rl_my_suggestion_return:
        intent.setClass(getActivity(), MySuggestionReturn.class);
        startActivity(intent);
        break;
      case R.id.rl_my_caldatec:
        intent.setClass(getActivity(), MyAboutCaldatecActivity.class);
        startActivityForResult(intent, 8);
        break;
      default:
        break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 0:
        // Keeps the username the detail screen returns, then fetches payer info with the same
        // success listener so the header shows the new profile.
        username = data.getStringExtra("username");
        NetService.getInstance(TAG, new VolleyErrorListener(context)).getPayerInfo(context, username, createReqSuccessListener(),
            createReqErrorListener());
        break;
      default:
        break;
    }
  }

  private Response.Listener<UserInfoGetResponse> createReqSuccessListener() {
    return new Response.Listener<UserInfoGetResponse>() {
      @Override
      public void onResponse(UserInfoGetResponse response) {

        // Each view is updated only when its value is non-null and non-empty, so a blank value
        // leaves what was shown before.
        uri = response.getAvatar();
        nickname = response.getNickname();
        brief = response.getBrief();
        if (uri != null && !uri.isEmpty()) {
          // Loads a 120-size thumbnail of the avatar, with user_default as the fallback drawable.
          ImageUtil.setImage(StringUtils.getThumbPath(context, uri, 120), R.drawable.user_default,
              userHead);
        }

        if (nickname != null && !nickname.isEmpty()) {
          tvNikeName.setText(response.getNickname());
        }

        if (brief != null && !brief.isEmpty()) {
          tvBrief.setText(response.getBrief());
        }
      }
    };
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the three registerReceiver calls in onCreateView; unregistering a receiver that
    // is not registered throws IllegalArgumentException.
    getActivity().unregisterReceiver(newCouponReceiver);
    getActivity().unregisterReceiver(creachReceiver);
    getActivity().unregisterReceiver(newVersionReceiver);
  }

  private Response.ErrorListener createReqErrorListener() {
    return new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // Only logs the failure; the header keeps its current contents.
        Log.e(context.getClass().getSimpleName(), error.getMessage(), error);
        error.printStackTrace();
      }
    };
  }

  /**
   * Sends one postPushDone request per stored id without waiting between them, and returns at once
   * when no coupon broadcast has arrived or the list is empty.
   */
  public void setCouponDone() {
    if (newCouponIds == null || newCouponIds.size() == 0) {
      // 没有新的优惠券
      return;
    }
    for (int i = 0; i < newCouponIds.size(); i++) {
      NetService.getInstance(TAG, new VolleyErrorListener(context)).postPushDone(context,
          newCouponIds.get(i), createReqPushDoneSuccessListener());
    }
  }

  private Response.Listener<MarkAllAsReadPostResponse> createReqPushDoneSuccessListener() {
    return new Response.Listener<MarkAllAsReadPostResponse>() {
      @Override
      public void onResponse(MarkAllAsReadPostResponse response) {
        // A status of "fail" logs the detail; any other status is logged on its own, also at error
        // level.
        if (response.getStatus().equals("fail")) {
          Log.e("postPushDone", response.getDetail());
        } else {
          Log.e(TAG, response.getStatus());
        }
      }
    };
  }

  // 接收优惠券的广播
  class NewCouponAndBonusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // If the extra is absent this sets null, which setCouponDone treats as no new coupons.
      newCouponIds = intent.getStringArrayListExtra("couponIds");
      tvNewCoupon.setVisibility(View.VISIBLE);
      ivMAinActivityNewMessage.setVisibility(View.VISIBLE);
    }

  }

  class CreachReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Fires on the "refresh_myFragment" broadcast and reuses the current username and the same
      // listeners as the first load, building the error listener with the receiver's Context.
      NetService.getInstance(TAG, new VolleyErrorListener(context)).getUserInfo(context, username,
          createReqSuccessListener(), createReqErrorListener());
    }

  }

  class NewVersionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Shows both badges; a later tap on the coupon row hides the main one only when MainActivity
      // reports no new version.
      tvNewVersion.setVisibility(View.VISIBLE);
      ivMAinActivityNewMessage.setVisibility(View.VISIBLE);
    }

  }
}
