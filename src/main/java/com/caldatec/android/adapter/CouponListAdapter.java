/*
 * Adapts one coupon list response to a list view: the constructor and updateResponseList copy its
 * getResults() into couponSerializers, which getCount, getView and getOnePlayInfo index by
 * position. Each row shows the amount, the shop name twice (once after a label string), and a
 * validity range built from the coupon's created and expired strings.
 */
package com.caldatec.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldatec.android.R;
import com.caldatec.android.entity.CouponListResponse;
import com.caldatec.android.entity.CouponSerializer;

import java.util.LinkedList;
import java.util.List;

public class CouponListAdapter extends BaseAdapter{

	private CouponListResponse couponListResponse = new CouponListResponse();
	private List<CouponSerializer> couponSerializers = new LinkedList<CouponSerializer>();
	
	private ViewHolder viewHolder; 
	private Context mContext;
	
	public CouponListAdapter(Activity context, CouponListResponse mCouponListResponse) {
		mContext = context;
		if (mCouponListResponse != null)
		{
			couponSerializers.clear();
			couponListResponse = mCouponListResponse;
			couponSerializers.addAll(mCouponListResponse.getResults());
		}
	}

	@Override
	public int getCount() {
		return couponSerializers != null ? couponSerializers.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View view = convertView;

		if (view == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = vi.inflate(R.layout.my_coupon_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.tvCouponMoney = (TextView)view.findViewById(R.id.tv_coupon_money);
			viewHolder.tvShopName = (TextView)view.findViewById(R.id.tv_coupon_shop_name);
			viewHolder.tvTime = (TextView)view.findViewById(R.id.tv_coupon_time);
			viewHolder.tvUseShop = (TextView)view.findViewById(R.id.tv_can_use_shop);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)view.getTag();
		}
		
		viewHolder.tvUseShop.setText(mContext.getResources().getString(R.string.my_coupon_use_shop) + couponSerializers.get(position).getShop().getName());
		// The money value is parsed as a double and printed with two decimals after the ￥ sign, so
		// 5 shows as ￥5.00 and 12.5 as ￥12.50.
		double d = Double.valueOf(couponSerializers.get(position).getMoney());
		String money = String.format("%.2f",d);
		viewHolder.tvCouponMoney.setText("￥" + money);
		viewHolder.tvShopName.setText(couponSerializers.get(position).getShop().getName());
		// Only the first ten characters of created and expired are kept, joined by "  -  " after
		// the fixed label; each string must hold at least ten characters or substring throws.
		viewHolder.tvTime.setText("有效期:" + couponSerializers.get(position).getCreated().substring(0, 10) + "  -  " + couponSerializers.get(position).getExpired().substring(0, 10));
		
		return view;
	}

	
	class ViewHolder {
		private TextView tvCouponMoney;
		private TextView tvShopName;
		private TextView tvTime;
		private TextView tvUseShop;
	}

	/**
	 * Any non-null response replaces the rows, even one with no results; a null argument keeps the
	 * old rows but still notifies the view.
	 */
	public void updateResponseList(CouponListResponse newlist) {

		if (newlist != null) {
			couponSerializers.clear();
			couponListResponse = newlist;
			couponSerializers.addAll(couponListResponse.getResults());
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the coupon at the position, with the same bounds as List.get.
	 */
	public CouponSerializer getOnePlayInfo(int position)
	{
		return couponSerializers.get(position);
	}

}
