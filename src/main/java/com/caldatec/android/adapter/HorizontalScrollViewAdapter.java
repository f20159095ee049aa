/*
 * Binds a list of image paths to square thumbnails for a horizontally scrolling gallery. Each
 * bound thumbnail is sized to 110 dp, center-cropped and loaded through ImageUtil. Tapping one
 * opens FullscreenActivity with every path and the tapped index, using a fade transition. The list
 * passed to the constructor is held as is, so its current contents drive getCount, getItem and
 * each click.
 */
package com.caldatec.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caldatec.android.R;
import com.caldatec.android.activity.FullscreenActivity;
import com.caldatec.android.utils.DensityUtil;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.StringUtils;

import java.util.List;

public class HorizontalScrollViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> mDatas;
	private Activity mContext;

	public HorizontalScrollViewAdapter(Activity context, List<String> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDatas = list;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating against parent without attaching gives the row layout parameters from the
			// parent. The image's own parameters are cast to RelativeLayout.LayoutParams below, so
			// its container in the item layout must be a RelativeLayout.
			convertView = mInflater.inflate(R.layout.player_info_gallery_item,
					parent, false);

			viewHolder.mImg = (ImageView) convertView
					.findViewById(R.id.id_index_gallery_item_image);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) viewHolder.mImg
				.getLayoutParams();
		// Width and height are set from 110 dp on every bind, converted to pixels by
		// DensityUtil.dip2px for the current display.
		rp.width = DensityUtil.dip2px(mContext, 110);
		rp.height = DensityUtil.dip2px(mContext, 110);
		viewHolder.mImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		viewHolder.mImg.setLayoutParams(rp);

		ImageUtil.setImage(
				StringUtils.getThumbPath(mContext, mDatas.get(position), 100),
				R.drawable.pay_place_default, viewHolder.mImg);

		viewHolder.mImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Copies all paths into an array at click time, so the array matches the list as
				// it is when tapped.
				String[] img = new String[mDatas.size()];

				for (int i = 0; i < mDatas.size(); i++) {
					img[i] = mDatas.get(i);
				}

				Intent intent = new Intent(mContext, FullscreenActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArray("image_urls", img);
				intent.putExtras(bundle);
				// The index is sent 1-based: tapping the third thumbnail (position 2) sends 3.
				intent.putExtra("place_number", position + 1);
				mContext.startActivity(intent);
				mContext.overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);

			}
		});

		return convertView;
	}

	private class ViewHolder {
		ImageView mImg;
	}

	/**
	 * Reads the display width in pixels from the context's resources; it uses no adapter state.
	 */
	public static int getScreenWidthPix(Context context) {

		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		return dm.widthPixels;

	}

}
