/*
 * Collects a five-field join application (contacts, phone, studio, range, address) in a
 * BusinessJoinInfoSerializer and submits it. On start the object is restored from
 * SharedPreferences under "shopInfo" and shown in the row labels. It is written back there when
 * the user leaves by the title's back text or the hardware back key. Tapping a row opens an editor
 * activity with a flag and the current value. The request code of each row is mapped back to its
 * field in onActivityResult. The join button submits only when all five fields are non-null,
 * showing a loading dialog that both network listeners dismiss.
 */
package com.caldatec.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.entity.BusinessJoinInfoSerializer;
import com.caldatec.android.entity.ShopJoinResponse;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.SharedPreferencesUtils;
import com.caldatec.android.view.TitleLayout;

/**
 * 赋尔贷加盟信息 UI 类
 */
public class MyBusinessJoinActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Passed to NetService.getInstance together with the request.
	 */
	private final String TAG = "MyBusinessJoinActivity";
	/** 顶部标签 */
	private TitleLayout titleLayout;
	private RelativeLayout rlShopName;
	private RelativeLayout rlShopPhone;
	private RelativeLayout rlShopStudio;
	private RelativeLayout rlShopRange;
	private RelativeLayout rlShopAddress;
	/** 申请按钮 */
	private Button btnJoin;
	private TextView tvShopName;
	private TextView tvShopPhone;
	private TextView tvShopStudio;
	private TextView tvShopRange;
	private TextView tvShopAddress;
	/** 加载对话框 */
	private LoadingDialog loadingDialog;
	/** 上下文对象 */
	private Context context;
	/** 编辑页面返回的文字内容 */
	private String info;
	/** 业务加盟实例化类 */
	private BusinessJoinInfoSerializer shopInfo = new BusinessJoinInfoSerializer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.my_business_join_layout);
		init();
	}

	/** 初始化控件 */
	public void init() {
		titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
		titleLayout.setTvLeft("返回");
		titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//保存到SharedPreferences
				SharedPreferencesUtils.setParam(context, "shopInfo", shopInfo);
				// Saving before finishing keeps unsubmitted edits for the next visit.
				finish();
			}
		});
		titleLayout.setTvCenter(getString(R.string.my_business));
		rlShopName = (RelativeLayout) findViewById(R.id.rl_business_name);
		rlShopName.setOnClickListener(this);
		rlShopPhone = (RelativeLayout) findViewById(R.id.rl_business_phone);
		rlShopPhone.setOnClickListener(this);
		rlShopStudio = (RelativeLayout) findViewById(R.id.rl_business_studio);
		rlShopStudio.setOnClickListener(this);
		rlShopRange = (RelativeLayout) findViewById(R.id.rl_business_range);
		rlShopRange.setOnClickListener(this);
		rlShopAddress = (RelativeLayout) findViewById(R.id.rl_business_address);
		rlShopAddress.setOnClickListener(this);
		tvShopName = (TextView) findViewById(R.id.tv_business_name_value);
		tvShopPhone = (TextView) findViewById(R.id.tv_business_phone_value);
		tvShopStudio = (TextView) findViewById(R.id.tv_business_studio_value);
		tvShopRange = (TextView) findViewById(R.id.tv_business_range_value);
		tvShopAddress = (TextView) findViewById(R.id.tv_business_address_value);
		btnJoin = (Button) findViewById(R.id.btn_business_join_caldatec);
		btnJoin.setOnClickListener(this);
		// The stored object, if any, replaces the fresh default passed as fallback; a null result
		// is replaced with a new empty object below.
		shopInfo = (BusinessJoinInfoSerializer) SharedPreferencesUtils.getParam(context, "shopInfo", shopInfo);
		if (shopInfo == null) {
			shopInfo = new BusinessJoinInfoSerializer();
		} else {
			// Only non-null fields overwrite the labels, so a field that was never edited keeps
			// the label's layout text.
			if (shopInfo.getShopContacts() != null) {
				tvShopName.setText(shopInfo.getShopContacts());
			}
			if (shopInfo.getShopPhone() != null) {
				tvShopPhone.setText(shopInfo.getShopPhone());
			}
			if (shopInfo.getShopStudio() != null) {
				tvShopStudio.setText(shopInfo.getShopStudio());
			}
			if (shopInfo.getShopRange() != null) {
				tvShopRange.setText(shopInfo.getShopRange());
			}
			if (shopInfo.getShopAddress() != null) {
				tvShopAddress.setText(shopInfo.getShopAddress());
			}
		}
	}

	/** 提交业务加盟成功 */
	private Response.Listener<ShopJoinResponse> createReqSuccessListener() {
		return new Response.Listener<ShopJoinResponse>() {
			@Override
			public void onResponse(ShopJoinResponse response) {
				// The response body is not read here; any answer means the application arrived.
				loadingDialog.dismiss();
				// loadingDialog was assigned in onClick just before the request was sent, so it is
				// set by the time this runs.
				Toast.makeText(context, R.string.join_caldatec_apply, Toast.LENGTH_SHORT).show();
			}
		};
	}

	/** 加盟不成功(网络错误) */
	private Response.ErrorListener createReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
				// The error is only printed; the user just sees the loading dialog close.
				error.printStackTrace();
			}
		};
	}

	@Override
	public void onClick(View v) {
		// One intent serves every case; only the branch taken fills it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_business_name:
			intent.setClass(this, MyBusinessBaseActivity.class);
			intent.putExtra("flag", "name");
			intent.putExtra("info", shopInfo.getShopContacts());
			// Request codes 0 to 4 identify the field in onActivityResult and must stay in step
			// with its cases. Name, phone and studio open MyBusinessBaseActivity; range and
			// address open MyBusinessDetailActivity.
			startActivityForResult(intent, 0);
			break;
		case R.id.rl_business_phone:
			intent.setClass(this, MyBusinessBaseActivity.class);
			intent.putExtra("flag", "phone");
			intent.putExtra("info", shopInfo.getShopPhone());
			startActivityForResult(intent, 1);
			break;
		case R.id.rl_business_studio:
			intent.setClass(this, MyBusinessBaseActivity.class);
			intent.putExtra("flag", "studio");
			intent.putExtra("info", shopInfo.getShopStudio());
			startActivityForResult(intent, 2);
			break;
		case R.id.rl_business_range:
			intent.setClass(this, MyBusinessDetailActivity.class);
			intent.putExtra("flag", "range");
			intent.putExtra("info", shopInfo.getShopRange());
			startActivityForResult(intent, 3);
			break;
		case R.id.rl_business_address:
			intent.setClass(this, MyBusinessDetailActivity.class);
			intent.putExtra("flag", "address");
			intent.putExtra("info", shopInfo.getShopAddress());
			startActivityForResult(intent, 4);
			break;
		case R.id.btn_business_join_caldatec:
			// Fields are checked in screen order and only the first null one is reported. A null
			// field means it was never returned by an editor, while an empty string would pass
			// here.
			if (shopInfo.getShopContacts() == null) {
				Toast.makeText(context, R.string.my_business_name_null, Toast.LENGTH_SHORT).show();
				return;
			}
			if (shopInfo.getShopPhone() == null) {
				Toast.makeText(context, R.string.my_business_phone_null, Toast.LENGTH_SHORT).show();
				return;
			}
			if (shopInfo.getShopStudio() == null) {
				Toast.makeText(context, R.string.my_business_studio_null, Toast.LENGTH_SHORT).show();
				return;
			}
			if (shopInfo.getShopRange() == null) {
				Toast.makeText(context, R.string.my_business_range_null, Toast.LENGTH_SHORT).show();
				return;
			}
			if (shopInfo.getShopAddress() == null) {
				Toast.makeText(context, R.string.my_business_address_null, Toast.LENGTH_SHORT).show();
				return;
			}
			// The dialog is created before the request so that either listener can dismiss it.
			loadingDialog = CommonDialog.startLoadingDialog(this);
			NetService.getInstance(TAG, new VolleyErrorListener(this)).postShopJoin(context, shopInfo,
					createReqSuccessListener(), createReqErrorListener());
			break;
		}
	}

	/** 回调结果的方法 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. The detail editor shown here attaches an intent only on save,
		// so leaving it by back gives null data and no field changes.
		if (data != null) {
			info = data.getStringExtra("newInfo");
			switch (requestCode) {
			case 0:
				// Model and label are updated together so the object saved on exit matches what
				// the user sees.
				shopInfo.setShopContacts(info);
				tvShopName.setText(info);
				break;
			case 1:
				shopInfo.setShopPhone(info);
				tvShopPhone.setText(info);
				break;
			case 2:
				shopInfo.setShopStudio(info);
				tvShopStudio.setText(info);
				break;
			case 3:
				shopInfo.setShopRange(info);
				tvShopRange.setText(info);
				break;
			case 4:
				shopInfo.setShopAddress(info);
				tvShopAddress.setText(info);
				break;
			}
		}
	}

	/** 返回键：保存填写的信息并关闭页面 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key saves exactly as the title's back text does, then finishes and returns
		// false rather than passing the key on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SharedPreferencesUtils.setParam(context, "shopInfo", shopInfo);
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
