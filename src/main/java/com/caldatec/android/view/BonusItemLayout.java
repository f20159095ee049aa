/*
 * A list item for a red envelope: setData shows its first gallery image, title and start time, and
 * compares the server-supplied now, start and end timestamps to choose one of three states. Before
 * the start, it splits the remaining time into hours, minutes and seconds and starts a background
 * thread. That thread counts down once per second and posts each formatted value through a Handler
 * to the state text. The static clooseThread flag is shared by every instance, and any running
 * countdown checks it on each tick; the constructor resets it to false.
 */
package com.caldatec.android.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldatec.android.R;
import com.caldatec.android.entity.RedEnvelopeInfoSerializer;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BonusItemLayout extends LinearLayout {

	private ImageView ivBonusTitlePic;
	private TextView tvRobTime;

	private TextView tvBonusTiele;
	private TextView tvBonusState;
	/**
	 * Set to 0 before the start, 1 while running and 2 after the end, as chosen in setData.
	 */
	private int redEnvelopeState;
	private Handler handler = new Handler();

	private int houre;
	private int min;
	private int sec;
	/**
	 * Seconds left until the start; the countdown thread loops while this is positive and
	 * decrements it once per tick.
	 */
	private Long totalSec;

	private StringBuffer time = new StringBuffer();
	private MyThread myThreads = new MyThread();
	/**
	 * Shared by every instance, so setting it true makes every running countdown return at its
	 * next check, and constructing any new item sets it back to false.
	 */
	private static boolean clooseThread = false;

	public BonusItemLayout(Context context) {
		super(context);
		clooseThread = false;
		init(context);

	}

	public static boolean isClooseThread() {
		return clooseThread;
	}

	public static void setClooseThread(boolean clooseThread) {
		BonusItemLayout.clooseThread = clooseThread;
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.bonus_list_item_layout, this);
		ivBonusTitlePic = (ImageView) view.findViewById(R.id.iv_bonus_title_pic);
		tvRobTime = (TextView) view.findViewById(R.id.tv_rob_time);
		tvBonusState = (TextView) view.findViewById(R.id.tv_bonus_state);
		tvBonusTiele = (TextView) view.findViewById(R.id.tv_bonus_tiele);

	}

	public void setData(RedEnvelopeInfoSerializer redEnvelopeInfoSerializer) {
		ImageUtil.setImage(
				StringUtils.getThumbPath(getContext(), redEnvelopeInfoSerializer.getGallery().get(0)
						.getImage(), 500), R.drawable.pay_place_default, ivBonusTitlePic);

		// A Handler built without a Looper binds to the calling thread's Looper, so setData must
		// run on a thread that has one; the countdown thread sends its what-957 messages here.
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 957:
					tvBonusState.setText(msg.getData().getString("time"));
					break;
				}
			};
		};
		// All three timestamps must match this pattern; a ParseException is only printed.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date nowTime = null;
		Date endTime = null;
		Date beginTime = null;

		try {
			nowTime = df.parse(redEnvelopeInfoSerializer.getNow());
			beginTime = df.parse(redEnvelopeInfoSerializer.getStart_time());
			endTime = df.parse(redEnvelopeInfoSerializer.getEnd_time());
			if (beginTime.getTime() > nowTime.getTime()) { // 尚未开始
				redEnvelopeState = 0;
				// Example: a start 2h 5m 7s ahead gives 7,507,000 ms, so houre = 2, min =
				// (7,507,000 - 7,200,000) / 60,000 = 5, sec = 7507 % 60 = 7 and totalSec = 7507.
				houre = (int) ((beginTime.getTime() - nowTime.getTime()) / (1000 * 60 * 60));
				min = (int) ((beginTime.getTime() - nowTime.getTime() - houre * 1000 * 60 * 60) / (1000 * 60));
				sec = (int) ((beginTime.getTime() - nowTime.getTime()) / 1000 % 60);
				totalSec = (beginTime.getTime() - nowTime.getTime()) / 1000;
				time = new StringBuffer();
				// This unpadded value is never sent to the view, because the thread rebuilds the
				// buffer zero-padded before each message.
				time.append(houre + ":" + min + ":" + sec);
				myThreads = new MyThread();
				myThreads.start();
			} else if (endTime.getTime() < nowTime.getTime()) { // 已结束
				redEnvelopeState = 2;
				tvBonusState.setText(R.string.bonus_out_time);

			} else { // 已开始
				redEnvelopeState = 1;
				tvBonusState.setText(R.string.bonus_is_begin);

			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		StringBuffer strBegintime = new StringBuffer();
		// Only the day of month is compared: the month and day prefix, as in 03月05号, appears when
		// the start day differs from now's day; otherwise only HH:mm is shown.
		if (beginTime.getDate() != nowTime.getDate()) {

			// Date.getMonth() 从 0 开始
			if (beginTime.getMonth() + 1 < 10) {
				strBegintime.append("0");
			}
			strBegintime.append((beginTime.getMonth() + 1) + "月");
			if (beginTime.getDate() < 10) {
				strBegintime.append("0");
			}
			strBegintime.append(beginTime.getDate() + "号  ");
		}
		if (beginTime.getHours() < 10) {
			strBegintime.append("0");
		}
		strBegintime.append(beginTime.getHours() + ":");
		if (beginTime.getMinutes() < 10) {
			strBegintime.append("0");
		}
		strBegintime.append(beginTime.getMinutes());
		tvRobTime.setText(strBegintime + "" + getContext().getResources().getString(R.string.punctual_rob));

		tvBonusTiele.setText(redEnvelopeInfoSerializer.getTitle());

	}

	/**
	 * Counts the fields down one second per tick and sends each new value to the handler.
	 */
	class MyThread extends Thread {
		public int position;

		@Override
		public void run() {
			// The flag is checked before each tick, so a stop takes effect within about one
			// second.
			while (totalSec > 0) {

				if (clooseThread) {
					return;
				}
				totalSec--;

				// Borrowing example: 1:00:00 becomes 00:59:59. When all three fields are already
				// zero, the loop breaks.
				if (sec != 0)
					sec--;
				else {
					sec = 59;
					if (min != 0)
						min--;
					else if (min == 0 && houre != 0) {
						min = 59;
						houre--;
					} else
						// 倒计时结束
						break;
				}
				if (houre < 10) {
					time.delete(0, time.length());
					time.append("0" + houre);
				} else {
					time.delete(0, time.length());
					time.append(houre);
				}

				time.append(":");
				if (min < 10) {
					time.append("0" + min);
				} else {
					time.append(min);
				}
				time.append(":");
				if (sec < 10) {
					time.append("0" + sec);
				} else {
					time.append(sec);
				}

				// A fresh message is sent on each tick, carrying the padded string under the key
				// "time" that handleMessage reads.
				Message message = new Message();
				message.what = 957;
				Bundle bundle = new Bundle();
				bundle.putString("time", time.toString());
				message.setData(bundle);
				handler.sendMessage(message);
				// 把这个发送给主线程

				try {
					// An interrupt is only printed, and the countdown goes on.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			// 倒计时结束，在主线程显示已开始
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Reached when totalSec hits zero or the loop breaks, but not when
					// clooseThread makes run return early.
					tvBonusState.setText(R.string.bonus_is_begin);
				}
			});

		}

	}
}
