/*
 * Lists blocked users, each row showing a circular avatar thumbnail and the nickname. The rows are
 * copied once from the constructor's list and no method here changes them; getOnePlayInfo returns
 * the entry behind a position.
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
import com.caldatec.android.entity.BlackListSerializer;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.StringUtils;
import com.caldatec.android.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class BlackListAdapter extends BaseAdapter {
    private List<BlackListSerializer> blackListSerializers;
    private Context mContext;
    /**
     * The row view and holder of the latest getView call, kept in fields and overwritten on each
     * call.
     */
    private View view;
    private ViewHolder viewHolder;

    /**
     * A null list gives zero rows; otherwise the items are copied, so later changes to the
     * caller's list are not shown.
     */
    public BlackListAdapter(Activity context, List<BlackListSerializer> mBlackListSerializer) {
        this.mContext = context;
        blackListSerializers = new ArrayList<BlackListSerializer>();
        if (mBlackListSerializer != null) {
            blackListSerializers.addAll(mBlackListSerializer);
        }
    }

    @Override
    public int getCount() {
        return blackListSerializers != null ? blackListSerializers.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.my_black_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.mIvPic = (CircleImageView) view.findViewById(R.id.niv_black_list_pic);
            viewHolder.mNickName = (TextView) view.findViewById(R.id.tv_black_list_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Thumbnail of size 120 from the avatar path, with user_default as the placeholder.
        ImageUtil.setImage(StringUtils.getThumbPath(mContext, blackListSerializers.get(position).getAvatar(), 120), R.drawable.user_default, viewHolder.mIvPic);
        viewHolder.mNickName.setText(blackListSerializers.get(position).getNickname());
        return view;
    }

    class ViewHolder {
        private CircleImageView mIvPic;
        private TextView mNickName;
    }

    /**
     * An out-of-range position throws IndexOutOfBoundsException.
     */
    public BlackListSerializer getOnePlayInfo(int position) {
        return blackListSerializers.get(position);
    }
}
