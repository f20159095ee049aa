/*
 * Shows a paged list of red-envelope entries fetched through NetService, starting with page 1 in
 * onCreate behind a loading dialog. Pull-to-refresh and load-more callbacks from MyListView each
 * wait two seconds, then request page 1 or the next page. The flags isRefreshed and isPulled tell
 * the single success listener whether to replace the list, append to it, or build the adapter for
 * the first time. The error listener stops the list's loading indicators and steps back the page
 * number of a failed load-more, and tapping a row opens that entry's shop details and closes this
 * screen.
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
import com.caldatec.android.adapter.BonusShopListAdapter;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.entity.RedEnvelopeInfoSerializer;
import com.caldatec.android.entity.RedEnvelopeListResponse;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.view.TitleLayout;
import com.caldatec.android.view.xlistview.MyListView;

import java.util.ArrayList;
import java.util.List;

public class BonusShopListActivity extends BaseActivity implements MyListView.IXListViewListener {

    private final String TAG = this.getClass().getSimpleName();
    private LoadingDialog loadingDialog;
    private MyListView mListView;
    private TitleLayout titleLayout;

    private Activity context;
    /**
     * Backing list handed to the adapter; it is cleared and refilled on the first load and on
     * refresh, and appended to on load-more.
     */
    private List<RedEnvelopeInfoSerializer> redEnvelopeInfoSerializers = new ArrayList<>();
    private Handler mHandler = new Handler();
    private int count;// 当前页码
    private BonusShopListAdapter bonusShopListAdapter;
    /**
     * Set just before a refresh request so the success listener reuses the existing adapter
     * instead of creating one; cleared on success.
     */
    private boolean isRefreshed;
    /**
     * Set just before a load-more request so the next success appends its results, or the next
     * error steps count back.
     */
    private boolean isPulled;//更多数据
    /**
     * Number of pages, not items, taken from the latest response; it is 0 until the first response
     * arrives, so a load-more before then only stops the footer.
     */
    private int totalSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonus_shop_list_layout);
        context=this;
        count = 1;
        init();

        redEnvelopeInfoSerializers.clear();
        loadingDialog = CommonDialog.startLoadingDialog(context);
        // Neither flag is set yet, so the success listener takes its first-load branch and creates
        // the adapter.
        NetService.getInstance(TAG, new VolleyErrorListener(context)).getRedEnvelopList(context, count, createReqSuccessListener(), createReqErrorListener());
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
        titleLayout.setTvCenter(context.getString(R.string.rob_another_shop));
        mListView=(MyListView)findViewById(R.id.xListView);

        mListView.setPullLoadEnable(true,"查看更多");
        // Kept hidden until the first successful response makes it visible.
        mListView.setVisibility(View.GONE);
        mListView.setPullRefreshEnable(true);
        mListView.setIsAnimation(true);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent != null) {
                    // The position is shifted down by one before the adapter lookup, so tapped row
                    // 1 maps to entry 0; the list stays hidden until the first success creates the
                    // adapter.
                    RedEnvelopeInfoSerializer redEnvelope = bonusShopListAdapter.getOnePlayInfo(position - 1);
                    Intent intent = new Intent(BonusShopListActivity.this,ShopDetailsActivity.class);
                    intent.putExtra("shop_id", redEnvelope.getShop().getId());
                    startActivity(intent);
                    // Finishing here means going back from the details screen does not return to
                    // this list.
                    finish();

                }
            }
        });
    }

    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Back to page 1, and load-more is re-enabled in case the last page had switched
                // it off.
                BonusShopListActivity.this.count = 1;
                isRefreshed = true;
                mListView.setLoadDataComplete(false);
                mListView.setPullLoadEnable(true, "查看更多");
                NetService.getInstance(BonusShopListActivity.this.TAG, new VolleyErrorListener(context)).getRedEnvelopList(context, count, createReqSuccessListener(), createReqErrorListener());
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: 25 items give totalSize 3, so from page 1 two load-mores fetch pages 2
                // and 3, and a third only stops the footer.
                if (count < totalSize){
                    // Incremented before the request; the error listener decrements it if this
                    // load fails.
                    BonusShopListActivity.this.count++;
                    isPulled = true;
                    NetService.getInstance(BonusShopListActivity.this.TAG, new VolleyErrorListener(context)).getRedEnvelopList(context, count, createReqSuccessListener(), createReqErrorListener());
                } else {
                    // 没有下一页：停止加载
                    onLoad();
                }
            }
        }, 2000);
    }

    /**
     * Ends both the refresh and the load-more animations; called after every response, after every
     * error, and when there is no next page.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();

    }

    private Response.Listener<RedEnvelopeListResponse> createReqSuccessListener() {
        return new Response.Listener<RedEnvelopeListResponse>() {
            @Override
            public void onResponse(RedEnvelopeListResponse response) {
                loadingDialog.dismiss();
                mListView.setVisibility(View.VISIBLE);
                // 每页10条，计算总页数
                totalSize = (response.getCount()-1)/10+1;
                if (totalSize > 1){
                    // The footer is shown only when there is more than one page.
                    mListView.getmFooterView().setVisibility(View.VISIBLE);
                }
                if (isPulled) {
                    isPulled = false;
                    redEnvelopeInfoSerializers.addAll(response.getResults());
                    bonusShopListAdapter.updateResponseList(redEnvelopeInfoSerializers);
                    onLoad();
                    // On the last page the list is marked complete and load-more is disabled with
                    // a no-more-data label; onRefresh switches it back on.
                    if (count == totalSize){
                        mListView.setLoadDataComplete(true);
                        mListView.setPullLoadEnable(false, "没有更多数据！");
                    }
                } else {
                    // A refresh reuses the existing adapter and only swaps its data.
                    if (isRefreshed) {
                        isRefreshed = false;
                        redEnvelopeInfoSerializers.clear();
                        redEnvelopeInfoSerializers.addAll(response.getResults());
                        bonusShopListAdapter.updateResponseList(redEnvelopeInfoSerializers);
                        onLoad();
                    } else {
                        // First load: fill the list, then create the adapter and attach it.
                        redEnvelopeInfoSerializers.clear();
                        redEnvelopeInfoSerializers.addAll(response.getResults());
                        bonusShopListAdapter = new BonusShopListAdapter(context, redEnvelopeInfoSerializers);
                        mListView.setAdapter(bonusShopListAdapter);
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
                // 加载失败：停止加载，上拉的页码退回
                onLoad();
                // Only a load-more advanced count, so only that case undoes it; a failed first
                // load or refresh keeps its page number.
                if (isPulled) {
                    isPulled = false;
                    count--;
                }
                Log.e(TAG, error.getMessage(), error);
                error.printStackTrace();
            }
        };
    }
}
