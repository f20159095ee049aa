/*
 * Shows a paged list of shops that the user can narrow by a filter chosen in a popup and by the
 * search bar's word and shop type, and opens a shop, or the scanner, from the list and title bar.
 * Every load goes through NetService.getShopListInfo with the current filter, the search values
 * and the page number held in count. Each request gets a fresh pair of listeners from
 * createReqSuccessListener and createReqErrorListener. Those listeners tell three kinds of load
 * apart by the isRefreshed and isPulled flags set just before a request: pull-down refresh,
 * pull-up load of the next page, and a fresh load of page 1 from startup, the filter popup or the
 * search bar. Each page arrives as one ShopListResponse appended to shopListResponses, which the
 * adapter shows as a whole, so the list's size is the number of pages held.
 */
package com.caldatec.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.adapter.CheckShopListAdapter;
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

public class CheckActivity extends BaseActivity implements
		MyListView.IXListViewListener {
	private final String TAG = getClass().getSimpleName();
	private TitleLayout titleLayout;
	private Context context;
	private FilterPopupWindow popupWindow;
	private MyListView mListView;
	/**
	 * Number of pages the server reports, recomputed from every response's item count; onLoadMore
	 * stops requesting once count reaches it.
	 */
	private int pageSize;
	private int count = 1; // 接口页码
	private String filter = "nearby"; // 接口filter参数
	private Handler mHandler;
	/**
	 * Both flags are set only by onLoadMore and onRefresh right before their request, and are
	 * cleared again by whichever listener answers it.
	 */
	private boolean isPulled;// 是否上拉的标志
	private boolean isRefreshed;// 是否刷新的标志
	private LoadingDialog loadingDialog;
	/**
	 * One entry per loaded page, in page order; cleared whenever page 1 is loaded again by a
	 * refresh or a fresh load.
	 */
	private List<ShopListResponse> shopListResponses = new LinkedList<ShopListResponse>();
	private CheckShopListAdapter checkShopListAdapter;
	private String userName;
	private ShopSearchBar searchBar;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_activity);
		// getStringExtra returns null when the extra is absent; the value is only passed on to the
		// adapter.
		this.userName = getIntent().getStringExtra("user_name");
		init();
		mHandler = new Handler();
	}

	private void init() {
		context = this;
		popupWindow = new FilterPopupWindow(context);
		searchBar = (ShopSearchBar) findViewById(R.id.shop_search_bar);
		// The search word and the shop type narrow every page asked for; a change reloads page 1
		// as a filter switch does.
		searchBar.setOnChangeListener(new ShopSearchBar.OnChangeListener() {
			@Override
			public void onChange() {
				// Back to page 1; with neither flag set, the success listener takes its last
				// branch and builds a new adapter over the reloaded page.
				count = 1;
				loadingDialog = CommonDialog.startLoadingDialog(context);
				NetService.getInstance(TAG, new VolleyErrorListener(context))
						.getShopListInfo(context, filter, null, null, searchBar.getType(), searchBar.getKeyword(), count,
								createReqSuccessListener(),
								createReqErrorListener());
			}
		});
		titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
		titleLayout.setTvLeft("返回");
		titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleLayout.setTvCenter(getString(R.string.nearby));
		titleLayout.setIvRight(R.drawable.white_sweep);
		titleLayout.getIvRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(context,
						MipcaCaptureActivity.class);
				// With CLEAR_TOP, if a scanner screen is already in the task, the activities above
				// it are closed instead of a second scanner being stacked on top.
				openCameraIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(openCameraIntent);
				
			}
		});
		titleLayout.setIvCenter();
		// The title text and the center icon both open the filter popup, anchored to the icon.
		titleLayout.getTvCenter().setOnClickListener(
				new View.OnClickListener() {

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

		popupWindow.getTvAll().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The "city" filter is shown under the "all" title; like the other two popup
				// entries it restarts at page 1, keeps the search values and closes the popup
				// after sending the request.
				count = 1;
				filter = "city";
				titleLayout.setTvCenter(getString(R.string.all));
				loadingDialog = CommonDialog.startLoadingDialog(context);
				NetService.getInstance(TAG, new VolleyErrorListener(context))
						.getShopListInfo(context, filter, null, null, searchBar.getType(), searchBar.getKeyword(), count,
								createReqSuccessListener(),
								createReqErrorListener());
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
				NetService.getInstance(TAG, new VolleyErrorListener(context))
						.getShopListInfo(context, filter, null, null, searchBar.getType(), searchBar.getKeyword(), count,
								createReqSuccessListener(),
								createReqErrorListener());
				popupWindow.dismiss();
			}
		});
		popupWindow.getTvIntroduce().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						count = 1;
						filter = "recommend";
						titleLayout.setTvCenter(getString(R.string.recommend));
						loadingDialog = CommonDialog.startLoadingDialog(context);
						NetService.getInstance(TAG,
								new VolleyErrorListener(context)).getShopListInfo(
								context, filter, null, null, searchBar.getType(), searchBar.getKeyword(), count,
								createReqSuccessListener(),
								createReqErrorListener());
						popupWindow.dismiss();
					}
				});
		mListView = (MyListView) findViewById(R.id.xListView);
		// Pull-up loading starts enabled with the "see more" footer; it is turned off on the last
		// page and turned back on by onRefresh.
		mListView.setPullLoadEnable(true, "查看更多");
		mListView.setPullRefreshEnable(true);
		mListView.setIsAnimation(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (parent != null) {
					// The row position is shifted down by one before the adapter lookup, so list
					// row 1 maps to the adapter's first shop.
					ShopListSerializer shop = checkShopListAdapter.getOnePlayInfo(position - 1);
					int shopId = shop.getId();
					Intent shopDetailsIntent = new Intent(CheckActivity.this, ShopDetailsActivity.class);
					shopDetailsIntent.putExtra("shop_id", shopId);
					startActivity(shopDetailsIntent);
				}
			}
		});

		// First load of page 1 under the default "nearby" filter; the success listener builds the
		// adapter from it.
		loadingDialog = CommonDialog.startLoadingDialog(context);
		NetService.getInstance(TAG, new VolleyErrorListener(context))
				.getShopListInfo(context, filter, null, null, searchBar.getType(), searchBar.getKeyword(), count,
						createReqSuccessListener(), createReqErrorListener());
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
		// After a 2000 ms delay on the main thread, page 1 is requested again and pull-up loading
		// is re-enabled, since reaching the last page may have disabled it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				count = 1;
				isRefreshed = true;
				mListView.setLoadDataComplete(false);
				mListView.setPullLoadEnable(true, "查看更多");
				NetService.getInstance(TAG, new VolleyErrorListener(context))
						.getShopListInfo(context, filter, null, null, searchBar.getType(), searchBar.getKeyword(), count,
								createReqSuccessListener(),
								createReqErrorListener());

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
				// For example, with pageSize 3 and count 2, count becomes 3 and page 3 is
				// requested; with count already 3, no request is sent and only the indicators
				// stop.
				if (count < pageSize) {
					count++;
					isPulled = true;
					NetService.getInstance(TAG, new VolleyErrorListener(context))
							.getShopListInfo(context, filter, null, null, searchBar.getType(), searchBar.getKeyword(), count,
									createReqSuccessListener(),
									createReqErrorListener());
				} else {
					onLoad();
					if (count == pageSize) {
						mListView.setLoadDataComplete(true);
						mListView.setPullLoadEnable(false, "没有更多数据！");
					}
				}
			}
		}, 2000);

	}

	/**
	 * Stops both the pull-down and the pull-up indicators, whichever one is running.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	private Response.Listener<ShopListResponse> createReqSuccessListener() {
		return new Response.Listener<ShopListResponse>() {

			@Override
			public void onResponse(ShopListResponse response) {
				loadingDialog.dismiss();
				// Ceiling of the item count over ten items per page in integer arithmetic: 25
				// items gives 24 / 10 + 1 = 3 pages, 10 gives 1, and 0 gives -1 / 10 + 1 = 1,
				// since Java division truncates toward zero.
				pageSize = (response.getCount() - 1) / 10 + 1;
                // The footer is made visible when more than one page exists; nothing here hides it
                // when a later response reports a single page.
                if(pageSize > 1){
                    mListView.getmFooterView().setVisibility(View.VISIBLE);
                }
				// Refresh: the list restarts with this page, and the adapter is built here only if
				// no earlier load has created one.
				if (isRefreshed) {
					isRefreshed = false;
					shopListResponses.clear();
					shopListResponses.add(response);
					if (checkShopListAdapter == null) {
						checkShopListAdapter = new CheckShopListAdapter(
								context, shopListResponses);
						checkShopListAdapter.setUserName(userName);
						mListView.setAdapter(checkShopListAdapter);
					}
					checkShopListAdapter
							.updateResponseList(shopListResponses);
					onLoad();
				} else if (isPulled) {
					// Load more: the page is appended after the ones held, and pull-up loading is
					// switched off once count reaches pageSize.
					isPulled = false;
					shopListResponses.add(response);
					checkShopListAdapter
							.updateResponseList(shopListResponses);
					onLoad();
					if (count == pageSize) {
						mListView.setLoadDataComplete(true);
						mListView.setPullLoadEnable(false, "没有更多数据！");
					}
				} else {
					// A response reaching this branch with a count other than 1 is ignored.
					if (count == 1) {
						shopListResponses.clear();
						shopListResponses.add(response);
						// A new adapter is built over the same list instead of the old one being
						// updated.
						checkShopListAdapter = new CheckShopListAdapter(
								context, shopListResponses);
						checkShopListAdapter.setUserName(userName);
						mListView.setAdapter(checkShopListAdapter);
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
				// Nothing of the failed page is shown: the page count goes back to the pages the list
				// holds (one response each), the flags are cleared and the list stops loading.
				if (isPulled || isRefreshed) {
					// For example, two pages held and page 3 failing sets count back to 2; a
					// failed refresh with an empty list gives 1.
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
