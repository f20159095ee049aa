/*
 * Activity presented as a share sheet for a payment request. onCreate reads the nickname, crowd
 * number and avatar URI from the launching intent. Each share button builds the same title, link
 * and image from them and hands them to the WeChat, Weibo or QQ share manager. Tapping the outer
 * container or the exit button finishes the activity.
 */
package com.caldatec.android.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.caldatec.android.R;
import com.caldatec.android.activity.BaseActivity;
import com.caldatec.android.share.QQShareManager;
import com.caldatec.android.share.SinaShareManager;
import com.caldatec.android.share.WeixinShareManager;
import com.caldatec.android.view.FilterImageView;

public class PayDetailShareDialog extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout llOutside;
	private FilterImageView ibFriendCycle;
	private FilterImageView ibWechat;
	private FilterImageView ibWeibo;
	private FilterImageView ibQQSpace;
	private FilterImageView ibQQFriend;
	private Button btnExit;
	private String nickName;
	private int crowd;
	private String avatarURI;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dialog_layout);
		intent = getIntent();
		nickName = intent.getStringExtra("nickname");
		// A missing crowd extra becomes 0, which then appears as pk=0 in every share link.
		crowd = intent.getIntExtra("crowd", 0);
		avatarURI = intent.getStringExtra("avatar_uri");
		init();
	}

	private void init() {
		llOutside = (LinearLayout) findViewById(R.id.ll_outside);

		ibFriendCycle = (FilterImageView) findViewById(R.id.ib_friend_cycle);
		ibWechat = (FilterImageView) findViewById(R.id.ib_wechat);
		// The view with id ib_weixin is used as the Weibo button, and onClick routes that id to
		// startWeiboShare.
		ibWeibo = (FilterImageView) findViewById(R.id.ib_weixin);
		ibQQSpace = (FilterImageView) findViewById(R.id.ib_qq_space);
		ibQQFriend = (FilterImageView) findViewById(R.id.ib_qq_friend);
		btnExit = (Button) findViewById(R.id.btn_exit);
		
		ibFriendCycle.setOnClickListener(this);
		ibWechat.setOnClickListener(this);
		ibWeibo.setOnClickListener(this);
		ibQQSpace.setOnClickListener(this);
		ibQQFriend.setOnClickListener(this);
		btnExit.setOnClickListener(this);

		llOutside.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_friend_cycle:
			// 微信朋友圈分享
			setWeixinShare(WeixinShareManager.WEIXIN_SHARE_TYPE_FRENDS);
			break;
		case R.id.ib_wechat:
			// 微信好友分享
			setWeixinShare(WeixinShareManager.WEIXIN_SHARE_TYPE_TALK);
			break;
		case R.id.ib_weixin:
			// 微博
			startWeiboShare();
			break;
		case R.id.ib_qq_space:
			// QQ空间
			startQQShare(QQShareManager.QQ_SHARE_TYPE_ZONE);
			break;
		case R.id.ib_qq_friend:
			// QQ好友
			startQQShare(QQShareManager.QQ_SHARE_TYPE_FRIEND);
			break;
		case R.id.btn_exit:
			// 关闭对话框
			finish();
			break;
		}
	}

	private void setWeixinShare(int type) {
		String shareTitle = String.format("我是#%s#来帮我买单哦", nickName);
		String shareURL = String.format("%s/weixin/player?pk=%s",
				"http://www.share-host.example", crowd);
		String shareText = "";

		// The WeChat manager comes from getInstance, while the Weibo and QQ managers below are
		// created new on each share.
		WeixinShareManager weixinShareManager = WeixinShareManager
				.getInstance(PayDetailShareDialog.this);
		WeixinShareManager.ShareContentWebpage shareContentWebpage = weixinShareManager.new ShareContentWebpage(
				shareTitle, shareText, shareURL, avatarURI);
		weixinShareManager.shareByWeixin(shareContentWebpage, type);
	}

	/**
	 * A new SinaShareManager is created on every tap and registered with this activity before the
	 * content is built and shared.
	 */
	private void startWeiboShare() {
		String shareTitle = String.format("我是#%s#来帮我买单哦", nickName);
		String shareURL = String.format("%s/weixin/player?pk=%s",
				"http://www.share-host.example", crowd);
		String shareText = "";
		String shareImage = avatarURI;

		SinaShareManager sinaShareManager = new SinaShareManager();
		sinaShareManager.registSina(PayDetailShareDialog.this);

		SinaShareManager.ShareContentWebpage shareContentWebpage = sinaShareManager.new ShareContentWebpage(
				shareTitle, shareText, shareURL, shareImage);
		sinaShareManager.shareBySina(shareContentWebpage, this);
	}

	// 开启QQ分享
	private void startQQShare(int type) {
		// QQ follows the same pattern: a fresh manager, registShare with this activity, then
		// shareByQQ with the zone or friend type chosen in onClick.
		String shareTitle = String.format("我是#%s#来帮我买单哦", nickName);
		String shareURL = String.format("%s/weixin/player?pk=%s",
				"http://www.share-host.example", crowd);

		String shareText = "";
		String shareImage = avatarURI;

		QQShareManager qqShareManager = new QQShareManager();
		qqShareManager.registShare(PayDetailShareDialog.this);

		QQShareManager.ShareContentWebpage shareContentWebpage = qqShareManager.new ShareContentWebpage(
				shareTitle, shareText, shareURL, shareImage);
		qqShareManager.shareByQQ(PayDetailShareDialog.this,
				shareContentWebpage, type);
	}
}
