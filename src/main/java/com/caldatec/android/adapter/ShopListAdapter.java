/*
 * Flattens a list of `ShopListResponse` pages into one list of `ShopListSerializer` entries and
 * binds each to a shop row. Each row shows a thumbnail, name, address, phone number, distance in
 * kilometres and an average figure. The constructor and `updateResponseList` rebuild the flat list
 * by appending each response's results in order. `getView` and `getOnePlayInfo` index that flat
 * list by row position.
 */
package com.caldatec.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldatec.android.R;
import com.caldatec.android.entity.ShopListResponse;
import com.caldatec.android.entity.ShopListSerializer;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.StringUtils;

import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;

public class ShopListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Kept in step with the flat list below, which is the concatenation of these responses'
	 * results in their original order.
	 */
	private List<ShopListResponse> shopListResponses = new LinkedList<ShopListResponse>();
	private List<ShopListSerializer> shopListSerializers = new LinkedList<ShopListSerializer>();
	private ViewHolder viewHolder;
	private ShopListSerializer returnShopListSerializer;
	private View v;

	public ShopListAdapter(Context context, List<ShopListResponse> mShopListResponses) {
		this.mContext = context;

		if (mShopListResponses != null) {
			shopListResponses.addAll(mShopListResponses);
			// A null list leaves the adapter empty. Each response's `getResults()` must be
			// non-null.
			for (ShopListResponse shopListResponse : shopListResponses) {
				shopListSerializers.addAll(shopListResponse.getResults());
			}

		}

	}

	public void updateResponseList(List<ShopListResponse> newlist) {
		// A null or empty list keeps the current rows, yet the list view is still notified.
		if (newlist != null && !newlist.isEmpty()) {
			shopListResponses.clear();
			shopListSerializers.clear();
			shopListResponses.addAll(newlist);
			for (ShopListResponse shopListResponse : shopListResponses) {
				shopListSerializers.addAll(shopListResponse.getResults());
			}

		}

		notifyDataSetChanged();

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		v = convertView;
		// A row is inflated only when no recycled view is offered. Its holder is then kept in the
		// tag for later binds.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.shop_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ivShopPic = (ImageView) v.findViewById(R.id.niv_shop_item_pic);
			viewHolder.tvShopName = (TextView) v.findViewById(R.id.tv_shop_item_name);
			viewHolder.tvShopAddress = (TextView) v.findViewById(R.id.tv_shop_item_address);
			viewHolder.tvShopPhonePay = (TextView) v.findViewById(R.id.tv_shop_item_phone);
			viewHolder.tvShopDistance = (TextView) v.findViewById(R.id.tv_shop_item_disstence);
			viewHolder.tvShopAverage = (TextView) v.findViewById(R.id.tv_shop_item_average);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();

		}
		// The brand value is used as the image path, requested as a 120 thumbnail with a
		// placeholder drawable.
		ImageUtil.setImage(StringUtils.getThumbPath(mContext, shopListSerializers.get(position).getBrand(), 120), R.drawable.pay_place_default, viewHolder.ivShopPic);
		viewHolder.tvShopName.setText(shopListSerializers.get(position).getName());
		viewHolder.tvShopAddress.setText(shopListSerializers.get(position).getAddress());
		viewHolder.tvShopPhonePay.setText(shopListSerializers.get(position).getPhonenumber());
		// The distance is divided by 1000 and shown with at most two fraction digits in the
		// default locale. For example, 1234 gives 1.234 and shows "1.23km", while 1500 shows
		// "1.5km".
		NumberFormat nf= NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(2);
		viewHolder.tvShopDistance.setText(String.format("%skm",nf.format(Double.valueOf(shopListSerializers.get(position).getDistance())/1000)));
		// The average is cast to int, which drops the fraction, so 45.8 shows as 45.
		String average=mContext.getResources().getString(R.string.people_average)+(int)shopListSerializers.get(position).getAverage();
		viewHolder.tvShopAverage.setText(average);
		return v;
	}

	@Override
	public int getCount() {
		return shopListSerializers != null ? shopListSerializers.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	public ShopListSerializer getOnePlayInfo(int position) {

		// Also stores the returned entry in a field. Throws for a position outside `getCount()`.
		returnShopListSerializer=shopListSerializers.get(position);
		return returnShopListSerializer;

	}

	class ViewHolder {
		ImageView ivShopPic;
		TextView tvShopName;
		TextView tvShopAddress;
		TextView tvShopPhonePay;
		TextView tvShopDistance;
		TextView tvShopAverage;
	}

}
