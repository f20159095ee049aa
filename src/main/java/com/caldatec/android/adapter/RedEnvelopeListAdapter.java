/*
 * Lists red-envelope events, each row showing an image, a start-time label, a title and a state
 * text. For an event whose start lies ahead, `getView` starts a `MyThread` that counts down once a
 * second and sends the remaining time to a per-position `Handler`, which writes it to the row's
 * state TextView on the thread that created the handler. The countdown's per-position data lives
 * in parallel arrays of ten, indexed by list position and shared between `getView` and the
 * threads. `getView` must fill `handler[position]` and `views[position]` before starting the
 * thread, because the thread reads them. The static `clooseThread` flag stops every running
 * countdown.
 */
package com.caldatec.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RedEnvelopeListAdapter extends BaseAdapter {
	private Context mContext;
	private List<RedEnvelopeInfoSerializer> redEnvelopeInfoSerializers = new ArrayList<RedEnvelopeInfoSerializer>();
	private ViewHolder viewHolder;
	/**
	 * Set in `getView` to 0 (not begun), 1 (running) or 2 (ended). Every bind overwrites it, so it
	 * holds the state of the last row bound.
	 */
	private int redEnvelopeState;
	private View v;
	/**
	 * All per-position arrays hold ten slots, so binding position 10 or above throws
	 * `ArrayIndexOutOfBoundsException`.
	 */
	private int[] houre = new int[10];
	private int[] min = new int[10];
	private int[] sec = new int[10];
	/**
	 * Seconds left until the start time. The thread loops while this stays above zero.
	 */
	private Long[] totalSec = new Long[10];
	private StringBuffer[] time = new StringBuffer[10];
	/**
	 * Static, so it is shared by every adapter instance. Setting it true makes each running
	 * `MyThread` return at its next check.
	 */
	private static boolean clooseThread = false;
	private Handler[] handler = new Handler[10];
	private MyThread[] myThreads = new MyThread[10];
	private TextView[] views = new TextView[10];

	public RedEnvelopeListAdapter(Activity context, List<RedEnvelopeInfoSerializer> redEnvelopeInfoLists) {
		this.mContext = context;
		// Reset here so this adapter's countdowns run even if an earlier instance stopped them.
		clooseThread = false;

		if (redEnvelopeInfoLists != null) {
			redEnvelopeInfoSerializers.addAll(redEnvelopeInfoLists);

		}

	}

	public static boolean isClooseThread() {
		return clooseThread;
	}

	public static void setClooseThread(boolean clooseThread) {
		RedEnvelopeListAdapter.clooseThread = clooseThread;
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
	public View getView(final int position, View view, ViewGroup parent) {
		v = view;
		if (v != null) {
			viewHolder = (ViewHolder) v.getTag();
		} else {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.bonus_list_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.ivBonusTitlePic = (ImageView) v.findViewById(R.id.iv_bonus_title_pic);
			viewHolder.tvRobTime = (TextView) v.findViewById(R.id.tv_rob_time);
			viewHolder.tvBonusState = (TextView) v.findViewById(R.id.tv_bonus_state);
			viewHolder.tvBonusTiele = (TextView) v.findViewById(R.id.tv_bonus_tiele);
			v.setTag(viewHolder);

		}
		RedEnvelopeInfoSerializer redEnvelopeInfoSerializer = redEnvelopeInfoSerializers.get(position);
		// Uses the first gallery image, so an empty gallery throws.
		String url = redEnvelopeInfoSerializer.getGallery().get(0).getImage();
		ImageUtil.setImage(StringUtils.getThumbPath(mContext, url, 200), R.drawable.pay_place_default, viewHolder.ivBonusTitlePic);
		// Stored by position so the handler and countdown thread write to the TextView last bound
		// to this position; its tag is the position it shows now, so a reused view is left alone.
		views[position] = viewHolder.tvBonusState;
		viewHolder.tvBonusState.setTag(position);

		// Shows the countdown text sent by MyThread
		handler[position] = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Matches the `what` value `MyThread` sets on each message.
				case 0x3bd:
					if (views[position].getTag().equals(position)) {
						views[position].setText(msg.getData().getString("time"));
					}
					break;

				default:
					break;
				}
			}
		};
		// The now, start and end strings must all match this pattern to parse.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = null;
		Date begin = null;
		Date end = null;
		try {
			now = df.parse(redEnvelopeInfoSerializer.getNow());
			begin = df.parse(redEnvelopeInfoSerializer.getStart_time());
			end = df.parse(redEnvelopeInfoSerializer.getEnd_time());
			if (begin.getTime() > now.getTime()) {
				redEnvelopeState = 0;
				// Example: with `begin` − `now` = 3,725,000 ms, hours = 1, minutes = (3,725,000 −
				// 3,600,000) / 60,000 = 2, seconds = 3725 % 60 = 5 and `totalSec` = 3725. The
				// first text is "1:2:5", unpadded until the thread's first tick.
				houre[position] = (int) ((begin.getTime() - now.getTime()) / (60 * 60 * 1000));
				min[position] = (int) ((begin.getTime() - now.getTime() - houre[position] * 60 * 60 * 1000) / (60 * 1000));
				sec[position] = (int) ((begin.getTime() - now.getTime()) / 1000 % 60);
				totalSec[position] = (begin.getTime() - now.getTime()) / 1000;
				time[position] = new StringBuffer();
				time[position].append(houre[position] + ":" + min[position] + ":" + sec[position]);
				// A new thread is started each time this row is bound before its start time; it
				// replaces the position's old one, which then stops.
				myThreads[position] = new MyThread();
				myThreads[position].position = position;
				myThreads[position].start();

			} else if (end.getTime() < now.getTime()) {
				redEnvelopeState = 2;
				viewHolder.tvBonusState.setText(R.string.bonus_out_time);

			} else {
				redEnvelopeState = 1;
				viewHolder.tvBonusState.setText(R.string.bonus_is_begin);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The month and day, each zero-padded, come first only when the start falls on a different
		// day of the month than now. The hour and minute are always padded, so a same-day start at
		// 9:05 gives "09:05".
		StringBuffer strBegintime = new StringBuffer();
		if (begin.getDate() != now.getDate()) {
			int month = begin.getMonth() + 1;
			if (month < 10) {
				strBegintime.append("0");
			}
			strBegintime.append(month + "月");
			if (begin.getDate() < 10) {
				strBegintime.append("0");
			}
			strBegintime.append(begin.getDate() + "号  ");

		}
		if (begin.getHours() < 10) {
			strBegintime.append("0");
		}
		strBegintime.append(begin.getHours() + ":");
		if (begin.getMinutes() < 10) {
			strBegintime.append("0");
		}
		strBegintime.append(begin.getMinutes());

		viewHolder.tvRobTime.setText(strBegintime + mContext.getResources().getString(R.string.punctual_rob));
		viewHolder.tvBonusTiele.setText(redEnvelopeInfoSerializer.getTitle());

		return v;
	}

	class ViewHolder {
		ImageView ivBonusTitlePic;
		TextView tvRobTime;
		TextView tvBonusState;
		TextView tvBonusTiele;
	}

	class MyThread extends Thread {
		/**
		 * Must be set before `start()`, since `run()` indexes every array with it.
		 */
		public int position;

		@Override
		public void run() {
			// Ticks once a second until totalSec reaches zero. Returning on the static flag, or
			// once a newer thread has replaced this one, skips the final "begun" text.
			while (totalSec[position] > 0) {
				if (clooseThread || myThreads[position] != this) {
					return;
				}
				// Each tick takes one second off `totalSec` and borrows from minutes and hours.
				// For example 1:00:00 becomes 0:59:59. When all three are already zero the loop
				// breaks early.
				totalSec[position]--;
				if (sec[position] != 0) {
					sec[position]--;
				} else {
					sec[position] = 59;
					if (min[position] != 0) {
						min[position]--;
					} else if (houre[position] != 0) {
						min[position] = 59;
						houre[position]--;
					} else {
						break;
					}
				}
				// Pads each field to two digits, so 0:59:59 is sent as "00:59:59". Hours above 99
				// keep all their digits.
				if (houre[position] < 10) {
					time[position].delete(0, time[position].length());
					time[position].append("0" + houre[position]);
				} else {
					time[position].delete(0, time[position].length());
					time[position].append("" + houre[position]);
				}

				time[position].append(":");
				if (min[position] < 10) {
					time[position].append("0" + min[position]);
				} else {
					time[position].append("" + min[position]);
				}
				time[position].append(":");
				if (sec[position] < 10) {
					time[position].append("0" + sec[position]);
				} else {
					time[position].append("" + sec[position]);
				}
				Message message = new Message();
				message.what = 0x3bd;
				Bundle bundle = new Bundle();
				bundle.putString("time", time[position].toString());
				message.setData(bundle);
				// Sent through the handler so `setText` runs on the handler's thread rather than
				// this background one.
				handler[position].sendMessage(message);

				try {
					// An interrupt is only logged, and the countdown carries on.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Reached when the count ends or the loop breaks. The begun text is posted only if the
			// TextView still shows this position.
			final int index = position;
			handler[index].post(new Runnable() {
				@Override
				public void run() {
					if (views[index].getTag().equals(index)) {
						views[index].setText(R.string.bonus_is_begin);
					}
				}
			});
		}

	}

}
