/*
 * Shows user search results as rows with a round avatar, a nickname and a username. The
 * constructor and updateResponseList copy the given responses into messageSearchResponses, one row
 * per response, and getCount, getView and getOnePlayInfo index that list directly.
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
import com.caldatec.android.entity.MessageSearchResponse;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.StringUtils;
import com.caldatec.android.view.CircleImageView;

import java.util.LinkedList;
import java.util.List;

public class MessageSearchAdapter extends BaseAdapter{

	private List<MessageSearchResponse> messageSearchResponses = new LinkedList<MessageSearchResponse>();
	private MessageSearchResponse returnMessageSearchResponse;
	private View v;
	private ViewHolder viewHolder; 
	private Context mContext;
	
	public MessageSearchAdapter(Activity context, List<MessageSearchResponse> mMessageSearchResponse) {
		mContext = context;

		if (mMessageSearchResponse != null)
		{	
			messageSearchResponses.addAll(mMessageSearchResponse);
		}
		
	}

	@Override
	public int getCount() {
		return messageSearchResponses != null ? messageSearchResponses.size() : 0;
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
		// The row and its ViewHolder are kept in fields that every getView call overwrites; a
		// passed-in row is reused through its tag.
		v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			v = vi.inflate(R.layout.message_search_item_layout, null);
			viewHolder = new ViewHolder();
			// The found view is cast to CircleImageView, so rniv_search_pic in the item layout
			// must be of that type.
			viewHolder.mIvPic = (CircleImageView) v.findViewById(R.id.rniv_search_pic);
			viewHolder.mVisitNickName = (TextView) v.findViewById(R.id.tv_search_nickname);
			viewHolder.mUserName = (TextView) v.findViewById(R.id.tv_search_username);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)v.getTag();
		}
		
		// The avatar thumbnail is requested with size argument 120, and
		// R.drawable.pay_place_default is passed as the default image.
		ImageUtil.setImage( StringUtils.getThumbPath(mContext, messageSearchResponses.get(position).getAvatar(), 120), R.drawable.pay_place_default, viewHolder.mIvPic);
		
		viewHolder.mVisitNickName.setText(messageSearchResponses.get(position).getNickname());
		viewHolder.mUserName.setText(messageSearchResponses.get(position).getUsername());

		return v;
	}

	
	class ViewHolder {
		private CircleImageView mIvPic;
		private TextView mVisitNickName;
		private TextView mUserName;

	}

	/**
	 * A null or empty result keeps the previous rows on screen; notifyDataSetChanged is called
	 * regardless.
	 */
	public void updateResponseList(List<MessageSearchResponse> newlist) {

		if (newlist != null && !newlist.isEmpty()) {
			messageSearchResponses.clear();
			messageSearchResponses.addAll(newlist);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Stores the looked-up response in returnMessageSearchResponse before returning it, so that
	 * field holds the last item fetched.
	 */
	public MessageSearchResponse getOnePlayInfo(int position)
	{
		returnMessageSearchResponse = messageSearchResponses.get(position);
		
		return returnMessageSearchResponse;
	}
}
