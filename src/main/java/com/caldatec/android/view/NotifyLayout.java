/*
 * Displays one feed notification: the actor's avatar and nickname, the text, an image, and a
 * relative "time ago" label, all filled in by setData. On construction it schedules one call that
 * reports the notification as done to the server. A tap then routes by the notification's verb to
 * either a payment-detail screen or the coupon list. The background task only posts back to the
 * handler, so the network call itself starts on the handler's thread and reads whatever response
 * setData has stored by then.
 */
package com.caldatec.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldatec.android.R;
import com.caldatec.android.activity.MyCouponListActivity;
import com.caldatec.android.activity.PayDetailActivity;
import com.caldatec.android.entity.ListFeedlyGetResponse;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.DateTimeUtil;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.StringUtils;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotifyLayout extends RelativeLayout{
	private TextView tvUser,tvComment,tvLeftTime;
	private CircleImageView ivUser;
	private ImageView ivImage; 
	private ListFeedlyGetResponse listFeedlyGetResponse;
	private String TAG = getClass().getSimpleName();
	private int playInfoID;
	
	/**
	 * Pool of five threads, though init submits only one task to it per instance.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Bound to the looper of the thread that constructs the view, so posted work runs on that
	 * thread.
	 */
	private Handler mHandler = new Handler();
	public NotifyLayout(Context context) {
		super(context);
		init(context);
	}
	
	
	private  void init(final Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.push_message_layout, this);
		tvUser= (TextView) view.findViewById(R.id.tv_user_name);
		tvComment= (TextView) view.findViewById(R.id.tv_comment);
		tvLeftTime= (TextView) view.findViewById(R.id.tv_left_time);
		ivUser= (CircleImageView) view.findViewById(R.id.iv_user);
		ivImage= (ImageView) view.findViewById(R.id.iv_notify_image);
		
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				// The request runs on the handler's thread in a later message and dereferences
				// listFeedlyGetResponse then, so setData must have been called before that message
				// is handled, for example right after construction in the same pass.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						NetService.getInstance(TAG, new VolleyErrorListener(context)).postPushDone(context, listFeedlyGetResponse.getId());
					}
				});
			}
		});
		// The one task still runs; the pool's thread then ends instead of idling for good.
		executorService.shutdown();
		
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// These six verbs mark the notification done again and open the payment detail for
				// the id taken from getObject. "get_coupon" and "get_hongbao" open the coupon list
				// without that call, and any other verb ignores the tap.
				if (listFeedlyGetResponse.getVerb().equals("start") ||
						listFeedlyGetResponse.getVerb().equals("refer_in_crowd")  ||
					listFeedlyGetResponse.getVerb().equals("refer_in_comment") ||
					listFeedlyGetResponse.getVerb().equals("help")||
					listFeedlyGetResponse.getVerb().equals("comment")||
					listFeedlyGetResponse.getVerb().equals("like")) {
					NetService.getInstance(TAG, new VolleyErrorListener(context)).postPushDone(context, listFeedlyGetResponse.getId());
					Intent intent=new Intent(context,PayDetailActivity.class);
					// playInfoID is only set in setData, so before that it is 0.
					intent.putExtra("ID", playInfoID);
					context.startActivity(intent);
				}
				if (listFeedlyGetResponse.getVerb().equals("get_coupon") || listFeedlyGetResponse.getVerb().equals("get_hongbao")) {
					Intent intent=new Intent(context,MyCouponListActivity.class);
					context.startActivity(intent);
				}
			}
		});
	}
	
	public void setData(ListFeedlyGetResponse listFeedlyGetResponse) {
		this.listFeedlyGetResponse = listFeedlyGetResponse;
		playInfoID = listFeedlyGetResponse.getObject();
		ImageUtil.setImage(StringUtils.getThumbPath(getContext(), listFeedlyGetResponse.getActor().getAvatar(), 120), R.drawable.user_default, ivUser);
		tvUser.setText(listFeedlyGetResponse.getActor().getNickname());
		tvComment.setText(listFeedlyGetResponse.getText());
		// Parses the server time string to milliseconds and formats it back in the same pattern,
		// giving a string that can be compared with the current time formatted the same way below.
		String longtime=DateTimeUtil.ConvertMillisecondToDate(String.valueOf(DateTimeUtil.ConvertDateToMills(listFeedlyGetResponse.getTime(), "yyyy-MM-dd HH:mm:ss")), "yyyy-MM-dd HH:mm:ss");
		Long day=DateTimeUtil.dateDiff(longtime,DateTimeUtil.getSpecTimeStr(new Date(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss","d");
		Long hour=DateTimeUtil.dateDiff(longtime,DateTimeUtil.getSpecTimeStr(new Date(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss","h");
		Long minutes=DateTimeUtil.dateDiff(longtime,DateTimeUtil.getSpecTimeStr(new Date(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss","m");
		Long sec=DateTimeUtil.dateDiff(longtime,DateTimeUtil.getSpecTimeStr(new Date(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss","s");
		// The first non-zero unit wins, checked from days down to seconds. For example, a day
		// difference of 0 with an hour difference of 3 shows "3小时前" (3 hours ago). If all four are
		// zero, the label keeps its previous text.
		if(day !=0){
			tvLeftTime.setText(String.format("%s天前", day));
		}else if(hour !=0){
			tvLeftTime.setText(String.format("%s小时前", hour));
		}else if(minutes !=0){
			tvLeftTime.setText(String.format("%s分钟前", minutes));
		}else if(sec !=0){
			tvLeftTime.setText(String.format("%s秒前", sec));
		}
		ImageUtil.setImage(StringUtils.getThumbPath(getContext(), listFeedlyGetResponse.getImage(),120), R.drawable.pay_place_default, ivImage);
	}
	
	
}
