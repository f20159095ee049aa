/*
 * Fixes its rows once, in the constructor, by picking one inner array; after that only the
 * selected index changes. setSelectedPosition only stores the index, so rows already drawn keep
 * their old look until the list redraws them, for instance after notifyDataSetChanged. getView
 * reuses rows through a ViewHolder kept in the view's tag.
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
 * Sub list of the shop type popup: the entries subList[mainIndex] of the main row chosen. A null
 * subList (a popup with only a main list) or a missing row gives an empty list. The selected row
 * shows its marker line and highlighted text.
 */
public class ShopDetailTypeAdapter extends BaseAdapter {

    private static final int COLOR_SELECTED_TEXT = 0xFFFF6600;
    private static final int COLOR_NORMAL_TEXT = 0xFF333333;

    private final LayoutInflater mInflater;
    private final String[] mItems;
    /**
     * -1 matches no position, so no row is highlighted until a selection is set.
     */
    private int mSelectedPosition = -1;

    public ShopDetailTypeAdapter(Context context, String[][] subList, int mainIndex) {
        mInflater = LayoutInflater.from(context);
        // Each test guards the next. With three main rows, a mainIndex of 3 or -1, or a null inner
        // array, gives an empty list instead of an exception.
        if (subList != null && mainIndex >= 0 && mainIndex < subList.length && subList[mainIndex] != null) {
            mItems = subList[mainIndex];
        } else {
            mItems = new String[0];
        }
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public Object getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.shop_detail_type_item, parent, false);
            holder = new ViewHolder();
            holder.tvType = (TextView) convertView.findViewById(android.R.id.text1);
            holder.ivLine = convertView.findViewById(R.id.iv_shop_detail_type_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Colour and line are set on every call, selected or not, so a recycled row never keeps
        // the highlight of the position it showed before.
        boolean selected = position == mSelectedPosition;
        holder.tvType.setText(mItems[position]);
        holder.tvType.setTextColor(selected ? COLOR_SELECTED_TEXT : COLOR_NORMAL_TEXT);
        holder.ivLine.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private static class ViewHolder {
        TextView tvType;
        View ivLine;
    }
}
