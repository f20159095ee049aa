/*
 * Shows the user's coupons or red envelopes in one pull-to-refresh list, and two tab labels switch
 * between them. Every load (first load, refresh, tab switch or load-more) calls getCouponRequest
 * or getRedCouponRequest with the shared page field. The response listener then uses the isPulled
 * and isRefreshed flags to decide whether to append, replace or build a new adapter. The
 * couponChecked/redEnvelopChecked pair chooses which request and adapter the item click, refresh
 * and load-more paths use. Refresh and load-more wait 2000 ms on mHandler before sending, and
 * totalSize, recomputed from each response's count, bounds how far load-more can page.
 */
package com.caldatec.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.adapter.CouponListAdapter;
import com.caldatec.android.adapter.RedEnvelopListAdapter;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.entity.CouponListResponse;
import com.caldatec.android.entity.CouponSerializer;
import com.caldatec.android.entity.MyHongbaoResponse;
import com.caldatec.android.entity.MyHongbaoSerializer;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.view.TitleLayout;
import com.caldatec.android.view.xlistview.MyListView;

/**
 * Serves as the click listener for both tab labels and as the list's refresh and load-more
 * listener.
 */
public class MyCouponListActivity extends BaseActivity implements View.OnClickListener, MyListView.IXListViewListener{

    private Activity context;

    private MyListView mListView;
    /**
     * Created in the constructor, so it posts to the Looper of the thread that builds the
     * activity; the delayed refresh and load-more runnables run there.
     */
    private Handler mHandler;
    private TitleLayout titleLayout;
    private CouponListAdapter couponAdapter;
    private RedEnvelopListAdapter redEnvelopListAdapter;
    private TextView tvCoupon;
    private TextView tvRedEnvelop;
    private final String TAG = MyCouponListActivity.class.getSimpleName();
    private LoadingDialog loadingDialog;
    /**
     * Holds the results shown so far; load-more appends each new page to its results list, while a
     * refresh or first load replaces it.
     */
    private CouponListResponse couponListResponse;
    private MyHongbaoResponse redEnvelopResponse;

    /**
     * Only one of these two flags is true at a time; couponChecked starts true so the first load
     * fetches coupons.
     */
    private boolean couponChecked = true;
    private boolean redEnvelopChecked;
    /**
     * 1-based page number sent with each request; load-more raises it before the request and
     * onLoadFailed lowers it again if that request fails.
     */
    private int page = 1;
    /**
     * Page count derived from the last response at ten items per page; load-more stops once page
     * reaches it.
     */
    private int totalSize;
    /**
     * These flags decide how the next response is applied. With both false, or with no adapter yet,
     * the response is treated as a first load, which builds a new adapter and dismisses the loading
     * dialog.
     */
    private boolean isRefreshed;
    private boolean isPulled;

    public MyCouponListActivity() {
        mHandler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.my_conpon_list_layout);
        init();
    }

    //初始化布局
    public void init() {
        titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
        titleLayout.setTvCenter(getResources().getString(R.string.my_coupon_redenvelop));

        titleLayout.setTvLeft("返回");
        titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//结束当前Activity
            }
        });

        tvCoupon = (TextView) findViewById(R.id.tv_coupon);
        tvRedEnvelop = (TextView) findViewById(R.id.tv_red_envelop);
        tvCoupon.setOnClickListener(this);
        tvRedEnvelop.setOnClickListener(this);

        mListView = (MyListView) findViewById(R.id.xListView);
        mListView.setPullLoadEnable(false,"");//刷新的时候不显示加载更多
        mListView.setPullRefreshEnable(true);//开启下拉刷新
        mListView.setIsAnimation(true);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // onClick always sets the two flags as a pair, so exactly one branch opens a
                // detail screen for the active tab.
                if(couponChecked  && !redEnvelopChecked){
                    // The list position is one ahead of the adapter's data index, so position - 1
                    // picks the tapped entry.
                    CouponSerializer coupon = couponAdapter.getOnePlayInfo(position - 1);
                    String couponId = String.valueOf(coupon.getId());
                    //开启优惠券详情页面
                    Intent intent = new Intent(context, MyCouponDetailActivity.class);
                    intent.putExtra("couponId", couponId);
                    startActivity(intent);
                }else if(redEnvelopChecked && !couponChecked){
                    MyHongbaoSerializer hongbao = redEnvelopListAdapter.getOnePlayInfo(position - 1);
                    String hongbaoId = String.valueOf(hongbao.getId());
                    Intent intent = new Intent(context, MyRedEnvelopDetailActivity.class);
                    // MyRedEnvelopDetailActivity reads this same "hongbapId" key and parses it
                    // back to an int.
                    intent.putExtra("hongbapId", hongbaoId);
                    startActivity(intent);
                }

            }
        });

        // The response listener's first-load branch dismisses this dialog, and onLoadFailed
        // dismisses it if the request fails.
        loadingDialog = CommonDialog.startLoadingDialog(context);
        getCouponRequest();

    }

    /**
     * 实现的下拉刷新方法
     */
    @Override
    public void onRefresh() {
        // After a 2000 ms wait, page goes back to 1 and isRefreshed is set, so the response
        // replaces the held list instead of appending to it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //重置page
                page = 1;
                //设置刷新标识位
                isRefreshed = true;
                //下拉时不显示加载完全
                mListView.setLoadDataComplete(false);

                if(couponChecked && !redEnvelopChecked){
                    getCouponRequest();
                }else if(redEnvelopChecked && !couponChecked){
                    getRedCouponRequest();
                }

            }
        }, 2000);
    }

    /**
     * 实现的上拉加载更多方法
     */
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Example: with totalSize 3 and page 2, page becomes 3 and the third page is
                // requested; with page already 3 the else branch only stops the footer and marks
                // the data complete.
                if (page < totalSize) {
                    //page递增
                    page++;
                    //设置上拉标识位
                    isPulled = true;
                    if(couponChecked && !redEnvelopChecked){
                        getCouponRequest();
                    }else if(redEnvelopChecked && !couponChecked){
                        getRedCouponRequest();
                    }
                } else {
                    onLoad();
                    if (page == totalSize) {
                        mListView.setLoadDataComplete(true);
                        mListView.setPullLoadEnable(false, "没有更多数据！");
                    }
                }
            }
        }, 2000);
    }

    /**
     * 停止刷新和加载更多
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    /**
     * 加载失败：关闭对话框，停止加载，上拉的页码退回
     */
    private void onLoadFailed() {
        // Both error listeners call this; dismissing the dialog ends the wait after a failed first
        // load or tab switch.
        loadingDialog.dismiss();
        onLoad();
        // Only a failed load-more has raised page, so only then is it moved back, e.g. from 3 to
        // 2, and the next pull asks for the same page again.
        if (isPulled) {
            isPulled = false;
            page--;
        }
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        // A tab switch clears page, both flags and the list with the new tab's adapter, so the
        // response takes the first-load branch and builds the adapter. The footer stays hidden until
        // a response reports more than one page.
        switch(v.getId()){
            case R.id.tv_red_envelop:
                couponChecked = false;
                redEnvelopChecked = true;
                //恢复page为1
                page = 1;
                //设置选中背景
                setCheckedColor(tvRedEnvelop, tvCoupon);
                //恢复刷新、上拉状态
                isRefreshed = false;
                isPulled = false;
                //隐藏脚标
                mListView.getmFooterView().setVisibility(View.GONE);
                //清空列表，待红包信息到达
                redEnvelopListAdapter = null;
                mListView.setAdapter(null);
                //开启等待对话框
                loadingDialog = CommonDialog.startLoadingDialog(context);
                //获取红包信息
                getRedCouponRequest();
                break;
            case R.id.tv_coupon:
                couponChecked = true;
                redEnvelopChecked = false;
                //恢复page为1
                page = 1;
                //设置选中背景
                setCheckedColor(tvCoupon, tvRedEnvelop);
                //恢复刷新、上拉状态
                isRefreshed = false;
                isPulled = false;
                //隐藏脚标
                mListView.getmFooterView().setVisibility(View.GONE);
                //清空列表，待优惠券信息到达
                couponAdapter = null;
                mListView.setAdapter(null);
                //开启等待对话框
                loadingDialog = CommonDialog.startLoadingDialog(context);
                //恢复调取优惠券信息的接口
                getCouponRequest();
                break;
        }
    }

    /**
     * 获取我所拥有的优惠券
     */
    private void getCouponRequest() {
        //拉取我所拥有的优惠券
        NetService.getInstance(TAG, new VolleyErrorListener(context)).getCouponList(context, page, new Response.Listener<CouponListResponse>(){
            @Override
            public void onResponse(CouponListResponse response) {
                //计算总页数，每页10条
                totalSize = (response.getCount() - 1) / 10 + 1;
                // With a single page the footer keeps the state init or onClick left it in, so
                // load-more is offered only when a second page exists.
                if (totalSize > 1){
                    //显示加载更多时的脚标
                    mListView.getmFooterView().setVisibility(View.VISIBLE);
                    mListView.setPullLoadEnable(true, "查看更多");
                }
                //如果是上拉、刷新，更新服务器返回的数据
                if(isPulled){
                    isPulled = false;
                    // Appends the new page to the results held from earlier pages.
                    couponListResponse.getResults().addAll(response.getResults());
                    couponAdapter.updateResponseList(couponListResponse);
                    onLoad();
                    // On the last page, e.g. page 3 of 3, further load-more is switched off and
                    // the no-more-data text is shown.
                    if (page == totalSize) {
                        mListView.setLoadDataComplete(true);
                        mListView.setPullLoadEnable(false, "没有更多数据！");
                    }
                }else if(isRefreshed && couponAdapter != null){
                    isRefreshed = false;
                    couponListResponse = response;
                    couponAdapter.updateResponseList(couponListResponse);
                    onLoad();
                } else{//初始化界面
                    // Of the success branches only this one dismisses the dialog from init or
                    // onClick and creates the adapter that the other branches update; a refresh
                    // before any adapter comes here too.
                    loadingDialog.dismiss();
                    couponListResponse = response;
                    couponAdapter = new CouponListAdapter(context, couponListResponse);
                    mListView.setAdapter(couponAdapter);
                    onLoad();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onLoadFailed();
                // Logs the error and, when the server sent a response, also logs its body decoded
                // with the platform default charset.
                Log.e(context.getClass().getSimpleName(), error.getMessage(), error);
                if (error.networkResponse != null) {
                    byte[] htmlBodyBytes = error.networkResponse.data;
                    Log.e(context.getClass().getSimpleName(), new String(htmlBodyBytes), error);
                }

            }
        });
    }

    /**
     * 获取我所拥有的红包
     */
    private void getRedCouponRequest(){
        // Follows the same steps as getCouponRequest, but sends the page as a string and keeps
        // results in redEnvelopResponse and redEnvelopListAdapter.
        NetService.getInstance(TAG, new VolleyErrorListener(context)).getMyAllRedEnvelop(context, String.valueOf(page), new Response.Listener<MyHongbaoResponse>() {
            @Override
            public void onResponse(MyHongbaoResponse response) {
                //计算总页数，每页10条
                totalSize = (response.getCount() - 1) / 10 + 1;
                if (totalSize > 1){
                    //显示加载更多时的脚标
                    mListView.getmFooterView().setVisibility(View.VISIBLE);
                    mListView.setPullLoadEnable(true, "查看更多");
                }

                //如果是上拉、刷新，更新服务器返回的数据
                if(isPulled){
                    isPulled = false;
                    redEnvelopResponse.getResults().addAll(response.getResults());
                    redEnvelopListAdapter.updateResponseList(redEnvelopResponse);
                    onLoad();
                    if (page == totalSize) {
                        mListView.setLoadDataComplete(true);
                        mListView.setPullLoadEnable(false, "没有更多数据！");
                    }
                }else if(isRefreshed && redEnvelopListAdapter != null){
                    isRefreshed = false;
                    redEnvelopResponse = response;
                    redEnvelopListAdapter.updateResponseList(redEnvelopResponse);
                    onLoad();
                } else{//初始化界面
                    // As on the coupon side, this is the only success branch that dismisses the
                    // dialog and creates the adapter the other branches update.
                    loadingDialog.dismiss();
                    redEnvelopResponse = response;
                    redEnvelopListAdapter = new RedEnvelopListAdapter(context, redEnvelopResponse);
                    mListView.setAdapter(redEnvelopListAdapter);
                    onLoad();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onLoadFailed();
                Log.e(context.getClass().getSimpleName(), error.getMessage(), error);
                if (error.networkResponse != null) {
                    byte[] htmlBodyBytes = error.networkResponse.data;
                    Log.e(context.getClass().getSimpleName(), new String(htmlBodyBytes), error);
                }
            }
        });

    }

    /**
     * 设置选中时的背景和颜色
     * @param centerView 选中的标签
     * @param noCenterView 未选中的标签
     */
    private void setCheckedColor(TextView centerView, TextView noCenterView){
        centerView.setBackgroundColor(getResources().getColor(R.color.background));
        centerView.setTextColor(getResources().getColor(R.color.white));
        //设置未选中的灰色背景
        noCenterView.setBackgroundColor(getResources().getColor(R.color.gray_background));
        noCenterView.setTextColor(getResources().getColor(R.color.black));
    }
}
