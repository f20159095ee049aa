/*
 * Shows the given type names one per row and remembers one selected index. setSelectedPosition
 * only stores it, so rows change their look when the list next redraws them. getView inflates a
 * row only when none is offered for reuse, and keeps the row's three views in a ViewHolder in its
 * tag.
 */
package com.caldatec.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldatec.android.R;

/**
 * Main list of the shop type popup (ShopTypePopupWindow). The selected row is drawn white with
 * its marker line showing, the other rows grey.
 */
public class ShopTypeAdapter extends BaseAdapter {

    private static final int COLOR_SELECTED_BG = 0xFFFFFFFF;
    private static final int COLOR_NORMAL_BG = 0xFFEEEEEE;
    private static final int COLOR_SELECTED_TEXT = 0xFFFF6600;
    private static final int COLOR_NORMAL_TEXT = 0xFF333333;

    private final LayoutInflater mInflater;
    private final String[] mTypes;
    private int mSelectedPosition = -1;

    public ShopTypeAdapter(Context context, String[] types) {
        mInflater = LayoutInflater.from(context);
        // The caller's array is kept as it is, not copied, and may be null.
        mTypes = types;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    @Override
    public int getCount() {
        // A null array counts as empty. A list asks for items only below getCount, so getItem and
        // getView never reach the null array.
        return mTypes == null ? 0 : mTypes.length;
    }

    @Override
    public Object getItem(int position) {
        return mTypes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.shop_type_item, parent, false);
            holder = new ViewHolder();
            holder.llItem = convertView.findViewById(R.id.ll_shop_type);
            holder.tvType = (TextView) convertView.findViewById(android.R.id.text1);
            holder.ivLine = convertView.findViewById(R.id.iv_shop_type_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text colour, background and line are all reset on every call, so a recycled row drops
        // the look of its previous position. INVISIBLE keeps the line's space, so the text does
        // not shift when the selection moves.
        boolean selected = position == mSelectedPosition;
        holder.tvType.setText(mTypes[position]);
        holder.tvType.setTextColor(selected ? COLOR_SELECTED_TEXT : COLOR_NORMAL_TEXT);
        holder.llItem.setBackgroundColor(selected ? COLOR_SELECTED_BG : COLOR_NORMAL_BG);
        holder.ivLine.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private static class ViewHolder {
        View llItem;
        TextView tvType;
        View ivLine;
    }
}
