/*
 * Binds the `MyHongbaoSerializer` entries of a `MyHongbaoResponse` to list rows, showing amount,
 * title, scope, validity dates and a used marker for each. The constructor and
 * `updateResponseList` both clear the adapter's own list and refill it from the response's
 * results. `getView` then reads that list by position, reusing recycled rows through a
 * `ViewHolder` kept in the row's tag. `getOnePlayInfo` returns the entry behind a given row.
 */
package com.caldatec.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldatec.android.R;
import com.caldatec.android.entity.MyHongbaoResponse;
import com.caldatec.android.entity.MyHongbaoSerializer;
import com.caldatec.android.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;

public class RedEnvelopListAdapter extends BaseAdapter {
	private Context mContext;
	private MyHongbaoResponse myHongbaoResponse = new MyHongbaoResponse();
	/**
	 * Rows read only from this list. It is cleared and refilled in place rather than replaced, so
	 * it always holds the results of the latest response.
	 */
	private List<MyHongbaoSerializer> myHongbaoSerializers = new LinkedList<MyHongbaoSerializer>();
	private ViewHolder viewHolder;

	/**
	 * The constructor calls `getResults()` on the response, so the response must not be null.
	 */
	public RedEnvelopListAdapter(Context context, MyHongbaoResponse hongbaoResponse) {
		this.mContext = context;
		if (myHongbaoSerializers != null) {
			myHongbaoSerializers.clear();
			myHongbaoResponse = hongbaoResponse;
			myHongbaoSerializers.addAll(hongbaoResponse.getResults());
		}
	}

	@Override
	public int getCount() {
		return myHongbaoSerializers != null ? myHongbaoSerializers.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A row is inflated only when no recycled view is offered. Its holder goes into the tag so
		// later binds skip the `findViewById` lookups.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.my_hongbao_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.tvHongbaoMoney = (TextView) v.findViewById(R.id.tv_hongbao_money);
			viewHolder.tvTitle = (TextView) v.findViewById(R.id.tv_title);
			viewHolder.tvText = (TextView) v.findViewById(R.id.tv_text);
			viewHolder.tvDate = (TextView) v.findViewById(R.id.tv_date);
			viewHolder.llMtHongbao = (LinearLayout) v.findViewById(R.id.ll_my_hongbao);
			viewHolder.ivHasUsed = (ImageView) v.findViewById(R.id.iv_has_used);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		double d = myHongbaoSerializers.get(position).getMoney();
		// The amount is formatted to two decimals, so 5.0 becomes "5.00" and is shown as "￥5.00".
		String money = String.format("%.2f", d);
		viewHolder.tvHongbaoMoney.setText(String.format("￥%s", money));
		// When the title is blank the TextView keeps the text it already held, which on a recycled
		// row is an earlier row's title.
		if (StringUtils.isNotBlank(myHongbaoSerializers.get(position).getTitle())) {
			viewHolder.tvTitle.setText(myHongbaoSerializers.get(position).getTitle());
		}
		// Only the first scope's name is shown. An empty scope list shows the no-limit text, and a
		// null list leaves the text untouched.
		if (myHongbaoSerializers.get(position).getUse_scopes() != null) {

			if (myHongbaoSerializers.get(position).getUse_scopes().size() != 0) {
				if (StringUtils.isNotBlank(myHongbaoSerializers.get(position).getUse_scopes().get(0).getName())) {
					viewHolder.tvText.setText(mContext.getResources().getString(R.string.my_coupon_use_shop)
							+ myHongbaoSerializers.get(position).getUse_scopes().get(0).getName());

				}
			} else {
				viewHolder.tvText.setText(mContext.getResources().getString(R.string.my_coupon_use_shop) + mContext.getResources().getString(R.string.no_use_limit));
			}
		}
		// Shows the first ten characters of both the created and expired values, so both must be
		// at least that long and expired must be non-null.
		if (StringUtils.isNotBlank(myHongbaoSerializers.get(position).getCreated())) {
			viewHolder.tvDate.setText("有效期:" + myHongbaoSerializers.get(position).getCreated().substring(0, 10) + " - "
					+ myHongbaoSerializers.get(position).getExpired().substring(0, 10));

		}

		// Both branches set the background and the marker visibility, so a recycled row never
		// keeps the used look of a previous entry. `getState()` must be non-null.
		if (myHongbaoSerializers.get(position).getState().equals("used")) {
			viewHolder.llMtHongbao.setBackgroundResource(R.drawable.item_bonus_used_bg);
			viewHolder.ivHasUsed.setVisibility(View.VISIBLE);
		} else {
			viewHolder.llMtHongbao.setBackgroundResource(R.drawable.item_bonus_bg);
			viewHolder.ivHasUsed.setVisibility(View.GONE);

		}
		return v;
	}

	/**
	 * A null list keeps the current rows but still notifies the list view.
	 */
	public void updateResponseList(MyHongbaoResponse newlist) {
		if (newlist != null) {
			myHongbaoSerializers.clear();
			myHongbaoResponse = newlist;
			myHongbaoSerializers.addAll(myHongbaoResponse.getResults());
		}

		notifyDataSetChanged();

	}

	/**
	 * Throws `IndexOutOfBoundsException` for a position outside `getCount()`.
	 */
	public MyHongbaoSerializer getOnePlayInfo(int position) {

		return myHongbaoSerializers.get(position);

	}

	class ViewHolder {
		private TextView tvHongbaoMoney;
		private TextView tvTitle;
		private TextView tvText;
		private LinearLayout llMtHongbao;
		private TextView tvDate;
		private ImageView ivHasUsed;
	}

}
