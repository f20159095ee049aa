/*
 * Shows a list of friends as rows with an avatar and a nickname. The constructor and
 * updateResponseList flatten the getData() lists of every FriendListResponse, in page order, into
 * friendInfoSerializers. getCount, getView and getOnePlayInfo all read that flat list, so
 * positions run across pages.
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
import com.caldatec.android.entity.FriendInfoSerializer;
import com.caldatec.android.entity.FriendListResponse;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;

public class FollowListAdapter extends BaseAdapter{

	private List<FriendListResponse> friendListResponses = new LinkedList<FriendListResponse>();
	private List<FriendInfoSerializer> friendInfoSerializers = new LinkedList<FriendInfoSerializer>();
	
	private View v ;
	private ViewHolder viewHolder; 
	private Context mContext;
	
	public FollowListAdapter(Activity context, List<FriendListResponse> mFriendListResponse) {
		mContext = context;
		if (mFriendListResponse != null)
		{
			friendListResponses.addAll(mFriendListResponse);
			// With pages holding 3 and 2 friends, positions 0 to 2 come from the first page and 3
			// to 4 from the second.
			for (FriendListResponse friendListResponse : friendListResponses)
				friendInfoSerializers.addAll(friendListResponse.getData());
		}
	}

	@Override
	public int getCount() {
		return friendInfoSerializers != null ? friendInfoSerializers.size() : 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A passed-in row is reused with the ViewHolder stored in its tag; only a new row is
		// inflated and has its views looked up.
		v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			v = vi.inflate(R.layout.message_address_list_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.mIvPic = (ImageView) v.findViewById(R.id.niv_friend_pic);
			viewHolder.mFriendName = (TextView) v.findViewById(R.id.tv_friend_nickname);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)v.getTag();
		}
		
		// The thumbnail path is built by StringUtils.getThumbPath with size argument 120, and
		// R.drawable.user_default is passed as the default image.
		ImageUtil.setImage(StringUtils.getThumbPath(mContext, friendInfoSerializers.get(position).getAvatar(), 120), R.drawable.user_default, viewHolder.mIvPic);
		
		viewHolder.mFriendName.setText(friendInfoSerializers.get(position).getNickname());

		
		return v;
	}

	
	class ViewHolder {
		private ImageView mIvPic;
		private TextView mFriendName;
	}

	/**
	 * A null or empty list keeps the current friends; notifyDataSetChanged runs in both cases.
	 */
	public void updateResponseList(List<FriendListResponse> newlist) {

		if (newlist != null && !newlist.isEmpty()) {
			friendListResponses.clear();
			friendInfoSerializers.clear();
			friendListResponses.addAll(newlist);
			for (FriendListResponse friendListResponse : friendListResponses)
				friendInfoSerializers.addAll(friendListResponse.getData());
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the friend at the flattened position.
	 */
	public FriendInfoSerializer getOnePlayInfo(int position)
	{
		return friendInfoSerializers.get(position);
	}

}
