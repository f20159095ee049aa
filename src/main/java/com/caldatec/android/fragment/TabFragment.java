package com.caldatec.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.activity.BonusDatailActivity;
import com.caldatec.android.activity.MainActivity;
import com.caldatec.android.activity.NotifyMessageActivity;
import com.caldatec.android.adapter.MainAllAdapter;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.dialog.UpdateVersionDialog;
import com.caldatec.android.entity.ListFeedlyGetResponse;
import com.caldatec.android.entity.PlayInfoResponse;
import com.caldatec.android.entity.PlayerSerializer;
import com.caldatec.android.entity.RushSerializer;
import com.caldatec.android.entity.UpdateVersionSerializer;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.Constant;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.SharedPreferencesUtils;
import com.caldatec.android.utils.StringUtils;
import com.caldatec.android.view.CircleImageView;
import com.caldatec.android.view.MainHeadView;
import com.caldatec.android.view.xlistview.MyListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabFragment extends Fragment implements MyListView.IXListViewListener {

    private Activity context;

    private final String TAG = "TabFragment";

    //fragment的类型，0：最新 | 1：附近 | 2：关注 | 3：我的
    private int mNowFragment = 0;

    private String cityCode;
    private String username;
    private List<PlayerSerializer> playerSerializers = new ArrayList<>();

    private Handler mHandler;

    private int i = 1;

    private boolean isRefreshed = false;
    private boolean isPulled = false;
    private boolean isFirstRefresh = true;
    private boolean isScrollToTop;

    private static String gender;
    private static String start;
    private static String end;
    private static String constellationCode;

    private ExecutorService exec;

    private int pageCount;
    private int page = 1;
    private MyListView myListView;
    private MainAllAdapter mainAllAdapter;
    private PushMessageReceiver receiver;
    private GoneLayoutReceiver goneLayoutReceiver;
    private HideCrowdReceiver hideCrowdReceiver;
    private List<ListFeedlyGetResponse> listFeedlyGetResponses;
    private LinearLayout llRedEnvelop;
    private ImageView ivRedEnvelop;
    private LinearLayout llPushMessage;
    private CircleImageView ivUser;
    private TextView tvMessageNumber;
    private TextView tvMainBadge;
    private int redEnvelopID;
    private String nextData;
    private List<UpdateVersionSerializer> updateVersionSerializers = new ArrayList<>();
    private static List<Integer> hideCrowds = new ArrayList<>();
    private int crowdSum;
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    private LoadingDialog loadingDialog;

    public TabFragment() {
        exec = Executors.newFixedThreadPool(5);
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.tab_fragment_layout, container, false);

        if (getArguments() != null) {
            String title = getArguments().getString("title");
            if (title.equals("最新")) {
                mNowFragment = 0;
            } else if (title.equals("附近")) {
                mNowFragment = 1;
            } else if (title.equals("关注")) {
                mNowFragment = 2;
            } else if (title.equals("我的")) {
                mNowFragment = 3;
            }

        }
        tvMainBadge = (TextView) context.findViewById(R.id.txtv_main_msg_count);

        MainHeadView mainHeadView = new MainHeadView(context);
        llRedEnvelop = mainHeadView.getLlRedEnvelop();
        ivRedEnvelop = mainHeadView.getIvRedEnvelop();
        ivRedEnvelop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BonusDatailActivity.class);
                intent.putExtra("red_envelop_id", redEnvelopID);
                startActivity(intent);
            }
        });
        llPushMessage = mainHeadView.getLlPushMessage();
        ivUser = mainHeadView.getIvUser();
        tvMessageNumber = mainHeadView.getTvMessageNumber();
        llPushMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NotifyMessageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("notify_message",
                        (Serializable) listFeedlyGetResponses);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //注册BroadcastReceiver
        IntentFilter pushNotifyFilter = new IntentFilter();
        pushNotifyFilter.addAction("push_notify");
        receiver = new PushMessageReceiver();
        context.registerReceiver(receiver, pushNotifyFilter);

        IntentFilter goneLayoutFilter = new IntentFilter();
        goneLayoutFilter.addAction("gone_message_layout");
        goneLayoutReceiver = new GoneLayoutReceiver();
        context.registerReceiver(goneLayoutReceiver, goneLayoutFilter);

        IntentFilter hideCrowdFilter = new IntentFilter();
        hideCrowdFilter.addAction("hide_crowd");
        hideCrowdReceiver = new HideCrowdReceiver();
        context.registerReceiver(hideCrowdReceiver, hideCrowdFilter);

        myListView = (MyListView) view.findViewById(R.id.xListView);
        if (mNowFragment == 0) {
            myListView.getmListView().addHeaderView(mainHeadView);
        }
        myListView.setPullLoadEnable(true, "查看更多");
        myListView.getmFooterView().setVisibility(View.GONE);

        myListView.setPullRefreshEnable(true);

        myListView.setIsAnimation(true);
        myListView.setXListViewListener(this);

        loadingDialog = CommonDialog.startLoadingDialog(context);

        getPayInfo(mNowFragment);

        return view;
    }

    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                isRefreshed = true;
                myListView.setLoadDataComplete(false);
                myListView.setPullLoadEnable(true, "查看更多");

                getPayInfo(mNowFragment);
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (page < pageCount) {
                    page++;
                    isPulled = true;
                    getPayInfo(mNowFragment);
                }
            }
        }, 2000);
    }

    private void getPayInfo(final int index) {
        switch (index) {
            case 0:
                NetService.getInstance(TAG, new VolleyErrorListener(context))
                        .getPayInfo(context, page, "last", null,
                                gender, start, end, null, null,
                                constellationCode, createReqSuccessListener(),
                                createReqErrorListener());
                break;
            case 1:
                NetService.getInstance(TAG, new VolleyErrorListener(context))
                        .getPayInfo(context, page, "nearby", null,
                                gender, start, end, cityCode,
                                null, constellationCode,
                                createReqSuccessListener(), createReqErrorListener());
                break;
            case 2:
                NetService.getInstance(TAG, new VolleyErrorListener(context))
                        .getPayInfo(context, page, "follow", null,
                                gender, start, end, null,
                                null, constellationCode,
                                createReqSuccessListener(),
                                createReqErrorListener());
                break;
            case 3:
                NetService.getInstance(TAG, new VolleyErrorListener(context))
                        .getPayInfo(context, page, "my", null, null,
                                null, null, null,
                                null, null, createReqSuccessListener(),
                                createReqErrorListener());
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        username = (String) SharedPreferencesUtils.getHideCrowd(context, "username",
                "");

        exec.submit(new Runnable() {

            @Override
            public void run() {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // 检查新消息
                        checkUnReadNews();
                        getRedEnvelop();
                        if (mNowFragment == 0) {
                            // 检查新版本
                            NetService.getInstance(TAG, new VolleyErrorListener(context))
                                    .getVersion(context, createCheckVersionSuccessListener(),
                                            createCheckVertionErrorListener());
                        }
                    }

                });
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();

        isScrollToTop = true;

        if (Constant.payResult) {
            refreshFragment();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        isScrollToTop = false;
    }

    private Response.Listener<PlayInfoResponse> createReqSuccessListener() {
        return new Response.Listener<PlayInfoResponse>() {
            @Override
            public void onResponse(PlayInfoResponse response) {
                nextData = response.getNext();
                pageCount = (response.getCount() - 1) / 10 + 1;
                if ((isFirstRefresh) || (isRefreshed)) {
                    playerSerializers.clear();
                }

                playerSerializers.addAll(response.getResults());

                //检查有没有被隐藏的crowd
                checkCrowdAddView(response.getResults());

            }
        };
    }

    private void checkCrowdAddView(List<PlayerSerializer> playerSerializerList) {
        if (hideCrowds == null) {
            hideCrowds = new ArrayList<>();
        }
        hideCrowds = (List<Integer>) SharedPreferencesUtils.getHideCrowd(context, username, hideCrowds);
        boolean isHideCrowd = false;
        for (PlayerSerializer playerSerializer : playerSerializerList) {
            if (mNowFragment != 3 && hideCrowds != null) {
                for (Integer id : hideCrowds) {
                    if (playerSerializer.getId() == id) {
                        isHideCrowd = true;
                        playerSerializers.remove(playerSerializer);
                    }
                }
            }
            if (!isHideCrowd) {
                ++crowdSum;
            }
            isHideCrowd = false;
        }

        if (pageCount > 1) {
            myListView.getmFooterView().setVisibility(View.VISIBLE);
        }

        loadingDialog.dismiss();

        if (isFirstRefresh) {
            isFirstRefresh = false;
            mainAllAdapter = new MainAllAdapter(context, playerSerializers);
            myListView.setAdapter(mainAllAdapter);
            onLoad();
        } else if (isRefreshed) {
            isRefreshed = false;
            mainAllAdapter.updateResponseList(playerSerializers);
            onLoad();
        } else if (isPulled) {
            isPulled = false;
            mainAllAdapter.updateResponseList(playerSerializers);
            onLoad();
            if (page == pageCount) {
                myListView.setLoadDataComplete(true);
                myListView.setPullLoadEnable(false, "没有更多数据！");
            }
        }
        checkShowCrowNumber();
    }

    private void onLoad() {
        myListView.stopRefresh();
        myListView.stopLoadMore();
    }

    private Response.ErrorListener createReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                Log.e(TAG, String.valueOf(error.getLocalizedMessage()));
            }
        };
    }

    public void refreshFragment() {
        Constant.payResult = false;
        loadingDialog = CommonDialog.startLoadingDialog(context);
        isRefreshed = true;
        page = 1;

        switch (mNowFragment) {
            case 0:
                NetService.getInstance(TAG, new VolleyErrorListener(context))
                        .getPayInfo(context, page, "last", null,
                                gender, start, end, null,
                                null,
                                constellationCode, createReqSuccessListener(),
                                createReqErrorListener());
                break;

            case 1:
                NetService.getInstance(TAG, new VolleyErrorListener(context))
                        .getPayInfo(context, page, "nearby", null,
                                gender, start, end, cityCode,
                                null, constellationCode,
                                createReqSuccessListener(),
                                createReqErrorListener());
                break;

            case 2:
                NetService.getInstance(TAG, new VolleyErrorListener(context))
                        .getPayInfo(context, page, "follow", null,
                                gender, start, end, null,
                                null, constellationCode,
                                createReqSuccessListener(),
                                createReqErrorListener());
                break;

            case 3:
                NetService.getInstance(TAG, new VolleyErrorListener(context))
                        .getPayInfo(context, page, "my", null, null,
                                null, null, null,
                                null, null, createReqSuccessListener(),
                                createReqErrorListener());
                break;
        }
    }

    /**
     * 获得红包
     */
    private void getRedEnvelop() {
        NetService.getInstance(TAG, new VolleyErrorListener(context))
                .getMainRedEnvelop(context,
                        new Response.Listener<RushSerializer>() {
                            @Override
                            public void onResponse(RushSerializer rushSerializer) {
                                if (rushSerializer != null && rushSerializer.getGallery() != null &&
                                        rushSerializer.getGallery().size() > 0) {
                                    llRedEnvelop.setVisibility(View.VISIBLE);
                                    redEnvelopID = rushSerializer.getId();
                                    ivRedEnvelop.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    ImageUtil.setImage(
                                            StringUtils.getThumbPath(
                                                    context,
                                                    rushSerializer.getGallery().get(0).getImage(),
                                                    500),
                                            R.drawable.pay_place_default, ivRedEnvelop);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                Log.e(TAG, volleyError.getMessage(), volleyError);
                                if (volleyError.networkResponse != null
                                        && volleyError.networkResponse.data != null) {
                                    byte[] htmlBodyBytes = volleyError.networkResponse.data;
                                    Log.e(TAG, new String(htmlBodyBytes), volleyError);
                                }
                            }
                        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(receiver);
        context.unregisterReceiver(goneLayoutReceiver);
        context.unregisterReceiver(hideCrowdReceiver);
    }

    private void checkUnReadNews() {
        NetService.getInstance(TAG, new VolleyErrorListener(context))
                .getFeedly(context,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String jsonData) {
                                if (StringUtils.isNotBlank(jsonData)) {
                                    parserResponse(jsonData);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                volleyError.printStackTrace();
                            }
                        });
    }

    private void parserResponse(String jsonData) {

        Type listType = new TypeToken<ArrayList<ListFeedlyGetResponse>>() {
        }.getType();
        Gson gson = new Gson();
        listFeedlyGetResponses = gson.fromJson(jsonData, listType);

        if (listFeedlyGetResponses != null && listFeedlyGetResponses.size() > 0) {

            ImageUtil.setImage(StringUtils.getThumbPath(context,
                            listFeedlyGetResponses.get(0).getActor().getAvatar(), 60),
                    R.drawable.user_default, ivUser);

            llPushMessage.setVisibility(View.VISIBLE);

            String count = String.valueOf(listFeedlyGetResponses.size());
            tvMessageNumber.setText(String.format("%s条未读消息", count));

            tvMainBadge.setText(count);
            tvMainBadge.setVisibility(View.VISIBLE);

            checkNewCoupon();
        }
    }

    /**
     * 获得优惠券
     */
    public void checkNewCoupon() {
        ArrayList<String> couponIds = new ArrayList<>();
        for (int i = 0; i < listFeedlyGetResponses.size(); i++) {
            if (listFeedlyGetResponses.get(i).getVerb().contains("get_coupon")
                    || listFeedlyGetResponses.get(i).getVerb().contains("get_hongbao")) {

                couponIds.add(listFeedlyGetResponses.get(i).getId());
            }
        }

        if ((couponIds != null) && couponIds.size() != 0) {
            Intent haveCoupon = new Intent();
            haveCoupon.putStringArrayListExtra("couponIds", couponIds);
            haveCoupon.setAction("com.caldatec.android.get_coupon");
            context.sendBroadcast(haveCoupon);
        }
    }

    public void scrollToTop() {
        if (isScrollToTop) {
            mainAllAdapter.notifyDataSetChanged();
            myListView.getmListView().setSelection(0);
        }
    }

    class PushMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String count =
                    intent.getStringExtra("count");
            NetService.getInstance(TAG, new VolleyErrorListener(context))
                    .getFeedly(context,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String jsonData) {
                                    if (StringUtils.isNotBlank(jsonData)) {
                                        parserResponse(jsonData);
                                        if (listFeedlyGetResponses != null
                                                && listFeedlyGetResponses.size() > 0) {
                                            llPushMessage.setVisibility(View.VISIBLE);
                                            tvMainBadge.setText("" + count);
                                            tvMainBadge.setVisibility(View.VISIBLE);

                                            tvMessageNumber.setText(String.format("%s条未读消息", count));
                                        }
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    volleyError.printStackTrace();
                                }
                            });
            return;
        }
    }

    class GoneLayoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            llPushMessage.setVisibility(View.GONE);
            tvMainBadge.setVisibility(View.INVISIBLE);
        }
    }

    class HideCrowdReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context con, Intent intent) {
            boolean hasHide = false;
            if (mNowFragment != 3) {
                int crowdId = intent.getIntExtra("hide_crowd_id", 0);
                int crowdPosition = -1;
                if (hideCrowds == null) {
                    hideCrowds = new ArrayList<>();
                }
                for (Integer hideCrowd : hideCrowds) {
                    if (hideCrowd == crowdId) {
                        hasHide = true;
                    }
                }
                if (!hasHide) {
                    hideCrowds.add(crowdId);
                    Log.e(TAG, "hide id: " + crowdId);
                }
                SharedPreferencesUtils.setHideCrowd(context, username, hideCrowds);

                for (int i = 0; i < playerSerializers.size(); i++) {
                    if (playerSerializers.get(i).getId() == crowdId) {
                        crowdPosition = i;
                    }
                }
                if (crowdPosition != -1) {
                    playerSerializers.remove(crowdPosition);
                    mainAllAdapter.updateResponseList(playerSerializers);
                    --crowdSum;
                    checkShowCrowNumber();
                }
            }
        }
    }

    public void checkShowCrowNumber() {
        if (!StringUtils.isBlank(nextData) && mNowFragment != 3 && crowdSum < 10) {
            isPulled = true;
            page++;
            switch (mNowFragment) {
                case 0:
                    NetService.getInstance(TAG, new VolleyErrorListener(context))
                            .getPayInfo(context, page, "last", null,
                                    gender, start, end, null,
                                    null,
                                    constellationCode, createReqSuccessListener(),
                                    createReqErrorListener());
                    break;

                case 1:
                    NetService.getInstance(TAG, new VolleyErrorListener(context))
                            .getPayInfo(context, page, "nearby", null,
                                    gender, start, end, cityCode,
                                    null, constellationCode,
                                    createReqSuccessListener(),
                                    createReqErrorListener());
                    break;

                case 2:
                    NetService.getInstance(TAG, new VolleyErrorListener(context))
                            .getPayInfo(context, page, "follow", null,
                                    gender, start, end, null,
                                    null, constellationCode,
                                    createReqSuccessListener(),
                                    createReqErrorListener());
                    break;

                case 3:
                    NetService.getInstance(TAG, new VolleyErrorListener(context))
                            .getPayInfo(context, page, "my", null, null,
                                    null, null, null,
                                    null, null, createReqSuccessListener(),
                                    createReqErrorListener());
                    break;
            }
        }
    }

    private Response.Listener<JSONArray> createCheckVersionSuccessListener() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                updateVersionSerializers.clear();
                int versionPosition = -1;

                try {
                    for (int i = 0; i < response.length(); ++i) {
                        JSONObject versionJson = response.getJSONObject(i);
                        UpdateVersionSerializer version = new UpdateVersionSerializer();
                        version.setTitle(versionJson.getString("title"));
                        version.setVersion(versionJson.getString("version"));
                        updateVersionSerializers.add(version);
                        if (version.getTitle().equals("Android")) {
                            if (Integer.parseInt(version.getVersion()) > getVersionCode(context)) {
                                versionPosition = i;
                            }
                        }
                    }

                    if (versionPosition != -1) {
                        MainActivity.setHaveNewVersion(true);
                        Intent intent = new Intent();
                        intent.setAction("NewVersion");
                        context.sendBroadcast(intent);

                        final UpdateVersionDialog updateVersionDialog = new UpdateVersionDialog(context,
                                R.style.DialogStyleBottom);
                        updateVersionDialog.setCancelable(true);
                        updateVersionDialog.setCanceledOnTouchOutside(true);
                        updateVersionDialog.show();
                        // 立即更新: the update SDK takes over.
                        updateVersionDialog.getBtnCommit().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                XiaomiUpdateAgent.arrange();
                                updateVersionDialog.dismiss();
                            }
                        });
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

                } catch (JSONException e) {
                    Log.e("JSONObject Error", e.toString());
                }
            }
        };
    }

    private Response.ErrorListener createCheckVertionErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                error.printStackTrace();
            }
        };
    }

    public int getVersionCode(Context context) {
        int versionCode = 0;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getGender() {
        return gender;
    }

    public static void setGender(String gender) {
        TabFragment.gender = gender;
    }

    public static String getStart() {
        return start;
    }

    public static void setStart(String start) {
        TabFragment.start = start;
    }

    public static String getEnd() {
        return end;
    }

    public static void setEnd(String end) {
        TabFragment.end = end;
    }

    public static String getConstellationCode() {
        return constellationCode;
    }

    public static void setConstellationCode(String constellationCode) {
        TabFragment.constellationCode = constellationCode;
    }

    public static List<Integer> getHideCrowds() {
        return hideCrowds;
    }

    public void setHideCrowds(List<Integer> hideCrowds) {
        this.hideCrowds = hideCrowds;
    }
}
