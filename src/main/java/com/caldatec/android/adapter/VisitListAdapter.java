/*
 * Flattens a list of `VisitListResponse` pages into one list of `VisitListSerializer` entries and
 * binds each to a visit row showing an avatar, nickname, created time and brief text. The
 * constructor and `updateResponseList` rebuild the flat list by appending each response's results
 * in order. `getView` and `getOnePlayInfo` read that list by row position, and rows are recycled
 * through a `ViewHolder` kept in each view's tag.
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
import com.caldatec.android.entity.VisitListResponse;
import com.caldatec.android.entity.VisitListSerializer;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;

public class VisitListAdapter extends BaseAdapter {
	private Context mContext;
	private List<VisitListResponse> visitListResponses = new LinkedList<VisitListResponse>();
	private List<VisitListSerializer> visitListSerializers = new LinkedList<VisitListSerializer>();
	private ViewHolder viewHolder;
	private View v;
	private VisitListSerializer returnVisitListSerializer;

	public VisitListAdapter(Activity context, List<VisitListResponse> mVisitListResponse) {
		this.mContext = context;
		// A null list leaves the adapter empty. Each response's `getResults()` must be non-null.
		if (mVisitListResponse != null) {
			visitListResponses.addAll(mVisitListResponse);
			for (VisitListResponse visitListResponse : visitListResponses) {
				visitListSerializers.addAll(visitListResponse.getResults());
			}

		}

	}

	@Override
	public int getCount() {
		return visitListSerializers != null ? visitListSerializers.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int postion) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		v = convertView;
		// Inflates only when no recycled view is offered, so `findViewById` runs once per row
		// view.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.my_visit_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mIvPic = (ImageView) v.findViewById(R.id.niv_visit_pic);
			viewHolder.mVisitName = (TextView) v.findViewById(R.id.tv_visit_name);
			viewHolder.mVisitTime = (TextView) v.findViewById(R.id.tv_visit_time);
			viewHolder.mVisitBrief = (TextView) v.findViewById(R.id.tv_visit_brief);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		// The avatar is requested as a 120 thumbnail. The user placeholder stands in while it
		// loads.
		ImageUtil.setImage(StringUtils.getThumbPath(mContext, visitListSerializers.get(position).getAvatar(), 120), R.drawable.user_default, viewHolder.mIvPic);
		viewHolder.mVisitName.setText(visitListSerializers.get(position).getNickname());
		// The created value is shown exactly as received, with no date parsing.
		viewHolder.mVisitTime.setText(visitListSerializers.get(position).getCreated());
		viewHolder.mVisitBrief.setText(visitListSerializers.get(position).getBrief());
		return v;
	}

	public void updateResponseList(List<VisitListResponse> newlist) {
		// A null or empty list keeps the current rows, yet the list view is still notified.
		if (newlist != null && !newlist.isEmpty()) {
			visitListResponses.clear();
			visitListSerializers.clear();
			visitListResponses.addAll(newlist);
			for (VisitListResponse visitListResponse : visitListResponses) {
				visitListSerializers.addAll(visitListResponse.getResults());
			}

		}

		notifyDataSetChanged();

	}

	public VisitListSerializer getOnePlayInfo(int position) {

		// `LinkedList.get` walks the list to the position and throws for one outside `getCount()`.
		// The result is also kept in a field.
		returnVisitListSerializer = visitListSerializers.get(position);
		
		return returnVisitListSerializer;

	}

	class ViewHolder {
		private ImageView mIvPic;
		private TextView mVisitName;
		private TextView mVisitTime;
		private TextView mVisitBrief;
	}

}
