/*
 * Shows the four comment-permission choices as a single-choice list. The chosen row shows its
 * check image with azure text; every other row has a hidden image and black text. init selects the
 * "all" row at start, and each row tap first resets all four through initImage, then marks the
 * tapped one. The choice lives only in these views; nothing in this class stores or sends it.
 */
package com.caldatec.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldatec.android.R;
import com.caldatec.android.view.TitleLayout;

public class MySettingCommentActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = getClass().getSimpleName();

	private TitleLayout titleLayout;
	/**
	 * Row, image and text fields come in matching sets of four: all, friend, friend-follow and
	 * fans. Each row's tap marks the image and text of its own set.
	 */
	private RelativeLayout rlCommentAll, rlCommeentFriend, rlCommentFrienfFollow, rlCommentFans;
	private ImageView ivCommeentFriend, ivCommentAll, ivCommentFrienfFollow, ivCommentFans;
	private TextView tvCommentAll, tvCommeentFriend, tvCommentFrienfFollow, tvCommentFans;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_setting_comment_permission_layout);
		init();
	}

	public void init() {

		titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
		titleLayout.setTvCenter(getResources().getString(R.string.my_setting_comment_permission));
		titleLayout.setTvLeft("返回");
		titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rlCommentAll = (RelativeLayout) findViewById(R.id.rl_my_setting_comment_all);
		rlCommeentFriend = (RelativeLayout) findViewById(R.id.rl_my_setting_comment_friend);
		rlCommentFrienfFollow = (RelativeLayout) findViewById(R.id.rl_my_setting_comment_friend_follow);
		rlCommentFans = (RelativeLayout) findViewById(R.id.rl_my_setting_comment_friend_follow_fans);
		ivCommentAll = (ImageView) findViewById(R.id.iv_comment_all);
		ivCommeentFriend = (ImageView) findViewById(R.id.iv_comment_friend);
		ivCommentFrienfFollow = (ImageView) findViewById(R.id.iv_comment_friend_follow);
		ivCommentFans = (ImageView) findViewById(R.id.iv_comment_fans);
		tvCommentAll = (TextView) findViewById(R.id.tv_comment_all);
		tvCommeentFriend = (TextView) findViewById(R.id.tv_comment_friend);
		tvCommentFrienfFollow = (TextView) findViewById(R.id.tv_comment_friend_follow);
		tvCommentFans = (TextView) findViewById(R.id.tv_comment_fans);
		rlCommentAll.setOnClickListener(this);
		rlCommeentFriend.setOnClickListener(this);
		rlCommentFrienfFollow.setOnClickListener(this);
		rlCommentFans.setOnClickListener(this);
		// At start only "all" is marked. The other images keep whatever visibility the layout
		// gives them until the first tap calls initImage.
		ivCommentAll.setVisibility(View.VISIBLE);
		tvCommentAll.setTextColor(getResources().getColor(R.color.azure));
	}

	@Override
	public void onClick(View v) {
		// Resetting first leaves exactly one set marked after the switch. For example, tapping
		// friend after all hides the all image, turns its text black, then shows the friend image
		// with azure text.
		initImage();
		switch (v.getId()) {
		case R.id.rl_my_setting_comment_all:
			ivCommentAll.setVisibility(View.VISIBLE);
			tvCommentAll.setTextColor(getResources().getColor(R.color.azure));
			break;
		case R.id.rl_my_setting_comment_friend:
			ivCommeentFriend.setVisibility(View.VISIBLE);
			tvCommeentFriend.setTextColor(getResources().getColor(R.color.azure));
			break;
		case R.id.rl_my_setting_comment_friend_follow:
			ivCommentFrienfFollow.setVisibility(View.VISIBLE);
			tvCommentFrienfFollow.setTextColor(getResources().getColor(R.color.azure));
			break;
		case R.id.rl_my_setting_comment_friend_follow_fans:
			ivCommentFans.setVisibility(View.VISIBLE);
			tvCommentFans.setTextColor(getResources().getColor(R.color.azure));
			break;
		}
	}

	/**
	 * Uses INVISIBLE, not GONE, so hidden check images keep their space and the rows do not shift
	 * when the choice moves.
	 */
	public void initImage() {
		ivCommentAll.setVisibility(View.INVISIBLE);
		ivCommeentFriend.setVisibility(View.INVISIBLE);
		ivCommentFrienfFollow.setVisibility(View.INVISIBLE);
		ivCommentFans.setVisibility(View.INVISIBLE);
		tvCommentAll.setTextColor(getResources().getColor(R.color.black));
		tvCommeentFriend.setTextColor(getResources().getColor(R.color.black));
		tvCommentFrienfFollow.setTextColor(getResources().getColor(R.color.black));
		tvCommentFans.setTextColor(getResources().getColor(R.color.black));
	}
}
