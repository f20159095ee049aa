/*
 * After a payment, this screen asks the server to create a crowd-funding order from the order's
 * sn, shows the server's gallery images, and lets the user swap in up to six photos and a message
 * before sharing a web link to WeChat. onCreate registers a receiver for "wechat_share" and posts
 * the create request, whose success stores crowdId and draws the gallery. The share button first
 * fetches payer info. It then either shares at once, or uploads each picked photo in turn through
 * postCrowdUpload and shares after postCreateCrowd updates the crowd. The upload chain depends on
 * the shared state uris, ids, count, uploadIndex, crowd and wechatPressed.
 */
package com.caldatec.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.dialog.ChooseImageDialog;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.entity.CreateCrowdSerializer;
import com.caldatec.android.entity.GallerySerializer;
import com.caldatec.android.entity.Serializer;
import com.caldatec.android.entity.UploadSerializer;
import com.caldatec.android.entity.UserInfoGetResponse;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.share.WeixinShareManager;
import com.caldatec.android.utils.Constant;
import com.caldatec.android.utils.DensityUtil;
import com.caldatec.android.utils.FileUtils;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.StringUtils;
import com.caldatec.android.view.TitleLayout;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PaySuccessActivity extends BaseActivity {
	/**
	 * Used both as the NetService request tag and as the log tag.
	 */
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Reused buffer, filled with the display size each time the choose-image dialog is laid out.
	 */
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private Dialog chooseImageDialog;
	
	//帮我拼单
	private EditText etInputMessage;
	private String userName; //用户名
	private String sn;//编号
	private String avatarURI;//头像地址
	private String nickName;//昵称
	private int shopId;//店铺编号
	private Context context;
	/**
	 * Number of user photo tiles in the grid; the add tile hides once it passes 5 and shows again
	 * below 6, so at most six photos can be picked.
	 */
	private int count = 0;  //记录添加图片个数
	/**
	 * Position in uris of the upload in flight; reset to 0 after the last file is uploaded.
	 */
	private int uploadIndex = 0;
	/**
	 * Trimmed message sent with the crowd update; stays empty unless the user typed non-blank
	 * text.
	 */
	private String share = "";
	/**
	 * Crowd id put into the share link; taken from crowdId when there are no photos, otherwise
	 * from the update response.
	 */
	private int crowd;//帮我拼单
	/**
	 * Id returned by the create call in onCreate; used as pk when the crowd is updated.
	 */
	private int crowdId;
	/**
	 * Names of saved photo files, in the order their saving finished; postCrowdUpload walks this
	 * list.
	 */
	private List<String>uris = new ArrayList<String>();
	/**
	 * Server ids of uploaded photos, kept in upload order and later joined with commas.
	 */
	private List<String>ids = new ArrayList<String>();
	/**
	 * Two decimals with at least one integer digit, e.g. 10 gives "10.00" and 0.5 gives "0.50".
	 */
	private DecimalFormat df = new DecimalFormat("######0.00");
	/**
	 * Falls back to 10 when the caller passes no "pay_number" extra.
	 */
	private double payNumber;//支付金额
	
	//图片加载
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Handler on the main thread; photo decoding and saving are posted here.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Grid holding every tile; tiles are inserted at index 0, so the newest appears first.
	 */
	private GridLayout llFirstRow;
	private ImageView ivAdd;
	/**
	 * Default images from the create response; drawn again whenever edit mode is left.
	 */
	private List<GallerySerializer> gallery = new ArrayList<GallerySerializer>();
	
	/**
	 * True while the user is choosing their own photos and message.
	 */
	private boolean isEdit = false;
	//dailog
	private LoadingDialog loadingDialog;
	
	
	private WechatShareReceiver  wechatShareReceiver;
	private IntentFilter wechatFilter ;
	//Title
	private TitleLayout llTitle;
	//支付金额
	private TextView tvPayMoney;
	//自己付半价
	private TextView tvMyselfPay;
	//找小伙伴付另一半
	private TextView tvOtherPay;
	//每人份数和优惠券
	private TextView tvCrowdNumberCoupon;
	//如何拼单
	private TextView tvHowCrowd;
	//朋友圈<—>微信好友
	private boolean wechatPressed;
	/**
	 * Share target rows: the moments row sets wechatPressed false and the friend row sets it true,
	 * which picks the scene passed to setWeixinShare.
	 */
	private RelativeLayout rlShareFriends;
	private RelativeLayout rlShareFriend;
	private ImageView ivShareFriendsChecked;
	private ImageView ivShareFriendChecked;
	private LinearLayout llShareMore;
	//立即分享
	private Button btnShare;
	//编辑分享图片
	private Button btnEdit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_success_activity);
		Intent intent = getIntent();
		userName = intent.getStringExtra("USER_NAME");
		sn = intent.getStringExtra("SN");
		shopId = intent.getIntExtra("SHOP_ID", 2);
		payNumber = intent.getDoubleExtra("pay_number", 10);//支付金额
		wechatFilter = new IntentFilter();
		wechatFilter.addAction("wechat_share");
		wechatShareReceiver = new WechatShareReceiver();
		// Registered here and unregistered in onDestroy, so share results reach createDialog only
		// while the activity exists.
		registerReceiver(wechatShareReceiver, wechatFilter);
		// init must run first because it assigns context, which the loading dialog and the request
		// below use.
		init();
		loadingDialog = CommonDialog.startLoadingDialog(context);
		// Creates the crowd for this sn; success fills crowdId and the gallery, and an error only
		// closes the loader and logs.
		NetService.getInstance(TAG,new VolleyErrorListener(context))
		                                           .postAutomaticCreateCrowd(context,sn, createSuccessResponse(),createErrorResponse());
		
	}
	
	private void init() {
		// Every later use of context depends on this assignment.
		context = this;
		llTitle = (TitleLayout)findViewById(R.id.ll_title);
		llTitle.setTvLeft("返回");
		llTitle.getTvLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		llTitle.setTvCenter("支付成功！");
		//帮我拼单编辑
		etInputMessage = (EditText)findViewById(R.id.et_input_message);
		btnShare = (Button)findViewById(R.id.btn_share);
		btnEdit = (Button)findViewById(R.id.btn_edit_share_content);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving edit mode drops the user's tiles and photos and redraws the server gallery.
				// Entering edit mode clears earlier upload ids and shows only the add tile.
				if (isEdit) {
					btnEdit.setText(getResources().getString(R.string.edit_image_text));
					isEdit = false;
					//清空图片
					llFirstRow.removeAllViews();
					// Forgetting picked photos makes a later share take the no-photo path.
					uris.clear();
					// Restarts the tile count so the six-photo limit applies afresh next time.
					count = 0;
					etInputMessage.setTextColor(getResources().getColor(R.color.black));
					etInputMessage.setText(getResources().getText(R.string.help_crowd));
					etInputMessage.setFocusable(false);
					etInputMessage.setFocusableInTouchMode(false);
					//设置背景图片
					for (int i = 0; i < gallery.size(); i++) {
						setDefaultImage(gallery.get(i).getImage());
					}
				}else {
					btnEdit.setText(getResources().getText(R.string.default_image_text));
					isEdit = true;
					// Drops ids from an earlier upload round so they are not joined into the next
					// update.
					ids.clear();
					etInputMessage.setTextColor(getResources().getColor(R.color.gray_text));
					etInputMessage.setText(null);
					etInputMessage.setFocusable(true);
					etInputMessage.setFocusableInTouchMode(true);
					//添加图片
					initAddImage();
				}
			}
		});
		
		//立即分享
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A blank field leaves share at its earlier value, initially empty.
				if (StringUtils.isNotBlank(etInputMessage.getText().toString())) {
					share = etInputMessage.getText().toString().trim();
				}
				//1.获取用户信息，用于微信分享
				NetService.getInstance(TAG, new VolleyErrorListener(context)).getPayerInfo(context,
						userName,
						new Response.Listener<UserInfoGetResponse>() {
							
							@Override
							public void onResponse(
									UserInfoGetResponse response) {
								// Avatar thumbnail at size 120, later used as the share image.
								avatarURI = StringUtils.getThumbPath(context,response.getAvatar(),120);
								nickName = response.getNickname();
								// With picked photos, upload them one by one starting at index uploadIndex
								// and share after the crowd is updated. Without photos, share
								// straight away using the id from the create call.
								if (uris != null && uris.size() > 0) {
									// Shown for the whole upload chain and dismissed in
									// postCrowdUpload after the last file.
									loadingDialog = CommonDialog.startLoadingDialog(context);
									postCrowdUpload(uris.get(uploadIndex));
								}else {
									// Without uploads the link points straight at the crowd
									// created in onCreate.
									crowd = crowdId;
									// Moments (flag false) shares with scene 1, and a friend (flag
									// true) with scene 0.
									if (!wechatPressed) {
										setWeixinShare(1);
									}else if (wechatPressed) {
										setWeixinShare(0);
									}
								}
							}
						}, new Response.ErrorListener() {
							
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e(context.getClass().getSimpleName(), error.getMessage(), error);
								error.printStackTrace();
							}
						});
			
			}
		});
		llFirstRow = (GridLayout)findViewById(R.id.ll_first_row);
		//支付金额
		tvPayMoney = (TextView)findViewById(R.id.tv_pay_money);
		// For payNumber 10 this shows "￥10.00元".
		tvPayMoney.setText(String.format("￥%s元", df.format(payNumber)));
		//自己付半价
		tvMyselfPay = (TextView)findViewById(R.id.tv_myself_pay);
		// Half the amount, e.g. 10 gives 5.00.
		tvMyselfPay.setText(String.format("自己付一半(%s)元", df.format(payNumber / 2)));
		//找小伙伴付另一半
		tvOtherPay = (TextView)findViewById(R.id.tv_other_pay);
		tvOtherPay.setText(String.format("找10位小伙伴众筹另一半(%s)元", df.format(payNumber / 2)));
		//每人份数和优惠券
		tvCrowdNumberCoupon = (TextView)findViewById(R.id.tv_crowd_number_coupon);
		// The other half is split across 10 friends, so each pays payNumber / 20 and gets a coupon
		// of payNumber / 10; for 10 that is 0.50 and 1.00.
		tvCrowdNumberCoupon.setText(String.format("每位众筹%s元,得%s元优惠券", df.format(payNumber / 20),df.format(payNumber / 10)));
		//如何拼单
		tvHowCrowd = (TextView)findViewById(R.id.tv_how_crowd);
		tvHowCrowd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		//朋友圈
		rlShareFriends = (RelativeLayout)findViewById(R.id.rl_share_friends);
		rlShareFriends.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ivShareFriendsChecked.setImageResource(R.drawable.item_icon_ellipse_checked);
				ivShareFriendChecked.setImageResource(R.drawable.item_icon_ellipse_enchecked);
				wechatPressed = false;
			}
		});
		//微信好友
		rlShareFriend = (RelativeLayout)findViewById(R.id.rl_share_friend);
		rlShareFriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ivShareFriendsChecked.setImageResource(R.drawable.item_icon_ellipse_enchecked);
				ivShareFriendChecked.setImageResource(R.drawable.item_icon_ellipse_checked);
				wechatPressed = true;
			}
		});
		//更多
		llShareMore = (LinearLayout)findViewById(R.id.ll_share_more);
		llShareMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reveals the friend row, hides the "more" row and marks moments as chosen;
				// wechatPressed is left as it was.
				rlShareFriend.setVisibility(View.VISIBLE);
				llShareMore.setVisibility(View.GONE);
				ivShareFriendsChecked.setImageResource(R.drawable.item_icon_ellipse_checked);
				ivShareFriendChecked.setImageResource(R.drawable.item_icon_ellipse_enchecked);
			}
		});
		// These views are looked up after the listeners above are set, which works because the
		// listeners only read them when clicked.
		ivShareFriendsChecked = (ImageView)findViewById(R.id.iv_share_friends_checked);
		ivShareFriendChecked = (ImageView)findViewById(R.id.iv_share_friend_checked);
	}

	/**
	 * Uploads uris.get(uploadIndex). The next upload is started only from the previous response, so the
	 * files go up strictly in order and ids keeps the same order as uris.
	 */
	private void postCrowdUpload(final String imageName) {
		// The file is looked up by the same name setImageView saved it under.
		NetService.getInstance(TAG, new VolleyErrorListener(context)).postCrowdUpload(context, 
				FileUtils.getSharedPicFile(context, imageName),
				new Response.Listener<UploadSerializer>() {

					@Override
					public void onResponse(UploadSerializer response) {
						// Appending here keeps ids in the same order as uris.
						ids.add(String.valueOf(response.getId()));
						uploadIndex++;
						if (uploadIndex < uris.size()) {
							postCrowdUpload(uris.get(uploadIndex));
						}else if (uploadIndex == uris.size()) {
							// After the last upload the loader closes, uris and uploadIndex reset,
							// and ids are joined with a trailing comma, e.g. ids 12 and 15 give
							// "12,15,".
							loadingDialog.dismiss();
							uris.clear();
							uploadIndex = 0;
							String id = "";
							for (String uploadId : ids) {
								id += uploadId + ",";
							}
							// crowdId is sent as pk, so the update targets the crowd created in
							// onCreate.
							postCreateCrowd(String.valueOf(crowdId), share, id);
						}
					}
				});
	}
	
	private void postCreateCrowd(String pk,String share,String id) {
		// Dismissed by the response below or by the shared error listener.
		loadingDialog = CommonDialog.startLoadingDialog(context);
		NetService.getInstance(TAG, new VolleyErrorListener(context)).postUpdateCrowd(context, pk, share, id, new Response.Listener<Serializer>() {

			@Override
			public void onResponse(Serializer response) {
				loadingDialog.dismiss();
				// The crowd id from the update becomes the pk in the share link.
				crowd = response.getCrowd();
				if (!wechatPressed) {
					setWeixinShare(1);
				}else if (wechatPressed) {
					setWeixinShare(0);
				}
			}
		}, createErrorResponse());
	}
	
	private void setWeixinShare(int number) {
		// Relies on nickName, which the payer-info response sets before any call here.
		String msgTitle = String.format("我是#%s#来帮我买单哦", nickName);
		// The crowd id is passed as the pk query parameter of the shared page.
		String msgURL = String.format("%s/weixin/player?pk=%s", "http://www.shop.example", crowd);
		String msgDesc = "";
		// Reads the field at share time, so the description is whatever is typed now, or empty if
		// it is blank.
		if (StringUtils.isNotBlank(etInputMessage.getText().toString())) {
			msgDesc = etInputMessage.getText().toString();
		}
		WeixinShareManager weixinShareManager = WeixinShareManager.getInstance(this);
		WeixinShareManager.ShareContentWebpage webpage = weixinShareManager
				.new ShareContentWebpage(msgTitle, msgDesc,msgURL,
						avatarURI);
		// number chooses the WeChat scene: 1 when moments is selected, 0 for a friend.
		weixinShareManager.shareByWeixin(webpage, number);
	}
	
	class WechatShareReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast's "result" extra becomes the dialog message.
			createDialog(intent.getStringExtra("result"));
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful returns are handled. Code 1 takes the image from Constant.imageUri,
		// while code 3 takes it from the returned intent's data.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// 照相机返回
				setImageView(Constant.imageUri);
				break;
			case 3:// 图库返回
				Uri uri = data.getData();
				setImageView(uri);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void setImageView(final Uri uri) {
		try {
			final String imageName;
			// Takes the last path segment and removes ".jpg", e.g. ".../photo.jpg" gives "photo"
			// and ".../media/42" gives "42".
			if (uri.toString().contains(".jpg")) {
				//去掉.jpg
				imageName = uri.toString().substring(uri.toString().lastIndexOf("/") + 1, uri.toString().lastIndexOf(".jpg"));
			}else {
				imageName = uri.toString().substring(uri.toString().lastIndexOf("/") + 1, uri.toString().length());
			}
			// The pool task only posts back to mHandler, so decoding, rotating, saving and
			// uris.add all run on the main thread after this method returns.
			executorService.submit(new Runnable() {
				
				@Override
				public void run() {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// A rotated image is straightened before it is saved, so the uploaded
							// file has the right orientation.
							if (ImageUtil.readPictureDegree(uri.toString()) > 0) {
								FileUtils.saveBitmap(context, ImageUtil.rotateBitMap(ImageUtil.getBitmapFromUri(context,uri)), imageName);
							}else {
								FileUtils.saveBitmap(context, ImageUtil.getBitmapFromUri(context,uri), imageName);
							}
							uris.add(imageName);
						}
					});
				}
			});
			// Tile side is a third of the screen width minus 5dp; at 1080px wide and density 3
			// that is 360 - 15 = 345px.
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams(
					new LinearLayout.LayoutParams(
							DensityUtil.getScreenWidthPix(context) / 3 - DensityUtil.dip2px(context, 5),
							DensityUtil.getScreenWidthPix(context) / 3 - DensityUtil.dip2px(context, 5)));
			// These margins are raw pixels, not dp.
			lp.setMargins(5, 10, 5, 10);
			final FrameLayout fl = new FrameLayout(context);
			fl.setLayoutParams(lp);
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(lp);
			//设置删除按钮
			final ImageView deleteIV = new ImageView(context);
			deleteIV.setImageResource(R.drawable.item_icon_delete_image);
			// Counted before the tile is added, so the check below hides the add tile as the sixth
			// photo arrives.
			count++;
			// The tag carries the file name so deleting the tile removes the matching entry from
			// uris.
			deleteIV.setTag(imageName);
			deleteIV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// If saving has not been posted yet, the name is not in uris and only the tile
					// goes away.
					if (uris.contains(v.getTag().toString())) {
						uris.remove(v.getTag().toString());
					}
					llFirstRow.removeView(fl);
					count--;
					// Dropping below six photos brings the add tile back.
					if (count < 6) {
						ivAdd.setVisibility(View.VISIBLE);
					}
				}
			});
			fl.addView(imageView, lp);
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 20)));
			// Gravity.RIGHT puts the delete icon in the top-right corner of the tile.
			params.gravity = Gravity.RIGHT;
			deleteIV.setLayoutParams(params);
			fl.addView(deleteIV);
			
			// Index 0 puts the new photo first and pushes the add tile to the right.
			llFirstRow.addView(fl, 0);
			// A 200px thumbnail is shown on screen, separate from the full bitmap saved for
			// upload.
			Bitmap bitmap = FileUtils.getThumbnail(context, uri, 200);
			if (count > 5) {
				ivAdd.setVisibility(View.GONE);
			}
			if (ImageUtil.readPictureDegree(uri.toString()) > 0) {
				imageView.setImageBitmap(ImageUtil.rotateBitMap(bitmap));
			}else {
				imageView.setImageBitmap(bitmap);
			}
		} catch (FileNotFoundException e) {
			Log.e(context.getClass().getSimpleName(), e.getMessage(), e);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(wechatShareReceiver);
	}
	
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	//自定义dialog
		private void createDialog(String result) {
			// Cancel only closes the dialog; confirm sets Constant.payResult and opens
			// MainActivity.
			Dialog dialog = new AlertDialog.Builder(this).setMessage(result)
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setNeutralButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Constant.payResult = true;
							Intent intent = new Intent(context, MainActivity.class);
							startActivity(intent);
						}
					}).create();
				dialog.show();
		}
		
		private Response.Listener<CreateCrowdSerializer> createSuccessResponse() {
			return new Response.Listener<CreateCrowdSerializer>() {

				@Override
				public void onResponse(CreateCrowdSerializer response) {
					Log.e(TAG, "onResponse");
					// Closes the loader opened in onCreate.
					loadingDialog.dismiss();
					if (response != null) {
						crowdId = response.getId();
						// Appends the server images; the list is kept so leaving edit mode can
						// redraw them.
						gallery.addAll(response.getGallery());
						etInputMessage.setTextColor(getResources().getColor(R.color.black));
						etInputMessage.setText(getResources().getText(R.string.help_crowd));
						etInputMessage.setFocusable(false);
						etInputMessage.setFocusableInTouchMode(false);
						// Each tile is inserted at index 0, so the grid shows them in reverse list
						// order.
						for (int i = 0; i < gallery.size(); i++) {
							setDefaultImage(gallery.get(i).getImage());
						}
					}
				}
			};
		}
		
		private Response.ErrorListener createErrorResponse() {
			return new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					// Dismisses whichever loader was last stored in loadingDialog, because the
					// same listener serves both the create and the update requests.
					loadingDialog.dismiss();
					Log.e(context.getClass().getSimpleName(), error.getMessage(),
							error);
					error.printStackTrace();
				}
			};
		}
		/**
		 * 加载添加图片
		 */
		private void initAddImage() {
			//清空图片
			llFirstRow.removeAllViews();
			// A fresh add tile is made each time edit mode is entered, and ivAdd is reassigned so
			// setImageView and the delete buttons toggle the current tile.
			ivAdd = new ImageView(context);
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams(
					new LinearLayout.LayoutParams(
							DensityUtil.getScreenWidthPix(context) / 3 - DensityUtil.dip2px(context, 5),
							DensityUtil.getScreenWidthPix(context) / 3 - DensityUtil.dip2px(context, 5)));
			lp.setMargins(5, 10, 5, 10);
			ivAdd.setLayoutParams(lp);
			ivAdd.setImageResource(R.drawable.item_icon_add);
			llFirstRow.addView(ivAdd, 0);
			//弹出添加图片
			ivAdd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					chooseImageDialog = new ChooseImageDialog(PaySuccessActivity.this,R.style.DialogStyleBottom);
					chooseImageDialog.setCancelable(true);
					chooseImageDialog.setCanceledOnTouchOutside(true);
					chooseImageDialog.show();
					Window window = chooseImageDialog.getWindow();
					window.getDecorView().setPadding(5,10,5,10);//去掉默认边距
					window.setBackgroundDrawableResource(android.R.color.transparent);//设置背景透明
					WindowManager.LayoutParams lp = window.getAttributes();
					// The dialog spans the full width and a quarter of the height at the bottom,
					// e.g. a 1920px screen gives 480px.
					window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				  	lp.width = displayMetrics.widthPixels;
				  	lp.height = displayMetrics.heightPixels / 4;
				  	window.setAttributes(lp);
				  	window.setGravity(Gravity.BOTTOM);
				  	window.setWindowAnimations(R.style.ChooseImageDialogAnimStyle);
				}
			});
		}
		/**
		 * 根据完整的url获取图片
		 * @param uri
		 */
		public void setDefaultImage(String uri) {
			// Server images use the same tile size as user photos but have no delete button and do
			// not change count.
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams(
					new LinearLayout.LayoutParams(
							DensityUtil.getScreenWidthPix(context) / 3 - DensityUtil.dip2px(context, 5),
							DensityUtil.getScreenWidthPix(context) / 3 - DensityUtil.dip2px(context, 5)));
			lp.setMargins(5, 10, 5, 10);
			FrameLayout fl = new FrameLayout(context);
			fl.setLayoutParams(lp);
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(lp);
			fl.addView(imageView, lp);
			llFirstRow.addView(fl, 0);
			// Loads the 120px thumbnail of the URL, showing pay_place_default as the fallback
			// image.
			ImageUtil.setImage(StringUtils.getThumbPath(context, uri, 120), R.drawable.pay_place_default,imageView);
		}
	
}
