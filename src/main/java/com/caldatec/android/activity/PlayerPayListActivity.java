/*
 * Lists a user's pay entries in pages from getCrowdInfo, with a start tab and a join tab on the
 * user's own list. All of the paging state lives in fields that the request callbacks share: page,
 * totalSize, the list of entries, and the isPulled and isRefreshed flags. Each action sets a flag
 * before it sends its request. The success listener then picks its branch from that flag: it
 * appends for load-more, replaces for a refresh or tab switch, and builds the adapter on the first
 * load. The error listener undoes a failed page step and clears the flags.
 */
package com.caldatec.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.adapter.MainAllAdapter;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.entity.PlayInfoResponse;
import com.caldatec.android.entity.PlayerSerializer;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.SharedPreferencesUtils;
import com.caldatec.android.utils.StringUtils;
import com.caldatec.android.view.TitleLayout;
import com.caldatec.android.view.xlistview.MyListView;

import java.util.LinkedList;
import java.util.List;

public class PlayerPayListActivity extends BaseActivity implements MyListView.IXListViewListener {
	private TitleLayout titleLayout;
	private MyListView mListView;

	private MainAllAdapter mainAllAdapter;

	/**
	 * Set before a refresh or tab switch request, so the next response replaces the list instead
	 * of appending to it.
	 */
	private boolean isRefreshed;
	/**
	 * Set before a load-more request, so the next response is appended; it is cleared by either
	 * listener.
	 */
	private boolean isPulled;
	private RelativeLayout rlMyCrowdRelated;
	private Button btnMyStart;
	private Button btnMyJoin;
	private String userName;

	private final String TAG = getClass().getSimpleName();
	private Activity mContext;
	private List<PlayerSerializer> playInfoResponses = new LinkedList<PlayerSerializer>();

	/**
	 * The page currently loaded, counted from 1. totalSize is the page count from the last
	 * response.
	 */
	private int page = 1;
	private int totalSize;
	private Handler mHandler = new Handler();
	private String myName;

	/**
	 * Either "start" or "join", the tab whose data is shown; onLoadMore pages through this tab.
	 */
	private String mRelated;
	private boolean isMe = false;

	private LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_pay_list_layout);
		mContext = this;
		init();
		userName = getIntent().getStringExtra("username");
		myName = (String) SharedPreferencesUtils.getParam(mContext, "username", "");
		mRelated = "start";
		// The passed username, which may be missing, is compared with the one stored in preferences.
		if (myName.equals(userName)) {
			isMe = true;
		}
		if (isMe == true) {
			rlMyCrowdRelated.setVisibility(View.VISIBLE);
			titleLayout.setTvCenter(getString(R.string.my_pay));
		} else {
			rlMyCrowdRelated.setVisibility(View.GONE);
		}
		if (StringUtils.isNotBlank(userName)) {
			// The loading dialog is created only here, and both listeners dismiss this one
			// instance.
			loadingDialog = CommonDialog.startLoadingDialog(this);
			NetService.getInstance(TAG, new VolleyErrorListener(this)).getCrowdInfo(
					mContext, page, "start", userName, null,
					createReqSuccessListener(), createReqErrorListener());
		}
		mListView = (MyListView) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true, "查看更多");
		// The footer stays hidden until a response reports more than one page.
		mListView.getmFooterView().setVisibility(View.GONE);
		mListView.setPullRefreshEnable(true);
		mListView.setIsAnimation(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(PlayerPayListActivity.this,
						PayDetailActivity.class);
				int posi = position - 1;// 头部空白占一个长度。
				intent.putExtra("ID", mainAllAdapter.getOnePlayInfo(posi)
						.getId());
				startActivity(intent);
			}
		});

	}

	@Override
	public void onRefresh() {
		// Each refresh waits 2000 ms before it resets the state and sends its request.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				isRefreshed = true;
				// The list is cleared here and again in the refresh branch of the success
				// listener.
				playInfoResponses.clear();
				if (mRelated.equals("start")) {
					NetService.getInstance(TAG, new VolleyErrorListener(mContext))
							.getCrowdInfo(mContext, page, "start", userName, null,
									createReqSuccessListener(),
									createReqErrorListener());
				} else {
					// The join tab is requested without a user name, just as the tab switch does.
					NetService.getInstance(TAG, new VolleyErrorListener(mContext))
							.getCrowdInfo(mContext, page, "join", null, null,
									createReqSuccessListener(),
									createReqErrorListener());
				}

			}

		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				// Fetches only while pages remain, of the tab shown (join shows only on my own list,
				// so userName is then mine).
				if (page < totalSize) {
					page++;
					isPulled = true;
					NetService.getInstance(TAG, new VolleyErrorListener(mContext))
							.getCrowdInfo(mContext, page, mRelated, userName,
									null, createReqSuccessListener(),
									createReqErrorListener());
				}
			}
		}, 2000);
	}

	/**
	 * Ends both the refresh and the load-more indicators. It is called on each handled response
	 * and on each error.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();

	}

	public void init() {
		titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
		titleLayout.setTvLeft("返回");
		titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayerPayListActivity.this.finish();
			}
		});
		titleLayout.setTvCenter(getString(R.string.ta_pay));
		rlMyCrowdRelated = (RelativeLayout) findViewById(R.id.rl_my_crowd_releated);
		btnMyStart = (Button) findViewById(R.id.btn_my_start);
		btnMyJoin = (Button) findViewById(R.id.btn_my_join);
		btnMyStart.setBackgroundColor(getResources().getColor(R.color.background));
		btnMyStart.setTextColor(getResources().getColor(R.color.white));
		btnMyStart.setBackgroundResource(R.drawable.cycle_shape);//给按钮设圆角
		btnMyStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Tapping the tab already shown does nothing. Otherwise the colours swap and page
				// 1 of the other tab is fetched with isRefreshed set, so the response replaces the
				// list.
				if (mRelated.equals("start"))
					return;
				btnMyStart.setTextColor(getResources()
						.getColor(R.color.white));
				btnMyStart.setBackgroundResource(R.drawable.cycle_shape);//给按钮设圆角
				btnMyJoin.setBackgroundColor(getResources().getColor(R.color.gray));
				btnMyJoin.setTextColor(getResources().getColor(R.color.black));
				isRefreshed = true;
				NetService.getInstance(TAG, new VolleyErrorListener(mContext))
						.getCrowdInfo(mContext, 1, "start", null, null,
								createReqSuccessListener(),
								createReqErrorListener());
				// Set right after the request is queued, so that later load-more calls page
				// through this tab.
				mRelated = "start";
			}
		});
		btnMyJoin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mRelated.equals("join"))
					return;
				btnMyJoin.setBackgroundResource(R.drawable.cycle_shape);//给按钮设圆角
				btnMyStart.setBackgroundColor(getResources().getColor(R.color.gray));
				btnMyStart.setTextColor(getResources().getColor(R.color.black));
				btnMyJoin.setTextColor(getResources()
						.getColor(R.color.white));
				isRefreshed = true;
				NetService.getInstance(TAG, new VolleyErrorListener(mContext))
						.getCrowdInfo(mContext, 1, "join", null, null,
								createReqSuccessListener(),
								createReqErrorListener());
				mRelated = "join";
			}
		});
	}

	private Response.Listener<PlayInfoResponse> createReqSuccessListener() {
		return new Response.Listener<PlayInfoResponse>() {
			@Override
			public void onResponse(PlayInfoResponse response) {
				loadingDialog.dismiss();
				// The page count, assuming 10 entries a page. A count of 25 gives 24/10+1 = 3, a
				// count of 10 gives 1, and a count of 0 gives -1/10+1 = 1, because integer
				// division truncates toward zero.
				totalSize = (response.getCount() - 1) / 10 + 1;
				if (totalSize > 1) {
					mListView.getmFooterView().setVisibility(View.VISIBLE);
				}
				if (isPulled) {
					isPulled = false;
					playInfoResponses.addAll(response.getResults());
					mainAllAdapter.updateResponseList(playInfoResponses);
					onLoad();
					// After the last page has been appended, load-more is switched off and the "no
					// more data" text is shown.
					if (page == totalSize) {
						mListView.setLoadDataComplete(true);
						mListView.setPullLoadEnable(false, "没有更多数据！");
					}
				} else if (isRefreshed) {
					playInfoResponses.clear();
					isRefreshed = false;
					// A refresh or a tab switch starts the paging again from page 1.
					page = 1;
					// A refresh re-enables load-more, which the last page may have switched off.
					mListView.setLoadDataComplete(false);
					mListView.setPullLoadEnable(true, "查看更多");
					playInfoResponses.addAll(response.getResults());
					// After a failed first load the adapter is created here, as the first load does.
					if (mainAllAdapter == null) {
						mainAllAdapter = new MainAllAdapter(PlayerPayListActivity.this, playInfoResponses);
						mListView.setAdapter(mainAllAdapter);
					}
					mainAllAdapter.updateResponseList(playInfoResponses);
					onLoad();
				} else {
					// The first plain load builds the adapter; a refresh builds it if that load failed.
					if (page == 1) {
						playInfoResponses.clear();
						playInfoResponses.addAll(response.getResults());
						mainAllAdapter = new MainAllAdapter(
								PlayerPayListActivity.this, playInfoResponses);
						mListView.setAdapter(mainAllAdapter);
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
					// Undoes the page++ from onLoadMore, so the next pull asks for the same page
					// again.
					page--;
				}
				isRefreshed = false;
				onLoad();
				Log.e(TAG, error.getMessage(), error);
				error.printStackTrace();
			}
		};
	}
}
