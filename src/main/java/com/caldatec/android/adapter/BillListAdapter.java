/*
 * Shows bills as list rows, each with a shop brand thumbnail, the shop name, the amount paid and
 * the creation time. Pages of BillListResponse are kept as given, and their getResults lists are
 * joined in page order into one row list. getCount, getView and getOnePlayInfo all index that row
 * list by position, and updateResponseList rebuilds both lists.
 */
package com.caldatec.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldatec.android.R;
import com.caldatec.android.entity.BillListResponse;
import com.caldatec.android.entity.BillListSerializer;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;

public class BillListAdapter extends BaseAdapter {

    /**
     * The joined rows: page one's results, then page two's, and so on, so position 0 is the first
     * result of the first page.
     */
    private List<BillListSerializer> billListSerializers;
    private Context mContext;
    /**
     * The row view and holder of the latest getView call, kept in fields and overwritten on each
     * call.
     */
    private View v;
    private ViewHolder viewHolder;
    private List<BillListResponse> billListResponses = new LinkedList<BillListResponse>();

    /**
     * A null list gives zero rows; every page's getResults must be non-null, since addAll is
     * called on it.
     */
    public BillListAdapter(Activity context, List<BillListResponse> mBillListResponse) {
        this.mContext = context;
        billListSerializers = new LinkedList<BillListSerializer>();
        if (mBillListResponse != null) {
            billListResponses.addAll(mBillListResponse);
            for (BillListResponse billListResponse : billListResponses) {
                billListSerializers.addAll(billListResponse.getResults());
            }
        }
    }

    @Override
    public int getCount() {
        return billListSerializers != null ? billListSerializers.size() : 0;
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
        v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.bill_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.mIvPic = (ImageView) v.findViewById(R.id.niv_shop_pic);
            viewHolder.mBillShopName = (TextView) v.findViewById(R.id.tv_shop_name);
            viewHolder.mBillShopPayNumber = (TextView) v.findViewById(R.id.tv_shop_pay_number);
            viewHolder.mBillShopTime = (TextView) v.findViewById(R.id.tv_shop_time);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        ImageUtil.setImage(StringUtils.getThumbPath(mContext, billListSerializers.get(position).getShop().getBrand(), 120), R.drawable.pay_place_default, viewHolder.mIvPic);
        viewHolder.mBillShopName.setText(billListSerializers.get(position).getShop().getName());
        // A pay of 12.5, for example, shows as "¥ 12.5元".
        viewHolder.mBillShopPayNumber.setText("¥ " + billListSerializers.get(position).getPay() + "元");
        viewHolder.mBillShopTime.setText(billListSerializers.get(position).getCreated());
        return v;
    }

    class ViewHolder {
        private ImageView mIvPic;
        private TextView mBillShopName;
        private TextView mBillShopPayNumber;
        private TextView mBillShopTime;
    }

    public void updateResponseList(List<BillListResponse> newlist) {
        // A null or empty list keeps the current rows, but notifyDataSetChanged runs either way. A
        // non-empty list replaces the rows rather than appending to them, so all pages loaded so
        // far must be passed to keep earlier ones.
        if (newlist != null && !newlist.isEmpty()) {
            billListResponses.clear();
            billListSerializers.clear();
            billListResponses.addAll(newlist);
            for (BillListResponse billListResponse : billListResponses) {
                billListSerializers.addAll(billListResponse.getResults());
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Returns the joined row at position; an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public BillListSerializer getOnePlayInfo(int position) {
        return billListSerializers.get(position);
    }
}
