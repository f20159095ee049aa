/*
 * Shows the user's bills as a paged list, with pull-to-refresh and load-more. init builds the
 * title bar and list view, then asks NetService for page 1. onRefresh and onLoadMore each post a
 * delayed request for page count. Every request shares one success listener and one error
 * listener, which read the isRefreshed and isPulled flags to decide whether a response replaces
 * the list or is appended to it. Tapping a row opens BillDetailActivity with that bill's id.
 */
package com.caldatec.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.adapter.BillListAdapter;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.entity.BillListResponse;
import com.caldatec.android.entity.BillListSerializer;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.view.TitleLayout;
import com.caldatec.android.view.xlistview.MyListView;

import java.util.LinkedList;
import java.util.List;

public class BillListActivity extends BaseActivity implements MyListView.IXListViewListener {

    private final String TAG = getClass().getSimpleName();

    /**
     * 控件: 顶部标题栏
     */
    private TitleLayout titleLayout;
    private MyListView mListView;
    private BillListAdapter mBillListAdapter;
    /**
     * Set before a refresh request, so the next response replaces the list instead of extending
     * it.
     */
    private boolean isRefreshed;
    /**
     * Set before a load-more request; the success listener checks it before isRefreshed, so an
     * append wins if both are set.
     */
    private boolean isPulled;
    /**
     * Number of pages, derived from the response's total at ten bills per page; it is zero until
     * the first response arrives.
     */
    private int totalSize;
    /**
     * Each element holds one page response, not one bill; the adapter is handed the whole list.
     */
    private List<BillListResponse> billListResponses = new LinkedList<>();
    /**
     * Current page number, starting at 1; it is reset by refresh and raised by load-more.
     */
    private int count = 1;
    private Handler mHandler;
    private Activity context;
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill_list_layout);

        mHandler = new Handler();
        context = this;
        init();
    }

    private void init() {
        titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
        titleLayout.setTvLeft("返回");
        titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.setTvCenter(getString(R.string.my_order));

        mListView = (MyListView) findViewById(R.id.xListView);
        //启用上拉加载，显示“查看更多”
        mListView.setPullLoadEnable(true, "查看更多");
        // The footer stays hidden until a response reports more than one page.
        mListView.getmFooterView().setVisibility(View.GONE);
        //启用下拉刷新
        mListView.setPullRefreshEnable(true);
        //显示动画效果
        mListView.setIsAnimation(true);
        //绑定拉动时实现的接口
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent != null) {
                    // The offset of one maps the list row position to the adapter entry, so row 1
                    // reads entry 0.
                    BillListSerializer bill = mBillListAdapter.getOnePlayInfo(position - 1);
                    String billId = String.valueOf(bill.getId());

                    Intent intent = new Intent(BillListActivity.this, BillDetailActivity.class);
                    intent.putExtra("billId", billId);
                    startActivity(intent);
                }
            }
        });

        /**
         * Get data from net.
         */
        isRefreshed = true;
        // Clearing first means the first response starts from an empty list.
        billListResponses.clear();
        loadingDialog = CommonDialog.startLoadingDialog(this.context);
        NetService.getInstance(TAG, new VolleyErrorListener(context)).getBillList(context, count, createReqSuccessListener(), createReqErrorListener());
    }


    /**
     * 实现拉动时刷新接口方法, refresh data
     */
    @Override
    public void onRefresh() {
        // The request starts 2000 ms later, on the thread whose Handler was created in onCreate.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Going back to page 1 makes the success listener take its branch that builds a
                // new adapter.
                count = 1;
                isRefreshed = true;
                // The list is told loading is not finished, so load-more works again after "no
                // more data" was shown.
                mListView.setLoadDataComplete(false);
                //重新设置为显示“查看更多”
                mListView.setPullLoadEnable(true, "查看更多");
                NetService.getInstance(TAG, new VolleyErrorListener(context)).getBillList(context, count, createReqSuccessListener(), createReqErrorListener());
            }
        }, 2000);
    }

    /**
     * 实现上拉加载接口方法, load more data
     */
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops requests past the last page; with totalSize still zero, nothing is loaded.
                if (count < totalSize) {
                    /* load more data*/
                    count++;
                    isPulled = true;
                    NetService.getInstance(TAG, new VolleyErrorListener(context)).getBillList(context, count, createReqSuccessListener(), createReqErrorListener());
                }
            }
        }, 2000);
    }

    /**
     * 停止刷新数据
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    private Response.Listener<BillListResponse> createReqSuccessListener() {
        return new Response.Listener<BillListResponse>() {
            @Override
            public void onResponse(BillListResponse response) {
                loadingDialog.dismiss();
                // Rounds up to whole pages: a total of 25 gives 24 / 10 + 1 = 3, a total of 10
                // gives 1, and a total of 0 gives -1 / 10 + 1 = 1, because Java integer division
                // truncates toward zero.
                totalSize = (response.getCount() - 1) / 10 + 1;
                if (totalSize > 1) {
                    mListView.getmFooterView().setVisibility(View.VISIBLE);
                }

                if (isPulled) {
                    isPulled = false;
                    // Appending to an adapter only works once a refresh response has created
                    // mBillListAdapter.
                    billListResponses.add(response);
                    mBillListAdapter.updateResponseList(billListResponses);
                    onLoad();
                    // On the last page the footer switches to the "no more data" text and
                    // load-more is turned off.
                    if (count == totalSize) {
                        mListView.setLoadDataComplete(true);
                        //设置显示“没有更多数据！”
                        mListView.setPullLoadEnable(false, "没有更多数据！");
                    }
                } else if (isRefreshed) {
                    isRefreshed = false;
                    // Page 1 gets a fresh adapter; any other page replaces the list's contents
                    // inside the existing adapter.
                    if (count == 1) {
                        billListResponses.clear();
                        billListResponses.add(response);
                        mBillListAdapter = new BillListAdapter(BillListActivity.this, billListResponses);
                        mListView.setAdapter(mBillListAdapter);
                    } else {
                        billListResponses.clear();
                        billListResponses.add(response);
                        mBillListAdapter.updateResponseList(billListResponses);
                    }
                    onLoad();
                }
            }
        };
    }

    private Response.ErrorListener createReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                // A failed page is asked for again by the next load-more.
                if (isPulled) {
                    isPulled = false;
                    count--;
                }
                // Both indicators are stopped whichever request failed, so the list does not stay
                // in its loading state.
                onLoad();
                error.printStackTrace();
            }
        };
    }

}
