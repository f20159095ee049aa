/*
 * Shows one coupon's details fetched from the server. onCreate runs init to bind the views, reads
 * couponId from the "couponId" extra, opens a loading dialog and asks NetService for the coupon;
 * the success listener fills the text views and may load the shop thumbnail, and both listeners
 * dismiss the dialog. The shop row opens ShopDetailsActivity with the shopId learned from the
 * response.
 */
package com.caldatec.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.entity.CouponSerializer;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.StringUtils;
import com.caldatec.android.view.TitleLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class MyCouponDetailActivity extends BaseActivity {

	private final String TAG = this.getClass().getSimpleName();
	private TitleLayout titleLayout;
	private ImageView nivShopPic;
	private RelativeLayout rlCouponShopInfo;
	private TextView tvShopName;
	private TextView tvCouponRatio;
	private TextView tvCouponLimit;
	
	private TextView tvDetailShopName;//优惠券说明内的店铺
	private TextView tvDetailTime;//优惠券说明使用时间
	private TextView tvDetailMoney;//优惠券面值
	private TextView tvNotesShopName;//使用须知店铺名称
	private TextView tvNotesTime;//使用须知时间
	private TextView tvNotesRemark;//使用须知备注
	
	/**
	 * shopId stays 0 until the success callback assigns it, so a tap on the shop row before then
	 * passes 0.
	 */
	private int couponId, shopId;
	private LoadingDialog loadingDialog;
	private Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_coupon_detail_layout);
		this.context = this;
		// init must come before the request so the views exist when either listener fires.
		init();
		// The extra is read as a string; Integer.valueOf throws NumberFormatException if it is
		// absent or not a decimal integer.
		couponId = Integer.valueOf(getIntent().getStringExtra("couponId"));
		loadingDialog = CommonDialog.startLoadingDialog(this);
		NetService.getInstance(TAG, new VolleyErrorListener(context)).getCouponDetail(this,
				couponId, createSuccessResponse(), createErrorResponse());
	}
	
	public void init() {
		titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
		titleLayout.setTvCenter(getResources().getString(
				R.string.my_coupon_dedtail));
		titleLayout.setTvLeft("返回");
		titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

		rlCouponShopInfo = (RelativeLayout) findViewById(R.id.rl_coupon_shop_info);
		rlCouponShopInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("shop_id", shopId);
				intent.setClass(context, ShopDetailsActivity.class);
				startActivity(intent);
			}
		});
		
		tvDetailShopName = (TextView) findViewById(R.id.tv_coupon_detail_shop_name);
		tvDetailTime = (TextView) findViewById(R.id.tv_detail_time);
		tvDetailMoney = (TextView) findViewById(R.id.tv_detail_money);
		tvNotesShopName = (TextView) findViewById(R.id.tv_use_shop);
		tvNotesTime = (TextView) findViewById(R.id.tv_notes_use_time);
		tvNotesRemark = (TextView) findViewById(R.id.tv_use_remark);
		tvShopName = (TextView) findViewById(R.id.tv_coupon_shop_detail_name); 
		tvCouponRatio = (TextView) findViewById(R.id.tv_coupon_ratio); 
		nivShopPic = (ImageView) findViewById(R.id.niv_coupon_shop_item_pic);
		tvCouponLimit = (TextView) findViewById(R.id.vt_coupon_limit);
		
	}
	
	private Response.Listener<CouponSerializer> createSuccessResponse() {
		return new Response.Listener<CouponSerializer>() {

			@Override
			public void onResponse(CouponSerializer response) {
				loadingDialog.dismiss();
				shopId = response.getShop().getId();
				tvDetailShopName.setText(response.getShop().getName());
				// Both dates are cut to their first 11 characters and joined with "至 "; the same
				// string is shown again in the usage notes.
				String time = response.getCreated().substring(0, 11) + "至 " + response.getExpired().substring(0, 11);
				tvDetailTime.setText(getResources().getString(R.string.my_coupon_use_time) + " " + time);
				// Money is formatted to two decimals, so 12.5 shows as "￥ 12.50".
				double amount = Double.valueOf(response.getMoney());
				String money = String.format("%.2f", amount);
				tvDetailMoney.setText("￥ " + money);
				// The ratio is a fraction scaled to a percent: 0.5 becomes 50.0, shown rounded as
				// "50%折扣率".
				double ratioPercent = Double.valueOf(response.getRatio())*100;
				tvCouponRatio.setText(String.format("%.0f", ratioPercent) +"%折扣率");
				tvNotesShopName.setText(response.getShop().getName());
				tvNotesTime.setText(time);
				tvShopName.setText(response.getShop().getName());
				// Without a rule the limit shows the unrounded value through %s, for example
				// "50.0%"; with a rule it is overwritten just below by the rounded "50%".
				tvCouponLimit.setText(String.format("%s", ratioPercent)+"%");
				if(response.getRule()!=null) {
					tvCouponLimit.setText(String.format("%.0f", ratioPercent)+"%");
					if(response.getRule()!=null) {
						tvNotesRemark.setText(response.getRule().getBrief());
					}
					// The shop brand thumbnail is fetched only when a rule exists;
					// StringUtils.getThumbPath builds the path with 120, the bitmap is decoded for
					// a 100×100 target, and onLoadingComplete places it in nivShopPic.
					ImageLoader.getInstance().
					loadImage(StringUtils.getThumbPath(context, response.getShop().getBrand(), 120), new ImageSize(100, 100), ImageUtil.getOpition(), 
							new SimpleImageLoadingListener(){
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							nivShopPic.setImageBitmap(loadedImage);
						}
						}
						);
				}
			}
		};
	}
	
	private Response.ErrorListener createErrorResponse() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failure only closes the dialog and logs the error, leaving the detail views
				// unfilled.
				loadingDialog.dismiss();
				Log.e(TAG, error.getMessage(), error);
				error.printStackTrace();
			}
		};
	}
}
