/*
 * Shows a share picker for one shop, built from the shop name, brand, id and address passed in the
 * launching intent, and turns a tap into a webpage share to WeChat chat, WeChat moments, Sina
 * Weibo, QQ friends or QQ Zone. Every target gets the same title, link, text (the address) and
 * image (the brand), handed to the matching share manager. Results come back three ways: WeChat
 * through a "wechat_share" broadcast, Weibo through a "weibo_share" broadcast, and QQ through
 * respCode once onActivityResult forwards the Tencent request codes. Each result is shown by
 * createDialog, whose confirm button closes the activity.
 */
package com.caldatec.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

public class ShareDialog  extends BaseActivity implements View.OnClickListener, QQShareManager.QQShareResponse{

	private LinearLayout llOutside;
	private FilterImageView ibFriendCycle;
	private FilterImageView ibWechat;
	private FilterImageView ibWeibo;
	private FilterImageView ibQQSpace;
	private FilterImageView ibQQFriend;
	private Button btnExit;
	
	private Intent intent;
	private String shopNme;
	private String shopBrand;
	/**
	 * Falls back to 0 when the intent has no SHOP_ID extra, so the share link then points at shop
	 * 0.
	 */
	private int shopId;
	private String shopAddress;
	private IntentFilter intentFilter;
	private WechatShareReceiver wechatShareReceiver;
	private IntentFilter weiboShareFilter;
	private WeiboShareReceiver weiboShareReceiver;
	private QQShareManager qqShareManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dialog_layout);
		intent = getIntent();
		shopNme = intent.getStringExtra("SHOP_NAME");
		shopBrand = intent.getStringExtra("SHOP_BRAND");
		shopId = intent.getIntExtra("SHOP_ID", 0);
		shopAddress = intent.getStringExtra("SHOP_ADDRESS");
		
		// Both receivers are registered here and unregistered in onDestroy; the two calls must
		// stay paired or Android reports a leaked receiver.
		intentFilter = new IntentFilter();
		intentFilter.addAction("wechat_share");
		wechatShareReceiver = new WechatShareReceiver();
		registerReceiver(wechatShareReceiver, intentFilter);
		
		weiboShareFilter = new IntentFilter();
		weiboShareFilter.addAction("weibo_share");
		weiboShareReceiver = new WeiboShareReceiver();
		registerReceiver(weiboShareReceiver, weiboShareFilter);
		
		init();
	}
	private void init() {
		llOutside = (LinearLayout) findViewById(R.id.ll_outside);
		ibFriendCycle = (FilterImageView) findViewById(R.id.ib_friend_cycle);
		ibWechat = (FilterImageView) findViewById(R.id.ib_wechat);
		// The Weibo button is bound to the view id ib_weixin, which is the id onClick routes to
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
		
		// The outer layout acts as the backdrop, so a tap outside the buttons closes the picker
		// without sharing.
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
		case R.id.ib_qq_friend://QQ好友分享
			startQQShare(QQShareManager.QQ_SHARE_TYPE_FRIEND);
			break;
		case R.id.ib_friend_cycle://微信朋友圈分享
			setWeixinShare(WeixinShareManager.WEIXIN_SHARE_TYPE_FRENDS);
			break;
		case R.id.ib_wechat://微信好友分享
			setWeixinShare(WeixinShareManager.WEIXIN_SHARE_TYPE_TALK);
			break;
		case R.id.btn_exit://退出分享弹出框
			finish();
			break;
		case R.id.ib_qq_space://QQ空间分享
			startQQShare(QQShareManager.QQ_SHARE_TYPE_ZONE);
			break;
		case R.id.ib_weixin://新浪微博好友分享
			
			startWeiboShare();
			break;
		}
		
	}
	/**
	 * 微信分享
	 * @param type 可选值：
    0    //聊天界面
    1    //朋友圈
	 */
	private void setWeixinShare(int type) {
		// A missing SHOP_NAME extra leaves shopNme null, and String.format then writes the text
		// "null" into the title.
		String shareTitle = String.format("我在#%s#快乐消费吧！", shopNme);
		String shareURL = String.format("%s/weixin/shop/%d/", "http://www.shop.example", shopId);
		String shareText = shopAddress;
		String shareImage = shopBrand;
		// The WeChat result is not returned here; it arrives later as a "wechat_share" broadcast
		// handled by WechatShareReceiver.
		WeixinShareManager weixinShareManager = WeixinShareManager.getInstance(ShareDialog.this);
		WeixinShareManager.ShareContentWebpage shareContentWebpage = 
				weixinShareManager.new ShareContentWebpage(shareTitle, shareText, shareURL, shareImage);
		weixinShareManager.shareByWeixin(shareContentWebpage, type);
	}
	
	/**
	 * 启动新浪微博分享
	 */
	private void startWeiboShare() {
		String shareTitle = String.format("我在#%s#快乐消费吧！", shopNme);
		String shareURL = String.format("%s/weixin/shop/%d/", "http://www.shop.example", shopId);
		String shareText = shopAddress;
		String shareImage = shopBrand;
		// A new manager is created and registered on every tap; the outcome arrives as a
		// "weibo_share" broadcast.
		SinaShareManager sinaShareManager = new SinaShareManager();
		sinaShareManager.registSina(ShareDialog.this);
		SinaShareManager.ShareContentWebpage shareContentWebpage = sinaShareManager.new ShareContentWebpage(shareTitle, shareText, shareURL, shareImage);
		sinaShareManager.shareBySina(shareContentWebpage, ShareDialog.this);
	}
	
	/**
	 * 启动QQ分享
	 * @param type 分享的类型
	 * 1：好友分享 2:空间分享
	 */
	private void startQQShare(int type){
		String shareTitle = String.format("我在#%s#快乐消费吧！", shopNme);
		// shopId is boxed and formatted with %s, which prints the same decimal digits as %d, e.g.
		// 42 gives ".../weixin/shop/42/".
		String shareURL = String.format("%s/weixin/shop/%s/", "http://www.shop.example", shopId);
		String shareText = shopAddress;
		String shareImage = shopBrand;
		// The manager is kept in a field because onActivityResult needs its mTencent instance to
		// deliver the QQ result.
		qqShareManager = new QQShareManager();
		qqShareManager.registShare(ShareDialog.this);
		// Registering this activity as listener routes the outcome to respCode.
		qqShareManager.setOnQQShareResponse(ShareDialog.this);
		QQShareManager.ShareContentWebpage shareContentWebpage = 
				qqShareManager.new ShareContentWebpage(shareTitle, shareText, shareURL, shareImage);
		qqShareManager.shareByQQ(ShareDialog.this,shareContentWebpage, type);
	}
@Override
	public void respCode(int code) {
		// Codes 0, 1 and 2 each map to a fixed message; any other code shows no dialog.
		switch (code) {
		case 1:
			createDialog("取消分享");
			break;
		case 2:
			createDialog("拒绝访问");
			break;
		case 0:
			createDialog("分享成功");
			break;
		default:
			break;
		}
	}
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// QQ share and QZone share request codes
	if(requestCode == 10103 || requestCode == 10104 )
    {
        qqShareManager.mTencent.onActivityResult(requestCode, resultCode, data);
    }
}
@Override
protected void onDestroy() {
	super.onDestroy();
	unregisterReceiver(wechatShareReceiver);
	unregisterReceiver(weiboShareReceiver);
}

	class WechatShareReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows whatever text the sender put in the "result" extra.
			String result = intent.getStringExtra("result");
			createDialog(result);
		}
		
	}
	class WeiboShareReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the share_result extra defaults to false and is reported as a
			// failure.
			Boolean shareResult = intent.getBooleanExtra("share_result", false);
			if(shareResult == true)
				createDialog("分享成功");
			else
				createDialog("分享失败");
		}
		
	}
	/**
	 * Builds the result popup: the negative button only dismisses it, while the neutral button
	 * also finishes the share activity.
	 */
	private void createDialog(String result) {
		Dialog dialog = new AlertDialog.Builder(ShareDialog.this)
		.setMessage(result)
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setNeutralButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ShareDialog.this.finish();
			}
		}).create();
		dialog.show();
	}
	
}
