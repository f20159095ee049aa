/*
 * Feeds a list view with shop rows built from one or more paged shop responses. The constructor
 * and updateResponseList flatten every response's getResults() into one row list, and getCount,
 * getView and getOnePlayInfo all index that flattened list. Each row shows a thumbnail, name,
 * address, phone, distance in km and an average figure. Each row also has two click targets: the
 * detail area opens ShopDetailsActivity with the shop id, and the check button opens
 * DirectPayActivity with the shop name, the shop id and the user name last passed to setUserName.
 */
package com.caldatec.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldatec.android.R;
import com.caldatec.android.activity.DirectPayActivity;
import com.caldatec.android.activity.ShopDetailsActivity;
import com.caldatec.android.entity.ShopListResponse;
import com.caldatec.android.entity.ShopListSerializer;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

public class CheckShopListAdapter extends BaseAdapter {

	/**
	 * Copy of the response pages; rows are read from shopListSerializers, which is rebuilt from
	 * this list.
	 */
	private List<ShopListResponse> shopListResponses = new LinkedList<ShopListResponse>();
	private List<ShopListSerializer> shopListSerializers = new LinkedList<ShopListSerializer>();
	private ShopListSerializer returnShopListSerializer;
	private View v;
	private ViewHolder viewHolder;
	private Context mContext;
	private DecimalFormat df = new DecimalFormat("######0.00");

	public CheckShopListAdapter(Context context,
			List<ShopListResponse> mShopListResponses) {
		mContext = context;

		if (mShopListResponses != null) {

			shopListResponses.addAll(mShopListResponses);
			// Rows follow page order, then result order within each page, so position 0 is the
			// first result of the first page.
			for (ShopListResponse shopListResponse : shopListResponses)
				shopListSerializers.addAll(shopListResponse.getResults());
		}

	}

	/**
	 * A null or empty list leaves the current rows in place, but notifyDataSetChanged still runs,
	 * so the view redraws with the old data.
	 */
	public void updateResponseList(List<ShopListResponse> newlist) {

		if (newlist != null && !newlist.isEmpty()) {
			shopListResponses.clear();
			shopListSerializers.clear();
			shopListResponses.addAll(newlist);
			for (ShopListResponse shopListResponse : shopListResponses)
				shopListSerializers.addAll(shopListResponse.getResults());
		}
		notifyDataSetChanged();
	}

	public int getCount() {

		return shopListSerializers.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Reuses the row view and its ViewHolder from the tag when one is passed in; binding always
	 * runs so a recycled row shows the shop at the new position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			v = vi.inflate(R.layout.check_shop_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ivShopPic = (ImageView) v
					.findViewById(R.id.niv_shop_item_pic);

			viewHolder.tvShopName = (TextView) v
					.findViewById(R.id.tv_shop_item_name);

			viewHolder.tvShopAddress = (TextView) v
					.findViewById(R.id.tv_shop_item_address);

			viewHolder.tvShopPhonePay = (TextView) v
					.findViewById(R.id.tv_shop_item_phone);

			viewHolder.tvShopDistance = (TextView) v
					.findViewById(R.id.tv_shop_item_disstence);

			viewHolder.tvShopAverage = (TextView) v
					.findViewById(R.id.tv_shop_item_average);

			viewHolder.btnCheck = (ImageView) v
					.findViewById(R.id.btn_check);

			viewHolder.llShopDetail = (LinearLayout) v
					.findViewById(R.id.ll_shop_detail);

			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		ImageUtil
				.setImage(
						StringUtils.getThumbPath(mContext,
								shopListSerializers.get(position).getBrand(),
								120), R.drawable.pay_place_default,
						viewHolder.ivShopPic);

		viewHolder.tvShopName.setText(shopListSerializers.get(position)
				.getName());

		viewHolder.tvShopAddress.setText(shopListSerializers.get(position)
				.getAddress());

		viewHolder.tvShopPhonePay.setText(shopListSerializers.get(position)
				.getPhonenumber());

		// Distance is divided by 1000 and formatted with two decimals, so 1534 becomes "1.53 km"
		// and 800 becomes "0.80 km".
		viewHolder.tvShopDistance.setText(String.format("%s km", df
				.format(Double.valueOf(
						shopListSerializers.get(position).getDistance())
						.doubleValue() / 1000.0)));

		// The (int) cast drops the fraction, so an average of 45.8 is shown as 45 after the label
		// text.
		String average = mContext.getResources().getString(
				R.string.people_average)
				+ (int) shopListSerializers.get(position).getAverage();

		viewHolder.tvShopAverage.setText(average);

		// Listeners are set again on every bind so a recycled row opens the shop at its current
		// position, captured through the final parameter.
		viewHolder.llShopDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShopDetailsActivity.class);
				intent.putExtra("shop_id",
						shopListSerializers.get(position).getId());
				mContext.startActivity(intent);
			}
		});
		
		
		viewHolder.btnCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, DirectPayActivity.class);
				i.putExtra("SHOP_NAME",shopListSerializers.get(position).getName());
				i.putExtra("SHOP_ID",shopListSerializers.get(position).getId());
				// userName is read when the button is clicked, so a setUserName call made after
				// binding still takes effect.
				i.putExtra("USER_NAME",userName);
				mContext.startActivity(i);
			}
		});

		return v;

	}

	/**
	 * Returns the row at the given position of the flattened list; an out-of-range position throws
	 * from List.get.
	 */
	public ShopListSerializer getOnePlayInfo(int position) {

		returnShopListSerializer = shopListSerializers.get(position);

		return returnShopListSerializer;
	}
	
	private String userName;

	class ViewHolder {
		ImageView ivShopPic;
		TextView tvShopName;
		TextView tvShopAddress;
		TextView tvShopPhonePay;
		TextView tvShopDistance;
		TextView tvShopAverage;
		ImageView btnCheck;
		private LinearLayout llShopDetail;

	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
