/*
 * Shows a paged list of the user's visitors, with pull-down refresh and pull-up load-more. init
 * sets up the title bar and list, shows a loading dialog and requests page 1. onRefresh and
 * onLoadMore post delayed tasks that set the isRefreshed or isPulled flag before requesting a
 * page. One success listener reads those flags to choose between appending a page, replacing all
 * pages, or building the adapter on the first load. Every response is kept in visitListResponses,
 * one entry per page, and handed to the adapter. Tapping a row opens PlayerInfoActivity with that
 * visitor's username and nickname.
 */
package com.caldatec.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.adapter.VisitListAdapter;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.entity.VisitListResponse;
import com.caldatec.android.entity.VisitListSerializer;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.view.TitleLayout;
import com.caldatec.android.view.xlistview.MyListView;

import java.util.LinkedList;
import java.util.List;

/**
 * 访客列表界面
 */
public class VisitListActivity extends BaseActivity implements MyListView.IXListViewListener {

    /**
     * Used both as the request tag passed to NetService and as the log tag.
     */
    private final String TAG = getClass().getSimpleName();

    private MyListView mListView;

    private Handler mHandler = new Handler();

    private VisitListAdapter mVisitListAdapter;

    private Activity context;

    private TitleLayout titleLayout;

    /**
     * One-based number of the last page requested. It is reset to 1 on create and on refresh, and
     * stepped back by the error listener after a failed load-more.
     */
    private int page = 1;

    /**
     * Set by the refresh task so the next success or error callback treats the response as a
     * refresh. Both listeners clear it.
     */
    private boolean isRefreshed;

    /**
     * Set by the load-more task so the next callback appends or rolls back a page. Both listeners
     * clear it.
     */
    private boolean isPulled;

    /**
     * Holds the number of pages, not items. It stays 0 until the first response arrives, so
     * load-more requests nothing before then.
     */
    private int totalSize;

    private String filter = "city";
    /**
     * Holds one response per loaded page, in page order. The adapter is always given this same
     * list.
     */
    private List<VisitListResponse> visitListResponses = new LinkedList<VisitListResponse>();

    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_visit_layout);
        context = this;
        page = 1;
        init();
    }

    public void init() {
        // 标题栏
        titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
        titleLayout.setTvLeft("返回");
        titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.setTvCenter(getString(R.string.my_visitor));
        // ListView
        mListView = (MyListView) findViewById(R.id.xListView);
        mListView.setPullLoadEnable(true, "查看更多");
        // The footer stays hidden until a response reports more than one page.
        mListView.getmFooterView().setVisibility(View.GONE);
        // 设置是否可以刷新
        mListView.setPullRefreshEnable(true);
        //设置是否显示动画
        mListView.setIsAnimation(true);
        // 注册监听器
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent != null) {
                    // The position is reduced by one before the lookup, so row 1 maps to adapter
                    // entry 0.
                    VisitListSerializer visitor = mVisitListAdapter.getOnePlayInfo((position - 1));
                    Intent intent = new Intent(VisitListActivity.this, PlayerInfoActivity.class);
                    String username = visitor.getUsername();
                    String nickname = visitor.getNickname();
                    intent.putExtra("username", username);
                    intent.putExtra("nickname", nickname);
                    startActivity(intent);
                }

            }
        });
        // The list is emptied so the first response starts a fresh list.
        visitListResponses.clear();
        // Both listeners dismiss this dialog, including for later refresh and load-more responses.
        loadingDialog = CommonDialog.startLoadingDialog(this.context);
        // Neither flag is set yet, so the response takes the initial-load branch.
        NetService.getInstance(TAG, new VolleyErrorListener(this.context)).getVisitListInfo(context, this.page, createReqSuccessListener(), createReqErrorListener());
    }

    /**
     * 下拉刷新，在主线程中运行。
     */
    @Override
    public void onRefresh() {

        // The refresh request is sent 2000 ms after the pull, on the main thread.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                page = 1;
                isRefreshed = true;
                // This undoes the end-of-data state set when the last page arrived, so load-more
                // works again after a refresh.
                mListView.setLoadDataComplete(false);
                //设置上拉加载值
                mListView.setPullLoadEnable(true, "查看更多");
                NetService.getInstance(TAG, new VolleyErrorListener(context)).getVisitListInfo(context, page, createReqSuccessListener(), createReqErrorListener());
            }
        }, 2000);
    }

    /**
     * 上拉加载，在主线程中运行。
     */
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Another page is only requested while pages remain; page is advanced before the
                // request is sent.
                if (page < totalSize) {
                    page = page + 1;
                    isPulled = true;
                    NetService.getInstance(TAG, new VolleyErrorListener(context)).getVisitListInfo(context, page, createReqSuccessListener(), createReqErrorListener());
                }

            }
        }, 2000);
    }

    /**
     * Stops both the refresh and the load-more indicators. The listeners call it once a request
     * settles.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    private Response.Listener<VisitListResponse> createReqSuccessListener() {
        return new Response.Listener<VisitListResponse>() {

            @Override
            public void onResponse(VisitListResponse response) {
                loadingDialog.dismiss();
                // Pages of 10, rounded up. A count of 25 gives 24/10+1 = 3, and a count of 10
                // gives 9/10+1 = 1. A count of 0 gives 1, because -1/10 truncates to 0 in Java.
                totalSize = (response.getCount() - 1) / 10 + 1;
                if (totalSize > 1) {
                    mListView.getmFooterView().setVisibility(View.VISIBLE);
                }
                if (isPulled) {
                    isPulled = false;
                    visitListResponses.add(response);
                    mVisitListAdapter.updateResponseList(visitListResponses);
                    onLoad();
                    // Once the last page is in, load-more is switched off with its end message
                    // until a refresh turns it back on.
                    if (page == totalSize) {
                        mListView.setLoadDataComplete(true);
                        //如果已经加载完毕，设置只显示头尾
                        mListView.setPullLoadEnable(false, "没有更多数据！");
                    }
                } else if (isRefreshed) {
                    isRefreshed = false;
                    // A refresh replaces every loaded page with the new page 1.
                    visitListResponses.clear();
                    visitListResponses.add(response);
                    // After a failed first load the adapter is created here, as the first load does.
                    if (mVisitListAdapter == null) {
                        mVisitListAdapter = new VisitListAdapter(context, visitListResponses);
                        mListView.setAdapter(mVisitListAdapter);
                    }
                    mVisitListAdapter.updateResponseList(visitListResponses);
                    onLoad();
                } else {
                    // Initial load: the adapter is created here (or by a refresh after this load
                    // failed), so load-more needs one of them to have arrived first.
                    if (page == 1) {
                        visitListResponses.clear();
                        visitListResponses.add(response);
                        mVisitListAdapter = new VisitListAdapter(context, visitListResponses);
                        mListView.setAdapter(mVisitListAdapter);
                        onLoad();
                    }
                }
            }
        };
    }


    private Response.ErrorListener createReqErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                // Ends the load as a response would; a failed page is asked for again next time.
                if (isPulled) {
                    isPulled = false;
                    page--;
                }
                // Clearing the flag after a failed refresh keeps the next response from being
                // treated as a refresh. page is left at 1.
                isRefreshed = false;
                onLoad();
                Log.e(TAG, error.getMessage(), error);
                error.printStackTrace();
            }
        };
    }
}
