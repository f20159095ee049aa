/*
 * Offers two actions on one user image, identified by the id given to the constructor: make it the
 * avatar or delete it. init reads the stored username, wires both rows to onClick and measures the
 * root layout. Callers can then size the window from getDialogWidth and getDialogHeight, which
 * stay 0 until onCreate has run. Each action sends a request through NetService and closes the
 * dialog at once. The response arrives later in the listeners built by the create methods, which
 * show a toast and, on success, broadcast refresh_myDetail.
 */
package com.caldatec.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.entity.UserInfoGetResponse;
import com.caldatec.android.entity.VerifyCode;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.SharedPreferencesUtils;

public class DeleteImageDialog extends Dialog implements View.OnClickListener {

	private final String TAG = this.getClass().getSimpleName();

	private LinearLayout llDeleteImage;
	private LinearLayout llSetAvatar;
	private LinearLayout llAvatarDelete;
	private int dialogWidth;
	private int dialogHeight;
	private int imageId;
	private String username;

	public DeleteImageDialog(Context context, int theme, int id) {
		super(context, theme);
		this.imageId = id;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_image_layout);
		init();
	}

	public void init() {
		// Falls back to an empty string when no username has been saved.
		username = (String) SharedPreferencesUtils.getParam(getContext(),
				"username", "");
		llSetAvatar = (LinearLayout) findViewById(R.id.ll_set_avatar);
		llAvatarDelete = (LinearLayout) findViewById(R.id.ll_avatar_delete);
		llDeleteImage = (LinearLayout) findViewById(R.id.ll_delete_dialog);
		llSetAvatar.setOnClickListener(this);
		llAvatarDelete.setOnClickListener(this);

		// UNSPECIFIED specs let the layout report its natural size, so the measured values do not
		// depend on any parent constraint.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		llDeleteImage.measure(w, h);
		dialogWidth = llDeleteImage.getMeasuredWidth();
		dialogHeight = llDeleteImage.getMeasuredHeight();
	}

	public int getDialogWidth() {
		return dialogWidth;
	}

	public int getDialogHeight() {
		return dialogHeight;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the username and image id are supplied here; the other profile fields are passed as
		// null. The refresh_myFragment broadcast is sent right after the request is made, without
		// waiting for its result.
		case R.id.ll_set_avatar:
			// 设置为头像
			NetService.getInstance(TAG,
					new VolleyErrorListener(getContext()))
					.postMyInfo(getContext(), username, null, null, null, null,
							null, imageId, null,
							createChangeSuccessListener(),
							createChangeErrorListener());
			Intent intent = new Intent();
			intent.setAction("refresh_myFragment");
			getContext().sendBroadcast(intent);
			cancel();
			break;
		// The image id is sent as a string, and the dialog closes before the server answers.
		case R.id.ll_avatar_delete:
			// 删除照片
			NetService.getInstance(TAG,
					new VolleyErrorListener(getContext()))
					.deleteUserImage(getContext(), String.valueOf(imageId),
							createDeletetSuccessListener(),
							createDeleteErrorListener());
			cancel();
			break;
		}
	}

	/**
	 * These listeners run after cancel(), so their toasts and broadcasts go through getContext()
	 * of the already closed dialog.
	 */
	private Response.Listener<VerifyCode> createDeletetSuccessListener() {
		return new Response.Listener<VerifyCode>() {

			@Override
			public void onResponse(VerifyCode response) {
				Toast.makeText(getContext(), "删照照片成功!", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent();
				intent.setAction("refresh_myDetail");
				getContext().sendBroadcast(intent);
			}
		};
	}

	private Response.ErrorListener createDeleteErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getContext(), "删照照片失败!", Toast.LENGTH_SHORT)
						.show();
				error.printStackTrace();
			}
		};
	}
	
	private Response.Listener<UserInfoGetResponse> createChangeSuccessListener() {
		return new Response.Listener<UserInfoGetResponse>() {

			@Override
			public void onResponse(UserInfoGetResponse response) {
				Toast.makeText(getContext(), "修改头像成功!", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent();
				intent.setAction("refresh_myDetail");
				getContext().sendBroadcast(intent);
			}
		};
	}

	private Response.ErrorListener createChangeErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getContext(), "修改头像失败", Toast.LENGTH_SHORT)
						.show();
				error.printStackTrace();
			}
		};
	}

}
