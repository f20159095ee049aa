/*
 * Lists the blacklisted users in a pull-to-refresh list. onCreate wires the list, opens a loading
 * dialog and requests the blacklist from NetService. A pull waits two seconds and then sends the
 * same request again. The success listener rebuilds the shared list and a new adapter. Both
 * listeners call onLoad to stop the list's indicators, and tapping a row opens PlayerInfoActivity
 * for that user.
 */
package com.caldatec.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.adapter.BlackListAdapter;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.entity.BlackListSerializer;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.view.TitleLayout;
import com.caldatec.android.view.xlistview.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的黑名单列表
 */
public class MyBlackListActivity extends BaseActivity implements MyListView.IXListViewListener {

    /**
     * Used as the NetService instance tag and as the error log tag.
     */
    private final String TAG = this.getClass().getSimpleName();

    private Context context;
    // 用于展示黑名单的ListView
    private MyListView mListView;

    // 黑名单适配器
    private BlackListAdapter blackListAdapter;
    // 展示黑户明细列表
    private List<BlackListSerializer> mBlackListSerializer = new ArrayList<>();
    // Loading
    private LoadingDialog loadingDialog;

    // Title
    private TitleLayout titleLayout;

    // 用于延迟刷新的Handler
    private Handler mHandler = new Handler();
    // 是否刷新
    private boolean isRefreshed;

    /**
     * init runs before the request, so the list and its listener exist when the reply arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_setting_black_list_layout);
        context = this;
        init();
        // 加载框loading
        loadingDialog = CommonDialog.startLoadingDialog(context);
        NetService.getInstance(TAG, new VolleyErrorListener(context)).getBlackList(context, createReqSuccessListener(), createReqErrorListener());
    }

    /**
     * 初始化声明的内容
     */
    public void init() {
        titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
        titleLayout.setTvCenter(getResources().getString(R.string.my_setting_black_list));
        titleLayout.setTvLeft("返回");
        titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MyBlackListActivity.this.finish();
            }
        });

        mListView = (MyListView) findViewById(R.id.xListView);
        // Load-more is turned off, which is why onLoadMore can stay empty; only pull-to-refresh
        // triggers new requests.
        mListView.setPullLoadEnable(false, "");
        mListView.setPullRefreshEnable(true);
        mListView.setIsAnimation(true);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is shifted down by one before lookup, so tapping position 1 reads
                // adapter entry 0.
                if (parent != null) {
                    BlackListSerializer onePlayer = blackListAdapter.getOnePlayInfo(position - 1);
                    String username = onePlayer.getUsername();
                    Intent intent = new Intent(context, PlayerInfoActivity.class);
                    intent.putExtra("username", username);
                    // The flag is passed as the string "1", not as a boolean extra.
                    intent.putExtra("isBlackList", "1");
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * 下来刷新onRefresh
     */
    @Override
    public void onRefresh() {

        // The request goes out 2000 ms after the pull; whichever listener answers then ends the
        // refresh indicator through onLoad.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                isRefreshed = true;
                mListView.setLoadDataComplete(false);
                NetService.getInstance(TAG, new VolleyErrorListener(context)).getBlackList(context, createReqSuccessListener(),
                        createReqErrorListener());
            }
        }, 2000);
    }

    /**
     * 上拉加载onLoadMore
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * Stops both the refresh and load-more indicators. Both listeners call this.
     */
    private void onLoad() {
        // Called from both the success and error listeners, so the indicators stop whether the
        // request succeeds or fails.
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    /* 黑名单列表数据请求监听成功返回 */
    private Response.Listener<JSONArray> createReqSuccessListener() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // This is the dialog from onCreate, so replies to later refreshes call dismiss on
                // it as well.
                loadingDialog.dismiss();
                // The list is cleared before refilling. If an entry lacks a key, the JSONException
                // stops the loop, but the adapter below is still built from the entries parsed so
                // far.
                mBlackListSerializer.clear();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jobj = response.getJSONObject(i);
                        BlackListSerializer temp = new BlackListSerializer();
                        temp.setUsername(jobj.getString("username"));
                        temp.setNickname(jobj.getString("nickname"));
                        temp.setAvatar(jobj.getString("avatar"));
                        temp.setRemark(jobj.getString("remark"));
                        temp.setPinyin(jobj.getString("pinyin"));

                        mBlackListSerializer.add(temp);
                    }

                } catch (JSONException e) {
                    Log.e("JSONObject Error", e.toString());
                }

                // 设置黑名单数据适配器
                blackListAdapter = new BlackListAdapter((Activity) context, mBlackListSerializer);
                // Each reply builds a new adapter over the same list object; an empty response
                // array yields an empty list.
                mListView.setAdapter(blackListAdapter);
                onLoad();

            }
        };
    }

    /* 黑名单列表数据请求监听错误 */
    private Response.ErrorListener createReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                // The indicators stop before logging, so a failed refresh does not leave the list
                // spinning.
                onLoad();
                Log.e(TAG, error.getMessage(), error);
                error.printStackTrace();
            }
        };
    }

}
