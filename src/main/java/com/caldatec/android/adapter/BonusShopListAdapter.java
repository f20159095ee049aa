/*
 * Lists the shops tied to red-envelope entries, each row showing the shop's brand thumbnail, name,
 * average spend, address and distance in kilometres. The entries are copied into the adapter's own
 * list at construction and replaced by updateResponseList. getView formats one entry per row, and
 * getOnePlayInfo returns the entry at a position.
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
import com.caldatec.android.entity.RedEnvelopeInfoSerializer;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BonusShopListAdapter extends BaseAdapter {

    private List<RedEnvelopeInfoSerializer> redEnvelopeInfoSerializers;
    /**
     * Two decimal places with at least one integer digit: 0.5 formats as "0.50" and 12.3456 as
     * "12.35".
     */
    private DecimalFormat df;
    private Context mContext;
    private View v;
    private ViewHolder viewHolder;

    /**
     * A null list gives zero rows; otherwise the items are copied into the adapter's list.
     */
    public BonusShopListAdapter(Activity context, List<RedEnvelopeInfoSerializer> mRedEnvelopeInfoSerializer) {
        this.mContext = context;
        redEnvelopeInfoSerializers = new ArrayList<RedEnvelopeInfoSerializer>();
        df = new DecimalFormat("######0.00");
        if (mRedEnvelopeInfoSerializer != null) {
            redEnvelopeInfoSerializers.addAll(mRedEnvelopeInfoSerializer);
        }
    }

    @Override
    public int getCount() {
        return redEnvelopeInfoSerializers != null ? redEnvelopeInfoSerializers.size() : 0;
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
            v = inflater.inflate(R.layout.bonus_shop_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ivShopPic = (ImageView) v.findViewById(R.id.niv_shop_item_pic);
            viewHolder.tvShopName = (TextView) v.findViewById(R.id.tv_shop_item_name);
            viewHolder.tvShopAverage = (TextView) v.findViewById(R.id.tv_shop_item_average);
            viewHolder.tvShopAddress = (TextView) v.findViewById(R.id.tv_shop_item_address);
            viewHolder.tvShopDistance = (TextView) v.findViewById(R.id.tv_shop_item_disstence);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        // With no shop the row shows the layout's defaults: the default image and no texts.
        if (redEnvelopeInfoSerializers.get(position).getShop() != null) {
            ImageUtil.setImage(StringUtils.getThumbPath(mContext, redEnvelopeInfoSerializers.get(position).getShop().getBrand(), 120), R.drawable.pay_place_default, viewHolder.ivShopPic);
            viewHolder.tvShopName.setText(redEnvelopeInfoSerializers.get(position).getShop().getName());
            // An average of 50, for example, shows as "人均50元".
            viewHolder.tvShopAverage.setText(String.format("人均%s元", redEnvelopeInfoSerializers.get(position).getShop().getAverage()));
            viewHolder.tvShopAddress.setText(redEnvelopeInfoSerializers.get(position).getShop().getAddress());
            // The distance is divided by 1000, as metres to kilometres; 1234 becomes 1.234 and
            // shows as "1.23km".
            double distanceKm = Double.valueOf(redEnvelopeInfoSerializers.get(position).getDistance()) / 1000;
            viewHolder.tvShopDistance.setText(String.format("%skm", df.format(distanceKm)));
        } else {
            // Clearing is needed because a recycled convertView may still hold another shop's
            // image and texts.
            viewHolder.ivShopPic.setImageResource(R.drawable.pay_place_default);
            viewHolder.tvShopName.setText("");
            viewHolder.tvShopAverage.setText("");
            viewHolder.tvShopAddress.setText("");
            viewHolder.tvShopDistance.setText("");
        }
        return v;
    }

    public void updateResponseList(List<RedEnvelopeInfoSerializer> newlist) {
        // A null or empty list keeps the current rows, but the list is still notified; a non-empty
        // list replaces every row rather than appending.
        if (newlist != null && !newlist.isEmpty()) {
            redEnvelopeInfoSerializers.clear();
            redEnvelopeInfoSerializers.addAll(newlist);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Caches a row's child views, stored as the row's tag for reuse.
     */
    class ViewHolder {
        ImageView ivShopPic;
        TextView tvShopName;
        TextView tvShopAverage;
        TextView tvShopAddress;
        TextView tvShopDistance;
    }

    /**
     * An out-of-range position throws IndexOutOfBoundsException.
     */
    public RedEnvelopeInfoSerializer getOnePlayInfo(int position) {
        return redEnvelopeInfoSerializers.get(position);
    }
}
