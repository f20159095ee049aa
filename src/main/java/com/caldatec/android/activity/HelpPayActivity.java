/*
 * Lets the user pay toward another player's crowdfunding, using the target name, avatar URL, unit
 * price, crowd id and open share count read from the launching Intent. The user picks a share
 * count, chooses a payment method in a dialog, and postPay creates an order on the server and
 * passes it to the Alipay or Baidu wallet helper. The Alipay helper is given mHandler, whose
 * SDK_PAY_FLAG branch reads the result, while the Baidu helper calls back handlepayResult. Both
 * then call postCheck with the crowd id and the serialNumber saved from the create response.
 * postCheck sends the "help_pay_success" broadcast and then either finishes or shows the failure
 * panel, whose retry button opens the method dialog again.
 */
package com.caldatec.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.baidu.wallet.core.utils.LogUtil;
import com.caldatec.android.R;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.dialog.PayDialog;
import com.caldatec.android.entity.PayInfo;
import com.caldatec.android.entity.PlayerPayCheckResponse;
import com.caldatec.android.entity.PlayerPayCreateResponseSerializer;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.pay.alipay.AlipayUtil;
import com.caldatec.android.pay.alipay.PayResult;
import com.caldatec.android.pay.baidupay.BaiduPayUtils;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.StringUtils;
import com.caldatec.android.view.CircleImageView;
import com.caldatec.android.view.TitleLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;

public class HelpPayActivity extends BaseActivity implements
		BaiduPayUtils.HandlerBaiduPayResult {
	private final String TAG = getClass().getSimpleName();
	private Activity activity = this;
	private DisplayMetrics displayMetrics = new DisplayMetrics();

	private LoadingDialog loadingDialog;

	/**
	 * Set only when postPay gets a success response; every later postCheck call reads it to
	 * identify the order.
	 */
	private String serialNumber;
	/**
	 * Message "what" values handled by mHandler; SDK_CHECK_FLAG only shows msg.obj in a toast.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	private String payHelpName;
	private String payHelpUser;
	private String payPrice;
	private String crowd;
	/**
	 * Upper bound for the plus button; it is 0 when the Intent has no "can_crowd_count" extra.
	 */
	private int canCrowdCount;
	/**
	 * Number of shares being bought. The minus, plus and choose-all buttons keep it between 1 and
	 * max(canCrowdCount, 1), and postPay sends it as the count.
	 */
	private int chooseCrowdCount = 1;
	private RelativeLayout btnPay;
	private TitleLayout titleLayout;
	private CircleImageView ivPayHelpUser;
	private TextView tvPayNumber;
	private EditText etMessage;
	private LinearLayout llPay;
	private LinearLayout llPayFailed;
	private TextView tvCanCrowdCount;
	private Button btnMinusCrowd;
	private TextView tvChooseCrowdCount;
	private Button btnPlusCrowd;
	private Button btnChooseAllCrowd;
	private Button btnPayAgain;
	private Button btnPayCancel;
	/**
	 * Formats price times count with two decimals and at least one integer digit, so 0.5 × 3 shows
	 * as "1.50".
	 */
	private DecimalFormat df = new DecimalFormat(
			"######0.00");
	private TextView tvHelpPayText;
	private TextView tvHelpFavourable;
	private TextView tvHelpMessage;

	/**
	 * Created with the no-argument constructor while the activity is being built, so it uses the
	 * main looper and its toasts and postCheck calls run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj must be the raw result string that PayResult parses into a status and a
				// memo.
				PayResult payResult = new PayResult((String) msg.obj);

				String resultInfo = payResult.getMemo();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(HelpPayActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					// A successful result is still confirmed with the server before the screen
					// closes.
					postCheck(crowd, serialNumber);
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						// A pending result ends here: no check is made and the screen stays as it
						// is.
						Toast.makeText(HelpPayActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值判断为支付失败
						Toast.makeText(HelpPayActivity.this,
								"支付失败: " + resultInfo, Toast.LENGTH_SHORT).show();
						// Failures are also checked with the server, so the failure panel shows
						// only when the server reports "fail".
						postCheck(crowd, serialNumber);
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(HelpPayActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_pay_activity);

		Intent intent = getIntent();
		payHelpName = intent.getStringExtra("pay_help_name");
		payPrice = intent.getStringExtra("pay_price");
		payHelpUser = intent.getStringExtra("pay_help_user");
		crowd = intent.getStringExtra("crowd");
		// A missing extra gives 0, which disables the plus button.
		canCrowdCount = intent.getIntExtra("can_crowd_count", 0);
		init();
	}

	/**
	 * Binds every view and listener and fills the price, total and coupon labels for the starting
	 * count of 1.
	 */
	private void init() {
		llPay = (LinearLayout) findViewById(R.id.ll_pay);
		llPay.setVisibility(View.VISIBLE);
		titleLayout = (TitleLayout) findViewById(R.id.ll_title);
		titleLayout.setTvLeft("返回");
		titleLayout.getTvLeft().setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		titleLayout.setTvCenter(payHelpName);
		ivPayHelpUser = (CircleImageView) findViewById(R.id.iv_pay_help_user);
		tvPayNumber = (TextView) findViewById(R.id.tv_pay_number);
		etMessage = (EditText) findViewById(R.id.et_message);
		btnPay = (RelativeLayout) findViewById(R.id.rl_pay);
		tvHelpMessage=(TextView) findViewById(R.id.tv_help_message);
		// Loads the avatar at 100×100 and sets the bitmap once loading completes; ImageUtil
		// supplies an option that uses user_default.
		ImageLoader.getInstance().loadImage(payHelpUser, new ImageSize(100, 100), ImageUtil.getOpition(R.drawable.user_default),
				new SimpleImageLoadingListener(){

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						ivPayHelpUser.setImageBitmap(loadedImage);
					}
				});
		// The first display shows the payPrice extra as it arrived; the count buttons later
		// replace it with the df-formatted total.
		tvPayNumber.setText(String.format("%s%s", "￥ ", payPrice));
		tvHelpMessage.setText(String.format("帮%s众筹", payHelpName));
		btnPay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPayDialog();
			}
		});
		llPayFailed = (LinearLayout) findViewById(R.id.ll_pay_failed);
		btnPayAgain = (Button) findViewById(R.id.btn_pay_again);
		btnPayCancel = (Button) findViewById(R.id.btn_pay_cancel);
		
		// Retry opens the method dialog again, and choosing a method creates a new order through
		// postPay.
		btnPayAgain.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPayDialog();
			}
		});
		
		btnPayCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvCanCrowdCount = (TextView) findViewById(R.id.tv_can_crowd_count);
		tvCanCrowdCount.setText(String.valueOf(canCrowdCount));
		tvChooseCrowdCount = (TextView) findViewById(R.id.tv_choose_crowd_count);
		tvChooseCrowdCount.setText(String.valueOf(chooseCrowdCount));
		btnMinusCrowd = (Button) findViewById(R.id.btn_minus_crowd);
		tvHelpPayText = (TextView) findViewById(R.id.tv_help_pay_text);
		// payPrice must parse as a double; the total is price × chooseCrowdCount.
		tvHelpPayText.setText(String.format("帮众筹%s元", df.format(Double
				.valueOf(payPrice).doubleValue() * chooseCrowdCount)));
		tvHelpFavourable = (TextView) findViewById(R.id.tv_help_favourable);
		// 优惠券金额为支付金额的两倍，至少1元
		int favourableNumber = (int) (Double.valueOf(payPrice) * Double
				.valueOf(chooseCrowdCount) * 2);
		// The int cast truncates, so 0.3 × 1 × 2 = 0.6 becomes 0 and is raised to 1, while 2.75 ×
		// 3 × 2 = 16.5 becomes 16.
		if (favourableNumber < 1) {
			favourableNumber = 1;
		}
		tvHelpFavourable.setText(String.format("得优惠券%s元", favourableNumber));
		
		// Stops at 1. Each accepted click recomputes the price, total and coupon labels with the
		// same formulas as init.
		btnMinusCrowd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (chooseCrowdCount > 1) {
					chooseCrowdCount--;
					tvChooseCrowdCount
							.setText(String.valueOf(chooseCrowdCount));
					tvPayNumber.setText(String.format("%s%s", "￥ ",
							df.format(Double.valueOf(payPrice).doubleValue()
									* chooseCrowdCount)));
					tvHelpPayText.setText(String.format("帮众筹%s元", df
							.format(Double.valueOf(payPrice).doubleValue()
									* chooseCrowdCount)));
					int favourableNumber = (int) (Double.valueOf(payPrice) * Double
							.valueOf(chooseCrowdCount) * 2);
					if (favourableNumber < 1) {
						favourableNumber = 1;
					}
					tvHelpFavourable.setText(String.format("得优惠券%s元",
							favourableNumber));
				}
			}
		});
		btnPlusCrowd = (Button) findViewById(R.id.btn_plus_crowd);
		btnPlusCrowd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Stops at canCrowdCount, so a count of 0 or 1 leaves this button with no effect.
				if (chooseCrowdCount < canCrowdCount) {
					chooseCrowdCount++;
					tvChooseCrowdCount
							.setText(String.valueOf(chooseCrowdCount));
					tvPayNumber.setText(String.format("%s%s", "￥ ", df
							.format(Double.valueOf(payPrice).doubleValue()
									* chooseCrowdCount)));
					tvHelpPayText.setText(String.format("帮众筹%s元", df
							.format(Double.valueOf(payPrice).doubleValue()
									* chooseCrowdCount)));
					int favourableNumber = (int) (Double.valueOf(payPrice) * Double
							.valueOf(chooseCrowdCount) * 2);
					if (favourableNumber < 1) {
						favourableNumber = 1;
					}
					tvHelpFavourable.setText(String.format("得优惠券%s元",
							favourableNumber));
				}
			}
		});
		btnChooseAllCrowd = (Button) findViewById(R.id.btn_choose_all_crowd);
		btnChooseAllCrowd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Math.max keeps the count at 1 even when canCrowdCount is 0. Unlike the plus
				// button, this always recomputes the labels.
				chooseCrowdCount=Math.max(canCrowdCount, 1);
				tvChooseCrowdCount.setText(String.valueOf(chooseCrowdCount));
				tvPayNumber.setText(String.format("%s%s", "￥ ", df
						.format(Double.valueOf(payPrice).doubleValue()
								* chooseCrowdCount)));
				tvHelpPayText.setText(String.format("帮众筹%s元", df
						.format(Double.valueOf(payPrice).doubleValue()
								* chooseCrowdCount)));
				int favourableNumber = (int) (Double.valueOf(payPrice) * Double
						.valueOf(chooseCrowdCount) * 2);
				if (favourableNumber < 1) {
					favourableNumber = 1;
				}
				tvHelpFavourable.setText(String.format("得优惠券%s元",
						favourableNumber));
			}
		});
	}

	/**
	 * Each of the three options dismisses the dialog and calls postPay with a Chinese method
	 * label. postPay matches those exact strings to choose the payment helper, so the labels here
	 * and there must stay identical.
	 */
	private void showPayDialog() {
		final PayDialog payDialog = new PayDialog(activity,
				R.style.DialogStyleBottom);
		payDialog.setCancelable(true);
		payDialog.setCanceledOnTouchOutside(false);
		payDialog.show();
		Window window = payDialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Display metrics are read into the shared displayMetrics field; a 1080×1920 screen gives
		// a dialog of 810×384.
		window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		lp.width = displayMetrics.widthPixels * 3 / 4;
		lp.height = displayMetrics.heightPixels / 5;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.DeleteImageDialogAnimStyle);
		payDialog.getLlAliPay().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				payDialog.dismiss();
				postPay(crowd, "支付宝");
			}
		});

		payDialog.getLlBankPay().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				payDialog.dismiss();
				postPay(crowd, "银行卡");
			}
		});
		payDialog.getLlBaiduPay().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				payDialog.dismiss();
				postPay(crowd, "百度支付");
			}
		});
	}

	/**
	 * 用于订单提交
	 * */
	private void postPay(String crowd, final String payType) {
		// The loading dialog is stored in the field shared with postCheck and is dismissed in the
		// response listener; request errors go to the VolleyErrorListener.
		loadingDialog = CommonDialog.startLoadingDialog(activity);
		final PayInfo payInfo = new PayInfo();
		// A blank message is sent as a single space; any other message is sent trimmed.
		String comment = " ";
		if (StringUtils.isNotBlank(etMessage.getText().toString())) {
			comment = etMessage.getText().toString().trim();
		}
		NetService.getInstance(TAG, new VolleyErrorListener(activity))
				.postHelpPay(activity, crowd, chooseCrowdCount, payType,
						comment,
						new Response.Listener<PlayerPayCreateResponseSerializer>() {
							public void onResponse(
									PlayerPayCreateResponseSerializer response) {
								loadingDialog.dismiss();
								// On success the pay panel is hidden and serialNumber is saved
								// before the SDK starts, so a later callback's postCheck refers to
								// this order.
								if (response.getStatus().equals("success")) {
									llPay.setVisibility(View.GONE);
									serialNumber = response.getSerial_number();
									payInfo.setDesc(response.getBody());
									payInfo.setName(response.getTitle());
									payInfo.setPrice(response.getPay());
									payInfo.setSerial_number(serialNumber);
									payInfo.setNotifyUrl(response
											.getNotify_url());
									// The bank-card and Baidu paths share BaiduPayUtils and differ
									// only in cashier type, "0" for bank card and "1" for Baidu;
									// both report back through handlepayResult.
									if (payType.equals("支付宝")) {
										AlipayUtil alipayUtil = new AlipayUtil(
												mHandler, activity);
										alipayUtil.pay(payInfo);
									} else if (payType.equals("银行卡")) {
										BaiduPayUtils baiduPayUtils = new BaiduPayUtils(
												activity);
										baiduPayUtils
												.setHandlerBaiduPayResult(HelpPayActivity.this);
										baiduPayUtils.setmCashierType("0");
										baiduPayUtils.pay(payInfo);
									} else if (payType.equals("百度支付")) {
										BaiduPayUtils baiduPayUtils = new BaiduPayUtils(
												activity);
										baiduPayUtils
												.setHandlerBaiduPayResult(HelpPayActivity.this);
										baiduPayUtils.setmCashierType("1");
										baiduPayUtils.pay(payInfo);
									}
								} else {
									// Any status other than "success" shows the server's detail
									// text followed by "!" in an alert.
									if (response.getStatus().equals("fail")
											&& response.getDetail().equals(
													"发起者不能给自己代付")) {
										CommonDialog.startAlertDialog(activity,
												response.getDetail() + "!");
									} else {
										CommonDialog.startAlertDialog(activity,
												response.getDetail() + "!");
									}
								}
							}
						});
	}

	/**
	 * 用于检查订单状态
	 * */
	private void postCheck(final String crowd, String serialNumber) {
		// Called after each SDK result except pending ones; it reuses the loadingDialog field.
		loadingDialog = CommonDialog.startLoadingDialog(activity);
		NetService.getInstance(TAG, new VolleyErrorListener(activity))
				.postCheck(activity, crowd, serialNumber,
						new Response.Listener<PlayerPayCheckResponse>() {
							public void onResponse(
									PlayerPayCheckResponse response) {
								loadingDialog.dismiss();
								// The broadcast is sent before the status is examined, so
								// receivers get it whether the payment succeeded or failed.
								Intent intent = new Intent();
								intent.setAction("help_pay_success");
								sendBroadcast(intent);
								// "fail" hides the pay panel and shows the retry/cancel panel;
								// every other status closes the activity.
								if (response.getStatus().equals("fail")) {
									llPay.setVisibility(View.GONE);
									llPayFailed.setVisibility(View.VISIBLE);
								} else {
									finish();
								}
							}
						});
	}

	/**
	 * Baidu callback for both the bank-card and Baidu wallet paths. Code 1 (processing) is the
	 * only case without a server check; every other code, including unknown ones shown with the
	 * number appended, calls postCheck.
	 */
	@Override
	public void handlepayResult(int stateCode, String payDesc) {
		// payDesc.length() is called, so this callback needs a non-null payDesc.
		LogUtil.logd("payDesc=" + payDesc + "#len=" + payDesc.length());
		switch (stateCode) {
		case 0:
			Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
			postCheck(crowd, serialNumber);
			break;
		case 1:
			Toast.makeText(activity, "支付处理中", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(activity, "取消", Toast.LENGTH_SHORT).show();
			postCheck(crowd, serialNumber);
			break;
		case 3:
			Toast.makeText(activity, "不支持该种支付方式", Toast.LENGTH_SHORT).show();
			postCheck(crowd, serialNumber);
			break;
		case 4:
			Toast.makeText(activity, "无效的登陆状态", Toast.LENGTH_SHORT).show();
			postCheck(crowd, serialNumber);
			break;
		case 5:
			Toast.makeText(activity, "登陆失败", Toast.LENGTH_SHORT).show();
			postCheck(crowd, serialNumber);
			break;
		case 6:
			Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
			postCheck(crowd, serialNumber);
			break;
		case 7:
			Toast.makeText(activity, "退出登录", Toast.LENGTH_SHORT).show();
			postCheck(crowd, serialNumber);
			break;
		default:
			Toast.makeText(activity, "支付失败" + stateCode, Toast.LENGTH_SHORT)
					.show();
			postCheck(crowd, serialNumber);
			break;
		}
	}
}
