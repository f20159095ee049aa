/*
 * Shows the detail of one group payment, identified by the int extra "ID" (0 if absent), in a
 * pull-to-refresh list whose only row is the latest PlayerSerializer. The same detail request runs
 * on creation, on pull refresh after a 2000 ms delay, and when the "help_pay_success" broadcast
 * arrives. Every answer goes through the success or error listener, which swap the data in and
 * stop the list indicators. A "sent_message" broadcast only rebinds the current adapter. Both
 * receivers are registered in onCreate and unregistered in onDestroy.
 */
package com.caldatec.android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.adapter.PayDetailAdapter;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.dialog.PayDetailShareDialog;
import com.caldatec.android.entity.PlayerSerializer;
import com.caldatec.android.entity.UserSerializer;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.StringUtils;
import com.caldatec.android.view.TitleLayout;
import com.caldatec.android.view.xlistview.MyListView;

import java.util.LinkedList;
import java.util.List;

/**
 * Filename: PayDetailActivity.java<br>
 * Description: 凑份列表详情<br>
 **/
public class PayDetailActivity extends BaseActivity implements
        MyListView.IXListViewListener {
	

    private final String TAG = getClass().getSimpleName();
    /**
     * Backing list shared with the adapter. Each success clears it and adds the one response, so
     * it holds zero or one item, and the share icon reads item 0.
     */
    private List<PlayerSerializer> playerSer = new LinkedList<PlayerSerializer>();
    private PayDetailAdapter payDetailAdapter;
    private Handler mHandler;
    /**
     * When true, the next successful response updates the existing adapter, once one was built,
     * instead of building a new one. Pull refresh and the help-pay broadcast set it, and a success
     * that updates the adapter or a failure clears it.
     */
    private boolean isRefreshed;
    private TitleLayout titleLayout;
    private LoadingDialog loadingDialog;
    private int playDetailId;
    private MyListView mListView;
    private MessageReceiver receiver;
    private HelpPaySuccessReceiver helpPaySuccessReceiver;
    Activity context;
    
    View view;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_detail_layout);
        context = this;

        mHandler = new Handler();
        init();
        // Read after init but before the first request. The listeners set in init and the
        // receivers read this field later, when they run.
        playDetailId = this.getIntent().getIntExtra("ID", 0);

        IntentFilter filter = new IntentFilter();
        filter.addAction("sent_message");
        receiver = new MessageReceiver();
        this.registerReceiver(receiver, filter);
        //帮支付成功后刷新页面
        IntentFilter helpPayFilter = new IntentFilter();
        helpPayFilter.addAction("help_pay_success");
        helpPaySuccessReceiver = new HelpPaySuccessReceiver();
        context.registerReceiver(helpPaySuccessReceiver,helpPayFilter);
        //网络请求详情
        loadingDialog = CommonDialog.startLoadingDialog(PayDetailActivity.this);
        NetService.getInstance(TAG,
                new VolleyErrorListener(context)).getPayDetail(context,
                playDetailId, createReqSuccessListener(),
                createReqErrorListener());
    }

    public void init() {
        titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
        titleLayout.setTvLeft("返回");
        titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //设置右边图片资源
        titleLayout.setIvRight(R.drawable.item_icon_share);
        titleLayout.getIvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到该分享界面
                // Before the first success there is nothing to share.
                if (playerSer.isEmpty()) {
                    return;
                }
                Intent intent = new Intent(context,
                        PayDetailShareDialog.class);
                // Share passes the organizer nickname, the crowd id and an avatar thumbnail path
                // of size 120, all taken from the single loaded item.
                intent.putExtra("nickname", playerSer.get(0)
                        .getOrganizer().getNickname());
                intent.putExtra("crowd", playerSer.get(0).getId());
                intent.putExtra("avatar_uri", StringUtils.getThumbPath(
                        context, playerSer.get(0)
                                .getOrganizer().getUserinfo().getAvatar(),
                        120));

                startActivity(intent);
            }
        });

        //下拉刷新
        mListView = (MyListView) findViewById(R.id.xListView);
        // Load-more is turned off and onLoadMore is empty; only pull refresh is enabled.
        mListView.setPullLoadEnable(false, "");
        mListView.setPullRefreshEnable(true);
        mListView.setIsAnimation(true);
        mListView.setXListViewListener(this);
    }

    @Override
    public void onRefresh() {
        // The reload starts 2000 ms after the pull; the header stays in refresh state until onLoad
        // runs on its answer.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Set inside the delayed task, just before the request, so this request's answer
                // updates the adapter in place when one exists.
                isRefreshed = true;
                mListView.setLoadDataComplete(false);
                NetService.getInstance(TAG,
                        new VolleyErrorListener(context)).getPayDetail(context,
                        playDetailId, createReqSuccessListener(),
                        createReqErrorListener());
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Ends both the refresh and load-more indicators; it is called after each response.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    /**
     * 请求详情成功 
     */
    private Response.Listener<PlayerSerializer> createReqSuccessListener() {
        return new Response.Listener<PlayerSerializer>() {
            public void onResponse(PlayerSerializer response) {
                loadingDialog.dismiss();
                UserSerializer userSerializer = response.getOrganizer();
                playerSer.clear();
                // Example: the first load has isRefreshed false and builds an adapter. A later
                // pull sets it true, so its answer takes this branch and calls updateResponseList.
                // If no adapter exists yet, the else branch builds one and isRefreshed is left as
                // it was.
                if (isRefreshed && payDetailAdapter != null) {
                    isRefreshed = false;
                    playerSer.add(response);
                    payDetailAdapter.updateResponseList(playerSer);
                } else {
                    playerSer.add(response);
                    payDetailAdapter = new PayDetailAdapter(context, playerSer);
                    mListView.setAdapter(payDetailAdapter);
                }
                //设置标题
                titleLayout.setTvCenter(userSerializer.getNickname());
                onLoad();
            }
        };
    }

    /**
     * 请求详情失败
     */
    private Response.ErrorListener createReqErrorListener() {
        return new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                // After this, the next success with the flag unset builds and sets a new adapter
                // even if one already exists.
                isRefreshed = false;
                onLoad();
                Log.e(context.getClass().getSimpleName(),
                        error.getMessage(), error);
                error.printStackTrace();
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers were registered in onCreate, and each is unregistered once here.
        unregisterReceiver(receiver);
        unregisterReceiver(helpPaySuccessReceiver);
    }

    /**
     * 发送消息的广播接收器
     */
    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(payDetailAdapter != null) {
            	
            	 // Binding the row again loads the first comment page into it.
            	 payDetailAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     *帮支付成功后刷新该界面
     */
    class HelpPaySuccessReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            //刷新该界面
            isRefreshed = true;
            // Unlike onRefresh, this reload starts at once, without the 2000 ms delay or
            // setLoadDataComplete. Here context is the onReceive parameter, which shadows the
            // Activity field, so the request and its error listener get the Context passed to the
            // receiver.
            NetService.getInstance(TAG,
                    new VolleyErrorListener(context)).getPayDetail(context,
                    playDetailId, createReqSuccessListener(),
                    createReqErrorListener());
        }
    }
}
