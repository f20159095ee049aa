/*
 * Lists shops from the server ten to a page. The user picks a filter (nearby, whole city or
 * recommended) from a popup under the title, and a type and keyword from the search bar. Each
 * request goes through NetService.getShopListInfo with the current filter, search bar values and
 * page number, and is answered by a new pair of listeners from createReqSuccessListener and
 * createReqErrorListener. The fields count, totalSize, isPulled and isRefreshed are shared between
 * the code that starts requests and those listeners, which use them to decide whether a response
 * replaces the list or adds a page to it. Tapping a row opens ShopDetailsActivity for that shop.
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
import com.caldatec.android.adapter.ShopListAdapter;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.FilterPopupWindow;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.entity.ShopListResponse;
import com.caldatec.android.entity.ShopListSerializer;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.view.ShopSearchBar;
import com.caldatec.android.view.TitleLayout;
import com.caldatec.android.view.xlistview.MyListView;

import java.util.LinkedList;
import java.util.List;

public class FoundShopListActivity extends BaseActivity implements MyListView.IXListViewListener {
	private Activity context;
	private final String TAG = getClass().getSimpleName();
	private TitleLayout titleLayout;
	private MyListView mListView;
	private List<ShopListResponse> shopListResponses = new LinkedList<ShopListResponse>();
	private ShopListAdapter mShopListAdapter;
	/**
	 * The 1-based number of the page last asked for, not a count of shops.
	 */
	private int count = 1;
	/**
	 * Number of pages the server reports, worked out by the success listener from its shop count.
	 */
	private int totalSize;
	/**
	 * Filter sent with every request. The popup sets it to "city", "nearby" or "recommend"; it
	 * starts as "nearby" to match the title set in init.
	 */
	private String filter = "nearby";
	/**
	 * True while a load-more request is running, so its response is added to the list instead of
	 * replacing it.
	 */
	private boolean isPulled;
	/**
	 * True while a pull-refresh request is running, so its response replaces the list but keeps
	 * the existing adapter.
	 */
	private boolean isRefreshed;
	private Handler mHandler;
	private FilterPopupWindow popupWindow;
	private LoadingDialog loadingDialog;
	private ShopSearchBar searchBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.mHandler = new Handler();
		this.setContentView(R.layout.found_shop_list);
		init();
	}

	/**
	 * 初始化操作
	 */
	public void init() {
		popupWindow = new FilterPopupWindow(context);
		searchBar = (ShopSearchBar) findViewById(R.id.shop_search_bar);
		// The search word and the shop type narrow every page asked for; a change reloads page 1
		// as a filter switch does.
		searchBar.setOnChangeListener(new ShopSearchBar.OnChangeListener() {
			@Override
			public void onChange() {
				count = 1;
				loadingDialog = CommonDialog.startLoadingDialog(context);
				NetService.getInstance(TAG, new VolleyErrorListener(context)).getShopListInfo(context, filter, null,
						null, searchBar.getType(), searchBar.getKeyword(), count, createReqSuccessListener(), createReqErrorListener());
			}
		});
		titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
		titleLayout.setTvLeft("返回");
		titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FoundShopListActivity.this.finish();
			}
		});
		titleLayout.setTvCenter(getString(R.string.nearby));
		titleLayout.setIvCenter();
		titleLayout.getTvCenter().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.showPopupWindow(titleLayout.getIvCenter());
			}
		});
		titleLayout.getIvCenter().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.showPopupWindow(titleLayout.getIvCenter());
			}
		});
		// Each of the three popup choices resets to page 1, switches the filter and the title, and
		// reloads. With both flags false, the response takes the count == 1 branch and a new
		// adapter is built.
		popupWindow.getTvAll().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				count = 1;
				filter = "city";
				titleLayout.setTvCenter(getString(R.string.all));
				loadingDialog = CommonDialog.startLoadingDialog(context);
				NetService.getInstance(TAG, new VolleyErrorListener(context)).getShopListInfo(context, filter, null,
						null, searchBar.getType(), searchBar.getKeyword(), count, createReqSuccessListener(), createReqErrorListener());
				popupWindow.dismiss();
			}
		});
		popupWindow.getTvNear().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				count = 1;
				filter = "nearby";
				titleLayout.setTvCenter(getString(R.string.nearby));
				loadingDialog = CommonDialog.startLoadingDialog(context);
				NetService.getInstance(TAG, new VolleyErrorListener(context)).getShopListInfo(context, filter, null,
						null, searchBar.getType(), searchBar.getKeyword(), count, createReqSuccessListener(), createReqErrorListener());
				popupWindow.dismiss();
			}
		});
		popupWindow.getTvIntroduce().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				count = 1;
				filter = "recommend";
				titleLayout.setTvCenter(getString(R.string.recommend));
				loadingDialog = CommonDialog.startLoadingDialog(context);
				NetService.getInstance(TAG, new VolleyErrorListener(context)).getShopListInfo(context, filter, null,
						null, searchBar.getType(), searchBar.getKeyword(), count, createReqSuccessListener(), createReqErrorListener());
				popupWindow.dismiss();
			}
		});
		mListView = (MyListView) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true, "查看更多");
		mListView.setPullRefreshEnable(true);
		mListView.setIsAnimation(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (parent != null) {
					// position - 1 turns the tapped list row into the adapter index that the shop
					// is read from.
					ShopListSerializer shop = mShopListAdapter.getOnePlayInfo(position - 1);
					int shopId = shop.getId();
					Intent intent = new Intent(context, ShopDetailsActivity.class);
					intent.putExtra("shop_id", shopId);
					FoundShopListActivity.this.startActivity(intent);
				}
			}
		});
		// The first load asks for page 1 with the "nearby" filter. Since isPulled is false and
		// isRefreshed starts false, the response takes the count == 1 branch and creates the
		// adapter.
		isPulled = false;
		shopListResponses.clear();
		loadingDialog = CommonDialog.startLoadingDialog(context);
		NetService.getInstance(TAG, new VolleyErrorListener(context)).getShopListInfo(context, filter, null, null, searchBar.getType(), searchBar.getKeyword(),
				count, createReqSuccessListener(), createReqErrorListener());
	}

	/**
	 * The search word comes back from ChooseInputTextActivity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		searchBar.onActivityResult(requestCode, data);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// The request waits 2000 ms on the handler made in onCreate before it starts. The refresh
		// goes back to page 1 and turns load-more back on, in case reaching the last page had
		// turned it off.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				count = 1;
				isRefreshed = true;
				mListView.setLoadDataComplete(false);
				mListView.setPullLoadEnable(true, "查看更多");
				NetService.getInstance(TAG, new VolleyErrorListener(context)).getShopListInfo(context, filter, null,
						null, searchBar.getType(), searchBar.getKeyword(), count, createReqSuccessListener(), createReqErrorListener());
			}
		}, 2000);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A next page is asked for only while pages remain. With totalSize 3 and count 2,
				// page 3 is requested; with count already at 3, the list just stops loading and
				// load-more is turned off.
				if (count < totalSize) {
					count = count + 1;
					isPulled = true;
					NetService.getInstance(TAG, new VolleyErrorListener(context)).getShopListInfo(context, filter,
							null, null, searchBar.getType(), searchBar.getKeyword(), count, createReqSuccessListener(), createReqErrorListener());
				} else {
					onLoad();
					if (count == totalSize) {
						mListView.setLoadDataComplete(true);
						mListView.setPullLoadEnable(false, "没有更多数据！");
					}
				}
			}
		}, 2000);
	}

	/**
	 * 停止上拉加载或者下拉刷新
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	/**
	 * 成功响应监听事件
	 */
	private Response.Listener<ShopListResponse> createReqSuccessListener() {
		return new Response.Listener<ShopListResponse>() {
			@Override
			public void onResponse(ShopListResponse response) {
				loadingDialog.dismiss();
				// Pages of ten, rounded up: a count of 25 gives 24 / 10 + 1 = 3 pages, and 10
				// gives 1. A count of 0 also gives 1, because integer division of -1 by 10 is 0.
				totalSize = (response.getCount() - 1) / 10 + 1;
				if (totalSize >= 1) {
					mListView.getmFooterView().setVisibility(View.VISIBLE);
				}
				// The branch depends on the flags at the time the response arrives. A load-more
				// appends a page, a pull-refresh replaces the list, and anything else with count
				// == 1 (first load or filter switch) rebuilds the adapter. A refresh after a failed
				// first load creates it; a load-more needs it already made.
				if (isPulled) {
					isPulled = false;
					shopListResponses.add(response);
					mShopListAdapter.updateResponseList(shopListResponses);
					onLoad();
					// Once the last page has been added, load-more stays off until a pull-refresh
					// turns it back on.
					if (count == totalSize) {
						mListView.setLoadDataComplete(true);
						mListView.setPullLoadEnable(false, "没有更多数据！");
					}
				} else if (isRefreshed) {
					isRefreshed = false;
					shopListResponses.clear();
					shopListResponses.add(response);
					if (mShopListAdapter == null) {
						mShopListAdapter = new ShopListAdapter(context, shopListResponses);
						mListView.setAdapter(mShopListAdapter);
					}
					mShopListAdapter.updateResponseList(shopListResponses);
					onLoad();
				} else if (count == 1) {
					shopListResponses.clear();
					shopListResponses.add(response);
					// A filter switch or search change builds a new adapter over the cleared list,
					// so pages from the previous filter are no longer shown.
					mShopListAdapter = new ShopListAdapter(context, shopListResponses);
					mListView.setAdapter(mShopListAdapter);
					onLoad();
				}
			}
		};
	}

	/**
	 * 失败响应监听事件
	 */
	private Response.ErrorListener createReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
				// Nothing of the failed page is shown: the page count goes back to the pages the list
				// holds (one response each), the flags are cleared and the list stops loading.
				if (isPulled || isRefreshed) {
					count = Math.max(shopListResponses.size(), 1);
				}
				isPulled = false;
				isRefreshed = false;
				onLoad();
				error.printStackTrace();
			}
		};
	}
}
