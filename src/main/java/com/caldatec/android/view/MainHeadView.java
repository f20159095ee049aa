/*
 * Inflates the main header layout into this LinearLayout and keeps references to its push-message
 * row, user avatar, message counter, and red-envelope row and icon. Getters hand these out so the
 * caller fills in content and attaches listeners.
 */
package com.caldatec.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldatec.android.R;

public class MainHeadView extends LinearLayout{

	private LinearLayout llPushMessage;
	private CircleImageView ivUser;
	private TextView tvMessageNumber;
	
	private LinearLayout llRedEnvelop;
	private ImageView ivRedEnvelop;
	public MainHeadView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root attaches the inflated children directly to this view, so the
		// returned view is this layout itself and each lookup below searches its children.
		View view = inflater.inflate(R.layout.main_head_view_layout, this);
		llPushMessage = (LinearLayout) view.findViewById(R.id.ll_push_message);
		ivUser = (CircleImageView) view.findViewById(R.id.iv_notify_user);
		tvMessageNumber = (TextView) view.findViewById(R.id.tv_message_number);
		
		llRedEnvelop = (LinearLayout) view.findViewById(R.id.ll_red_envelop);
		ivRedEnvelop = (ImageView) view.findViewById(R.id.iv_red_envelop);
	}

	public LinearLayout getLlPushMessage() {
		return llPushMessage;
	}

	public CircleImageView getIvUser() {
		return ivUser;
	}

	public TextView getTvMessageNumber() {
		return tvMessageNumber;
	}

	public LinearLayout getLlRedEnvelop() {
		return llRedEnvelop;
	}

	public ImageView getIvRedEnvelop() {
		return ivRedEnvelop;
	}
	
	

}
