/*
 * Builds and queues every HTTP call the app makes to its REST API under RequestManager.API_BASE,
 * then hands the parsed results to listeners when they arrive. Each public method formats a URL,
 * wraps it in a Volley request (GsonRequest, MultipartRequest, MyJsonArrayResqust, StringRequest
 * or JsonObjectRequest), and adds it to the queue from RequestManager. Nearly every request sends
 * the stored session cookie through CookiesHelper.addSessionCookie, while the signup and login
 * calls pass response headers to CookiesHelper.checkSessionCookie, so one of those must finish
 * before the cookie-dependent calls can act for a user. Login, quick login and the token fetch
 * store a token in preferences and in Constant.currendTokenStr, then call connection to attach
 * RongIM. One shared instance holds the queue, the default error listener, the TAG used for
 * logging and the login dialog, and getInstance overwrites the last three on every call.
 */
package com.caldatec.android.netservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.caldatec.android.R;
import com.caldatec.android.activity.InitActivity;
import com.caldatec.android.activity.MainActivity;
import com.caldatec.android.activity.RegisterInfoActivity;
import com.caldatec.android.activity.ResetPasswordActivity;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.entity.AndroidPushTokenPostResponse;
import com.caldatec.android.entity.BaseInfoPostResponse;
import com.caldatec.android.entity.BillCheckResponse;
import com.caldatec.android.entity.BillCreateResponse;
import com.caldatec.android.entity.BillListResponse;
import com.caldatec.android.entity.BillMenuSerializer;
import com.caldatec.android.entity.BillRetrieveSerializer;
import com.caldatec.android.entity.BusinessJoinInfoSerializer;
import com.caldatec.android.entity.CommentCreateSerializer;
import com.caldatec.android.entity.CommentRemoveResponse;
import com.caldatec.android.entity.CommentSerializer;
import com.caldatec.android.entity.CouponListResponse;
import com.caldatec.android.entity.CouponSerializer;
import com.caldatec.android.entity.CreateCrowdSerializer;
import com.caldatec.android.entity.FeedBackSerializer;
import com.caldatec.android.entity.FriendListResponse;
import com.caldatec.android.entity.LikeCreateSerializer;
import com.caldatec.android.entity.LikeShortResponse;
import com.caldatec.android.entity.LocationResponse;
import com.caldatec.android.entity.LoginPostResponse;
import com.caldatec.android.entity.MarkAllAsReadPostResponse;
import com.caldatec.android.entity.MyHongbaoResponse;
import com.caldatec.android.entity.MyHongbaoSerializer;
import com.caldatec.android.entity.PlayInfoResponse;
import com.caldatec.android.entity.PlayerPayCheckResponse;
import com.caldatec.android.entity.PlayerPayCreateResponseSerializer;
import com.caldatec.android.entity.PlayerSerializer;
import com.caldatec.android.entity.QuickLoginPostResponse;
import com.caldatec.android.entity.RedEnvelopSerializer;
import com.caldatec.android.entity.RedEnvelopeDetailSerializer;
import com.caldatec.android.entity.RedEnvelopeListResponse;
import com.caldatec.android.entity.RegisterRongGetResponse;
import com.caldatec.android.entity.RushSerializer;
import com.caldatec.android.entity.Serializer;
import com.caldatec.android.entity.SetLocationPostResponse;
import com.caldatec.android.entity.ShopJoinResponse;
import com.caldatec.android.entity.ShopListResponse;
import com.caldatec.android.entity.ShopRetriveSerializer;
import com.caldatec.android.entity.SignupPostResponse;
import com.caldatec.android.entity.UploadSerializer;
import com.caldatec.android.entity.UserInfoGetResponse;
import com.caldatec.android.entity.VerifyCode;
import com.caldatec.android.entity.VisitListResponse;
import com.caldatec.android.net.GsonRequest;
import com.caldatec.android.net.MultipartRequest;
import com.caldatec.android.net.MyJsonArrayResqust;
import com.caldatec.android.net.StringRequest;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.service.MessageCountListener;
import com.caldatec.android.utils.Constant;
import com.caldatec.android.utils.CookiesHelper;
import com.caldatec.android.utils.DateTimeUtil;
import com.caldatec.android.utils.LogUtil;
import com.caldatec.android.utils.SharedPreferencesUtils;
import com.caldatec.android.utils.StringUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single client object that every screen reaches through getInstance; methods return nothing,
 * and all results come back later on the Volley listeners passed in or built here.
 */
public class NetService {

	/**
	 * Created on the first getInstance call and reused afterwards; the public constructor can
	 * still make separate instances that do not share this one's TAG or listener.
	 */
	private static NetService mInstance;

	/**
	 * Taken from RequestManager once at construction; several methods call
	 * RequestManager.getRequestQueue() at call time instead of using this field.
	 */
	private RequestQueue requestQueue;

	/**
	 * Default error handler for methods that take no error listener of their own; its current
	 * value is passed into each request when the request is built, so replacing it later does not
	 * affect requests already queued.
	 */
	private VolleyErrorListener mErrorListener;

	/**
	 * Written only by getLoginRequest; the login success callback reads this field when the
	 * response arrives, not when the request was made.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * Replaced by every getInstance call; in the code shown it is used only as the log tag in
	 * postAutomaticCreateCrowd.
	 */
	private String TAG;

	/**
	 * Fetches the queue from RequestManager at once, so RequestManager must be ready before the
	 * first NetService exists.
	 */
	public NetService(String TAG,VolleyErrorListener errorListener){
		this.TAG = TAG;
		mErrorListener = errorListener;
		requestQueue = RequestManager.getRequestQueue();
	}

	/**
	 * Lazily creates the shared instance, then always overwrites TAG and the error listener, so
	 * the most recent caller's values apply to every later method call that relies on them.
	 */
	public static NetService getInstance(String TAG, VolleyErrorListener errorListener){
		if(mInstance == null){
			mInstance = new NetService(TAG,errorListener);
		}
		// Assigned even when the instance already exists; a screen that calls getInstance after
		// another replaces that screen's listener for any request built afterwards.
		mInstance.TAG = TAG;
		mInstance.mErrorListener = errorListener;
		return mInstance;
	}

	/** The caller's error listener, after closing the request's loading dialog (if it showed one). */
	private Response.ErrorListener dismissing(final LoadingDialog dialog) {
		// The listener is copied into a local at the moment the request is built, so a later
		// getInstance call with a different listener does not redirect this request's error.
		final VolleyErrorListener errorListener = mErrorListener;
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Null is allowed here because getLoginRequest passes null when loginStyle is 3
				// and no dialog was shown.
				if (dialog != null) {
					dialog.dismiss();
				}
				// The dialog is dismissed first so the caller's error handling, such as showing
				// its own alert, never runs on top of a still-visible loading spinner.
				errorListener.onErrorResponse(error);
			}
		};
	}

	public void getRegisterVerifyCode(final Context context, final Handler handler, String cellPhoneNumber, Response.Listener<VerifyCode> response) {
		// Sends a GET with job=signup; cellPhoneNumber goes into the query as given, with no
		// encoding, and the caller's listener gets the parsed VerifyCode with no dialog or
		// countdown handled here.
		String url = String.format("%s%s?cellnumber=%s&job=signup",RequestManager.API_BASE,"/api/v1/account/sms/",cellPhoneNumber);
		GsonRequest<VerifyCode> verifyCodeRequest = new GsonRequest<>(url,VerifyCode.class,
				response,mErrorListener);
		// Errors go to mErrorListener as it stood when the request was built, with no dialog to
		// close.
		requestQueue.add(verifyCodeRequest);
	}

	public void getResetVerifyCode(final Context context, final Handler handler, String cellPhoneNumber, final TextView btnVerify) {
		// The dialog is shown before queuing and is closed on both the success path and the error
		// path through dismissing.
		final LoadingDialog loadingDialog = CommonDialog.startLoadingDialog(context);
		// Same SMS endpoint as signup, distinguished only by job=reset in the query.
		String url = String.format("%s%s?cellnumber=%s&job=reset",RequestManager.API_BASE, "/api/v1/account/sms/",cellPhoneNumber);
		GsonRequest<VerifyCode> verifyCodeRequest = new GsonRequest<>(url,VerifyCode.class,
				new Response.Listener<VerifyCode>() {
					@Override
					public void onResponse(VerifyCode response) {
						loadingDialog.dismiss();
						// Treated as a failure only when detail is present and differs from the
						// one accepted message; a null detail or exactly that message falls
						// through to the success path. For example detail "bad code" shows an
						// alert and returns, while detail null shows the sent toast.
						if (response.getDetail() != null &&  !response.getDetail().equals("您的手机号码已经注册！")) {
							CommonDialog.startAlertDialog(context, response.getDetail());
							return;
						}
						Toast.makeText(context, "发送成功!", Toast.LENGTH_SHORT).show();
						// The button is disabled and greyed here, and nothing in this class turns
						// it back on, so restoring it is left to whatever the handler does with
						// the countdown messages.
						btnVerify.setEnabled(false);
						btnVerify.setTextColor(context.getResources().getColor(R.color.gray_text));
						//开启倒计时线程
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Sends 60 messages one second apart with what 957 and arg1
								// counting 59, 58 down to 0: on the first pass count 60 becomes 59
								// before it is sent, and the loop stops after the pass that sends
								// 0.
								int count = 60;
								while (count > 0){
									// A fresh Message per tick, because a Message handed to
									// sendMessage belongs to the handler's queue and cannot be
									// reused for the next tick.
									Message message = new Message();
									message.what = 957;
									message.arg1 = --count;
									handler.sendMessage(message);
									try {
										// The sleep runs on this background thread, so the main
										// thread is never blocked; an interrupt only skips the
										// rest of that one second and the count carries on.
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
					}
				},dismissing(loadingDialog));
		requestQueue.add(verifyCodeRequest);
	}
	public void getQuickVerifyCode(final Context context, final Handler handler, String cellPhoneNumber, final TextView btnVerify) {
		// Same flow as getResetVerifyCode, with job=quick in the query: loading dialog, alert on
		// an unexpected detail, otherwise a toast, a disabled button and a 60-tick countdown sent
		// to the handler.
		final LoadingDialog loadingDialog = CommonDialog.startLoadingDialog(context);
		String url = String.format("%s%s?cellnumber=%s&job=quick",RequestManager.API_BASE, "/api/v1/account/sms/",cellPhoneNumber);
		GsonRequest<VerifyCode> verifyCodeRequest = new GsonRequest<>(url,VerifyCode.class,
				new Response.Listener<VerifyCode>() {
					@Override
					public void onResponse(VerifyCode response) {
						loadingDialog.dismiss();
						// Same rule as the reset flow: null detail or the single accepted message
						// counts as success, any other detail is shown and ends the callback.
						if (response.getDetail() != null &&  !response.getDetail().equals("您的手机号码已经注册！")) {
							CommonDialog.startAlertDialog(context, response.getDetail());
							return;
						}
						Toast.makeText(context, "发送成功!", Toast.LENGTH_SHORT).show();
						btnVerify.setEnabled(false);
						btnVerify.setTextColor(context.getResources().getColor(R.color.gray_text));
						//开启倒计时线程
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Countdown identical to the reset flow: 60 messages with what 957
								// and arg1 from 59 down to 0, one per second.
								int count = 60;
								while (count > 0){
									Message message = new Message();
									message.what = 957;
									message.arg1 = --count;
									handler.sendMessage(message);
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
					}
				},dismissing(loadingDialog));
		requestQueue.add(verifyCodeRequest);
	}


	public void signupRequest(final Activity context, final String cellnumber, final String code, final String password) {
		final LoadingDialog loadingDialog = CommonDialog.startLoadingDialog(context);
		// Posts the phone number, SMS code and password; on success the server's uid is saved and
		// the user is sent on to RegisterInfoActivity.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/account/signup/");
		GsonRequest<SignupPostResponse> signupRequest = new GsonRequest<SignupPostResponse>(
				Request.Method.POST,
				url,
				SignupPostResponse.class,
				new Response.Listener<SignupPostResponse>() {
					@Override
					public void onResponse(SignupPostResponse response) {
						loadingDialog.dismiss();
						// The token fetch is started before the status is checked, so it runs
						// after a failed signup as well; it can only connect RongIM if the server
						// reports success for it.
						getTokenValue(context);
						if (response.getStatus().equals("fail")) {
							CommonDialog.startAlertDialog(context,response.getDetail());
						}else {
							// The uid from the signup reply is kept under the "username"
							// preference key, the same key later replies such as login and
							// getUserInfo overwrite.
							SharedPreferencesUtils.setParam(context,"username",response.getUid());
							Intent intent = new Intent(context,RegisterInfoActivity.class);
							context.startActivity(intent);
						}
					}
				},
				dismissing(loadingDialog)
		) {
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley asks for these when it builds the request body, so the final values are
				// the ones captured when signupRequest was called.
				Map<String, String> params = new HashMap<String, String>();
				params.put("cellnumber",cellnumber);
				params.put("code",code);
				params.put("password",password);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				// Replaces the default headers outright, so unlike most requests here no session
				// cookie is attached; the session for this user starts from the cookie in this
				// response.
				HashMap<String,String> headers = new HashMap<String, String>();
				headers.put("Accept","application/json");
				headers.put("Content-Type","application/json; charset=UTF-8");
				return headers;
			}

			@Override
			protected Response<SignupPostResponse> parseNetworkResponse(NetworkResponse response) {
				// Runs on Volley's network thread before the body is parsed, so whatever
				// CookiesHelper keeps from the response headers is in place before onResponse and
				// the getTokenValue call it triggers.
				CookiesHelper.checkSessionCookie(context,response.headers);
				return super.parseNetworkResponse(response);
			}
		};

		requestQueue.add(signupRequest);
	}

	public void getTokenValue(final Context context) {
		// A GET that relies on the session cookie from signup or login; any status other than
		// "success" is ignored without a message.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/account/rong/");
		GsonRequest<RegisterRongGetResponse> tokenRequest = new GsonRequest<RegisterRongGetResponse>(
				url,
				RegisterRongGetResponse.class,
				new Response.Listener<RegisterRongGetResponse>() {
					@Override
					public void onResponse(RegisterRongGetResponse response) {
						if (response.getStatus().equals("success")) {
							SharedPreferencesUtils.setParam(context,"status",response.getStatus());
							SharedPreferencesUtils.setParam(context,"token",response.getToken());
							// The token is stored both in preferences and in
							// Constant.currendTokenStr, which completeRegisterInfo later reuses
							// when it reconnects.
							Constant.currendTokenStr = response.getToken();
							connection(Constant.currendTokenStr);
						}
					}
				},
				mErrorListener
		){
			@Override
			public Map<String, String> getHeaders() {
				// Starts from Volley's default headers; the default Request implementation returns
				// an immutable empty map, so an empty or null result is swapped for a new HashMap
				// before the cookie is added, otherwise the put inside addSessionCookie could
				// fail.
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					// Adds the session cookie on every send, including retries, because Volley
					// calls getHeaders each time the request goes out.
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					// On AuthFailureError the headers stay null and are returned as such, so the
					// request goes out without the cookie rather than failing here.
					e.printStackTrace();
				}
				return headers;
			}
		};
		requestQueue.add(tokenRequest);
	}

	public void getLoginRequest(final Activity context, final int loginStyle, final String cellphoneNumber,
	                            final String password) {
		String url = null;
		// loginStyle 3 runs without a loading dialog and, on failure, without an alert; every
		// other value shows the dialog and alerts on failure.
		if (loginStyle != 3) {
			// Stored in the shared field rather than a local, so the response callback dismisses
			// whatever dialog the field holds when the reply arrives.
			loadingDialog = CommonDialog.startLoadingDialog(context);
		}
		url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/account/login/");
		GsonRequest<LoginPostResponse> loginRequest = new GsonRequest<LoginPostResponse>(
				Request.Method.POST,
				url,
				LoginPostResponse.class,
				new Response.Listener<LoginPostResponse>() {
					@Override
					public void onResponse(LoginPostResponse response) {
						if (loginStyle != 3) {
							loadingDialog.dismiss();
						}
						if (response.getStatus().equals("success")) {
							// On success the phone number, password, username, nickname, status, a
							// zero checkUserCount and the token are all written to preferences
							// before any screen change.
							SharedPreferencesUtils.setParam(context,"cellphoneNumber",cellphoneNumber);
							SharedPreferencesUtils.setParam(context,"password",password);
							SharedPreferencesUtils.setParam(context,"username",response.getUsername());
							SharedPreferencesUtils.setParam(context,"nickname",response.getNickname());
							SharedPreferencesUtils.setParam(context,"status",response.getStatus());
							SharedPreferencesUtils.setParam(context,"checkUserCount",0);
							SharedPreferencesUtils.setParam(context,"token",response.getToken());
							Constant.currendTokenStr = response.getToken();
							// RongIM is connected before the next activity starts, using the token
							// just stored.
							connection(Constant.currendTokenStr);
							if (3 == loginStyle) {
								// With loginStyle 3 the current activity is finished first;
								// startActivity still works afterwards because finish only
								// schedules the activity's teardown.
								context.finish();
							}
							// isBase decides the destination: true goes to MainActivity, false to
							// RegisterInfoActivity so the user can complete the profile first.
							if (response.isBase()) {
								Intent intent = new Intent(context,MainActivity.class);
								context.startActivity(intent);
							}else {
								Intent intent = new Intent(context,RegisterInfoActivity.class);
								context.startActivity(intent);
							}
						} else if (response.getStatus().equals("fail")) {
							// A "fail" status alerts for normal logins, but with loginStyle 3 the
							// activity closes and InitActivity opens instead. Any status other
							// than "success" or "fail" does nothing beyond closing the dialog.
							if(3 != loginStyle){
								CommonDialog.startAlertDialog(context, "登陆失败！");
							}else {
								context.finish();
								Intent intent = new Intent(context,InitActivity.class);
								context.startActivity(intent);
							}
						}

					}
				},
				dismissing(loginStyle != 3 ? loadingDialog : null)
		) {
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("cellnumber",cellphoneNumber);
				params.put("password",password);
				return params;
			}

			@Override
			protected Response<LoginPostResponse> parseNetworkResponse(NetworkResponse response) {
				// Lets CookiesHelper see the login response headers on the network thread before
				// the body is parsed and delivered.
				CookiesHelper.checkSessionCookie(context,response.headers);
				return super.parseNetworkResponse(response);
			}
		};

		requestQueue.add(loginRequest);
	}

	public void completeRegisterInfo(final Context context, final String gender, final String fullname, final File imagePath) {
		// Sends gender and fullname as form parts with the image file as the "avatar" part, and
		// carries the session cookie from signup or login.
		final LoadingDialog loadingDialog = CommonDialog.startLoadingDialog(context);
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/account/info/");
		Map<String,String> params = new HashMap<>();
		params.put("gender",gender);
		params.put("fullname",fullname);
		MultipartRequest multipartRequest = new MultipartRequest(
				url,
				BaseInfoPostResponse.class,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						Log.e(context.getClass().getSimpleName(), error.getMessage(), error);
						if (error.networkResponse != null) {
							byte[] htmlBodyBytes = error.networkResponse.data;
							// When the server answered with an error body, the raw bytes are
							// logged, decoded with the device's default charset.
							Log.e(context.getClass().getSimpleName(), new String(htmlBodyBytes), error);
						}
					}
				},
				new Response.Listener<BaseInfoPostResponse>() {
					@Override
					public void onResponse(BaseInfoPostResponse response) {
						loadingDialog.dismiss();
						if (response.getStatus().equals("success")) {
							// The name the user typed is saved as the nickname only after the
							// server reports success.
							SharedPreferencesUtils.setParam(context,"nickname",fullname);
							// Reconnects with whatever token was last stored in
							// Constant.currendTokenStr, normally the one from signup's token fetch
							// or from login.
							connection(Constant.currendTokenStr);
							Intent intent = new Intent(context,MainActivity.class);
							context.startActivity(intent);
						}else if (response.getStatus().equals("fail")) {
							CommonDialog.startAlertDialog(context,response.getDetail());
						}
					}
				},
				"avatar",
				imagePath,
				params
		){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};
		requestQueue.add(multipartRequest);
	}

	public void checkVerifyCode(final Context context, final String cellnumber, final String verifyCode) {
		final LoadingDialog loadingDialog = CommonDialog.startLoadingDialog(context);
		// Posts the phone number and code to the SMS endpoint; a "fail" status shows an alert, and
		// any other status opens ResetPasswordActivity.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/account/sms/");
		GsonRequest<VerifyCode> checkCerifyRequest = new GsonRequest<VerifyCode>(
				Request.Method.POST,
				url,
				VerifyCode.class,
				new Response.Listener<VerifyCode>() {
					@Override
					public void onResponse(VerifyCode response) {
						loadingDialog.dismiss();
						LogUtil.i("response: ",response.getStatus());
						if (response.getStatus().equals("fail")) {
							CommonDialog.startAlertDialog(context,"Validation failed!");
						}else {
							Intent intent = new Intent(context,ResetPasswordActivity.class);
							context.startActivity(intent);
						}
					}
				},
				dismissing(loadingDialog)) {
			protected Map<String, String> getParams(){
				Map<String, String> params = new HashMap<>();
				params.put("cellnumber", cellnumber);
				params.put("code", verifyCode);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				// Sets JSON Accept and Content-Type headers and adds no session cookie, like
				// signupRequest.
				HashMap<String,String> headers = new HashMap<String, String>();
				headers.put("Accept","application/json");
				headers.put("Content-Type","application/json; charset=UTF-8");
				return headers;
			}

			@Override
			protected Response<VerifyCode> parseNetworkResponse(NetworkResponse response) {
				String sessionCookie = response.headers.get("Set-Cookie");

				// Both values are saved on the network thread for every response that reaches
				// parsing, including ones whose status later turns out to be "fail".
				SharedPreferencesUtils.setParam(context,"cellnumber",cellnumber);
				SharedPreferencesUtils.setParam(context,"code",verifyCode);


				return super.parseNetworkResponse(response);
			}
		};
		requestQueue.add(checkCerifyRequest);
	}

	public void resetPasswordRequest(final Context context, final String cellnumber, final String code,
	                                 final String password, Response.Listener listener) {
		// Posts phone, code and new password; the caller's raw-typed listener receives the parsed
		// VerifyCode, and errors go to mErrorListener.
		String url = String.format("%s%s",RequestManager.API_BASE, "/api/v1/account/password/reset/");
		GsonRequest<VerifyCode> resetRequest = new GsonRequest<VerifyCode>(
				Request.Method.POST,
				url,
				VerifyCode.class,
				listener,
				mErrorListener){

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("cellnumber",cellnumber);
				params.put("code",code);
				params.put("password",password);
				return params;
			}

			@Override
			protected Response<VerifyCode> parseNetworkResponse(NetworkResponse response) {
				// Unlike the login calls, this keeps the raw Set-Cookie header in the "cookies"
				// preference directly, and only when it is non-blank, so an empty header never
				// overwrites an earlier value.
				String cookies = response.headers.get("Set-Cookie");
				if (StringUtils.isNotBlank(cookies)){
					SharedPreferencesUtils.setParam(context, "cookies", cookies);
				}
				return super.parseNetworkResponse(response);
			}
		};

		requestQueue.add(resetRequest);

	}

	public void quickLoginRequest(final Context context, final String cellnumber, final String code) {
		final LoadingDialog loadingDialog = CommonDialog.startLoadingDialog(context);
		// Logs in with phone number and SMS code instead of a password.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/account/login/quick/");
		GsonRequest<QuickLoginPostResponse> quickLoginRequest = new GsonRequest<QuickLoginPostResponse>(
				Request.Method.POST,
				url,
				QuickLoginPostResponse.class,
				new Response.Listener<QuickLoginPostResponse>() {
					@Override
					public void onResponse(QuickLoginPostResponse response) {
						loadingDialog.dismiss();
						if (response.getStatus().equals("success")) {
							// Stores the same keys as password login except password and nickname,
							// so an older nickname in preferences stays as it was.
							SharedPreferencesUtils.setParam(context,"cellphoneNumber",cellnumber);
							SharedPreferencesUtils.setParam(context,"username",response.getUsername());
							SharedPreferencesUtils.setParam(context,"checkUserCount",0);
							SharedPreferencesUtils.setParam(context,"status",response.getStatus());
							SharedPreferencesUtils.setParam(context,"token",response.getToken());
							Constant.currendTokenStr = response.getToken();

							connection(Constant.currendTokenStr);

							// Same branch as password login: isBase true opens MainActivity,
							// otherwise the profile screen.
							if (response.isBase()){
								Intent intent = new Intent(context,MainActivity.class);
								context.startActivity(intent);
							}else {
								Intent intent = new Intent(context,RegisterInfoActivity.class);
								context.startActivity(intent);
							}
						}else {
							// Every status other than "success" shows the same validation alert.
							CommonDialog.startAlertDialog(context,"Validation failed!");
						}
					}
				},
				dismissing(loadingDialog)
		) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("cellnumber",cellnumber);
				params.put("code",code);
				return params;
			}

			@Override
			protected Response<QuickLoginPostResponse> parseNetworkResponse(NetworkResponse response) {
				// Hands the response headers to CookiesHelper before parsing, as the other login
				// paths do.
				CookiesHelper.checkSessionCookie(context,response.headers);
				return super.parseNetworkResponse(response);
			}
		};
		requestQueue.add(quickLoginRequest);
	}

	public void getPayInfo(final Context context, int page, String main, String sub, String gender, String start,
	                       String end, String city, String district, String constellation,
	                       Response.Listener listener, Response.ErrorListener errorListener) {
		// page and main go into the URL through String.format without encoding; the optional
		// filters below are added by Uri.Builder, which encodes them.
		String url  = String.format("%s%s?page=%s&main=%s",RequestManager.API_BASE,"/api/v1/play/",String.valueOf(page),main);

		Uri.Builder uriBuilder = Uri.parse(url).buildUpon();

		// An explicit sub always wins; without it, sub=1 is added when any of gender, start, end
		// or constellation is set. City and district alone never add sub. For example sub null,
		// gender "1", city "10" gives ...&sub=1&gender=1&city=10.
		if (sub != null) uriBuilder.appendQueryParameter("sub",sub);
		else if (gender != null || start != null || end != null || constellation != null)
			uriBuilder.appendQueryParameter("sub","1");
		// Each filter is added only when non-null, so an empty string is still sent as an empty
		// parameter while null drops it entirely.
		if (gender != null) uriBuilder.appendQueryParameter("gender",gender);
		if (start != null) uriBuilder.appendQueryParameter("start",start);
		if (end != null) uriBuilder.appendQueryParameter("end",end);
		if (city != null) uriBuilder.appendQueryParameter("city",city);
		if (district != null) uriBuilder.appendQueryParameter("district",district);
		if (constellation != null) uriBuilder.appendQueryParameter("constellation",constellation);

		url = uriBuilder.build().toString();
		GsonRequest<PlayInfoResponse> playInfoResponseGsonRequest = new GsonRequest<PlayInfoResponse>(url,
				PlayInfoResponse.class,listener,errorListener){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};
		// Queued through RequestManager at call time rather than through the field set in the
		// constructor.
		RequestManager.getRequestQueue().add(playInfoResponseGsonRequest);
	}

	public void getUserInfo(final Context context,String username ) {
		// The username is sent as the nickname query parameter, inserted without encoding.
		String url = String.format("%s%s?nickname=%s",RequestManager.API_BASE,"/api/v1/my/info/",username);
		GsonRequest<UserInfoGetResponse> userInfoRequest = new GsonRequest<UserInfoGetResponse>(
				url,
				UserInfoGetResponse.class,
				new Response.Listener<UserInfoGetResponse>() {
					@Override
					public void onResponse(UserInfoGetResponse response) {
						// The username from the reply overwrites the stored one.
						SharedPreferencesUtils.setParam(context,"username",response.getUsername());
						// BeforeLoginTime takes the previously stored LastLoginTime, falling back
						// to the server's last_login on the first run. Example: stored "A", server
						// "B" gives BeforeLoginTime "A" and LastLoginTime "B"; with nothing stored
						// both become "B".
						String beforeLoginTime = (String) SharedPreferencesUtils.getParam(context,"LastLoginTime","");
						if (beforeLoginTime == null || beforeLoginTime.isEmpty()){
							beforeLoginTime = response.getLast_login();
						}
						SharedPreferencesUtils.setParam(context,"BeforeLoginTime",beforeLoginTime);
						SharedPreferencesUtils.setParam(context,"LastLoginTime",response.getLast_login());
					}
				},
				mErrorListener
		){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};
		requestQueue.add(userInfoRequest);
	}
	//上传用户位置
	public void postLocationInfo(final Context context, final String latitude, final String longitude) {
		// Posts latitude and longitude as strings; a "success" reply immediately triggers
		// getLocationInfo, so the stored city code follows every successful upload.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/location/");
		GsonRequest<SetLocationPostResponse> locationRequest = new GsonRequest<SetLocationPostResponse>(
				Request.Method.POST,
				url,
				SetLocationPostResponse.class,
				new Response.Listener<SetLocationPostResponse>() {
					@Override
					public void onResponse(SetLocationPostResponse response) {
						if (response.getStatus().equals("success")) {
							getLocationInfo(context);
						}
					}
				},
				mErrorListener){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("latitude",latitude);
				params.put("longitude",longitude);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};
		requestQueue.add(locationRequest);
	}
	//获取用户位置
	public void getLocationInfo(final Context context) {
		// A GET on the same path the upload posts to, sending the session cookie.
		final String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/location/");
		GsonRequest<LocationResponse> getLocationInfoRequest = new GsonRequest<LocationResponse>(
				url,
				LocationResponse.class,
				new Response.Listener<LocationResponse>() {
					@Override
					public void onResponse(LocationResponse response) {
						// Only a non-null city replaces city_code, stored as its string form;
						// otherwise the previous value stays.
						if (response.getCity() != null)
							SharedPreferencesUtils.setParam(context,"city_code",String.valueOf(response.getCity()));
					}
				},
				mErrorListener){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};
		requestQueue.add(getLocationInfoRequest);
	}

	public void setLikeStatus(final Context context, final String crowdId, Response.Listener<LikeCreateSerializer> listener) {
		// Posts the crowd id to the like endpoint; the caller's listener gets the parsed
		// LikeCreateSerializer and errors go to mErrorListener.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/like/");
		GsonRequest<LikeCreateSerializer> setLikeStatusRequest = new GsonRequest<LikeCreateSerializer>(
				Request.Method.POST,
				url,
				LikeCreateSerializer.class,
				listener,
				mErrorListener
		){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("crowd",crowdId);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};

		requestQueue.add(setLikeStatusRequest);
	}

	public void getShopDetails(final Context context, int shopId, Response.Listener listener, Response.ErrorListener errorListener) {
		// The int id is formatted straight into the path with a trailing slash, for example id 12
		// gives .../api/v1/shop/12/.
		String url = String.format("%s%s%s/",RequestManager.API_BASE,"/api/v1/shop/", shopId);
		GsonRequest<ShopRetriveSerializer> getShopDetailsInfoRequest = new GsonRequest<ShopRetriveSerializer>(
				url,
				ShopRetriveSerializer.class,
				listener,
				errorListener
		){
			@Override
			public Map<String, String> getHeaders() {
				Map<String,String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null || headers.equals(Collections.emptyMap())){
						headers = new HashMap<>();
					}
					CookiesHelper.addSessionCookie(context,headers);
				}catch (AuthFailureError e){
					e.printStackTrace();
				}

				return headers;
			}
		};

		requestQueue.add(getShopDetailsInfoRequest);
	}

	public void getPayDetail(final Context context, int playInfoId, Response.Listener listener, Response.ErrorListener errorListener) {
		// Path shape matches getShopDetails: the id followed by a slash under /api/v1/play/.
		String url = String.format("%s%s%s/",RequestManager.API_BASE,"/api/v1/play/",playInfoId);
		GsonRequest<PlayerSerializer> playDetailResponseGsonRequest = new GsonRequest<PlayerSerializer>(url,
				PlayerSerializer.class,listener,errorListener){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};
		RequestManager.getRequestQueue().add(playDetailResponseGsonRequest);
	}

	public void getPayerInfo(final Context context, String playUserName, Response.Listener listener, Response.ErrorListener errorListener) {
		// The username is appended with no trailing slash, unlike getUserInfoByName and
		// postMyInfo, which end the same path with "/".
		String url = String.format("%s%s%s",RequestManager.API_BASE,"/api/v1/my/info/", playUserName);
		GsonRequest<UserInfoGetResponse> payerInfoRequest = new GsonRequest<UserInfoGetResponse>(url,
				UserInfoGetResponse.class,listener,errorListener){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};

		RequestManager.getRequestQueue().add(payerInfoRequest);
	}

	public void getCrowdInfo(final Context context, int page, String detail, String userName, String shopId,
	                         Response.Listener listener, Response.ErrorListener errorListener) {
		// page always appears in the query; detail, username and shop are appended only when
		// non-null, the value for shop coming from the shopId argument.
		String url = String.format("%s%s?page=%s",RequestManager.API_BASE,"/api/v1/crowd/", page);

		Uri.Builder uriBuilder = Uri.parse(url).buildUpon();

		if (detail != null) uriBuilder.appendQueryParameter("detail",detail);
		if (userName != null) uriBuilder.appendQueryParameter("username",userName);
		if (shopId != null) uriBuilder.appendQueryParameter("shop",shopId);

		url = uriBuilder.build().toString();
		GsonRequest<PlayInfoResponse> crowdInfoRequest = new GsonRequest<PlayInfoResponse>(url,
				PlayInfoResponse.class,listener,errorListener){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};

		RequestManager.getRequestQueue().add(crowdInfoRequest);
	}

	public void getShopListInfo(final Context context, String filter, String cityCode, String district,
	                            int page, Response.Listener listener, Response.ErrorListener errorListener) {
		// Forwards with null type and null search, so both are left out of the query.
		getShopListInfo(context, filter, cityCode, district, null, null, page, listener, errorListener);
	}

	/**
	 * The shop list narrowed further by a shop type (or kind) and a search word; null leaves either out.
	 */
	public void getShopListInfo(final Context context, String filter, String cityCode, String district,
	                            String type, String search,
	                            int page, Response.Listener listener, Response.ErrorListener errorListener) {
		// filter is placed in the URL by String.format without encoding; the other parameters are
		// encoded by Uri.Builder.
		String url = String.format("%s%s?&filter=%s",RequestManager.API_BASE,"/api/v1/shop/",filter);

		Uri.Builder uriBuilder = Uri.parse(url).buildUpon();

		if (cityCode != null) uriBuilder.appendQueryParameter("city",cityCode);
		if (district != null) uriBuilder.appendQueryParameter("district",district);
		if (type != null) uriBuilder.appendQueryParameter("type",type);
		if (search != null) uriBuilder.appendQueryParameter("search",search);
		// Page 0 leaves the page parameter out entirely; for example city "5", page 0 gives only
		// filter and city, while page 2 adds page=2.
		if (page != 0) uriBuilder.appendQueryParameter("page",String.valueOf(page));

		url = uriBuilder.build().toString();
		GsonRequest<ShopListResponse> shopListRequest = new GsonRequest<ShopListResponse>(
				url,
				ShopListResponse.class,
				listener,
				errorListener
		){
			@Override
			public Map<String, String> getHeaders() {
				Map<String,String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null || headers.equals(Collections.emptyMap())){
						headers = new HashMap<>();
					}
					CookiesHelper.addSessionCookie(context,headers);
				}catch (AuthFailureError e){
					e.printStackTrace();
				}
				return headers;
			}
		};

		requestQueue.add(shopListRequest);
	}

	public void getBillMenuInfo(final Context context, final String shopID, Response.Listener<BillMenuSerializer> response) {
		// A POST carrying only the shop id; the caller's listener gets the parsed
		// BillMenuSerializer and errors go to mErrorListener.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/newbill/menu/");
		GsonRequest<BillMenuSerializer> getBillMenuRequest = new GsonRequest<BillMenuSerializer>(
				Request.Method.POST,
				url,
				BillMenuSerializer.class,
				response,
				mErrorListener){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("shop",shopID);
				return params;
			}
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};
		requestQueue.add(getBillMenuRequest);
	}

	public void getVisitListInfo(final Context context, int page, Response.Listener listener,
	                             Response.ErrorListener errorListener) {
		// The page number is formatted into the query as given, so zero or negative values are
		// sent unchanged.
		String url = String.format("%s%s?page=%s",RequestManager.API_BASE,"/api/v1/my/visit/",page);
		GsonRequest<VisitListResponse> geVisitListInfoRequest = new GsonRequest<VisitListResponse>(url,
				VisitListResponse.class,listener,errorListener){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};

		requestQueue.add(geVisitListInfoRequest);
	}

	public void getLeaveMessage(final Context context, final String page, final String crowdID,
	                            Response.Listener<CommentSerializer> response, Response.ErrorListener errorListener) {
		// Both page and crowd are strings inserted into the query without encoding.
		String url = String.format("%s%s?page=%s&crowd=%s",RequestManager.API_BASE,"/api/v1/comment/",page,crowdID);
		GsonRequest<CommentSerializer> getMessageRequest = new GsonRequest<CommentSerializer>(url,
				CommentSerializer.class,response,errorListener){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};

		requestQueue.add(getMessageRequest);
	}

	public void postComment(final Context context, final String crowd, final String comment,
	                        Response.Listener<CommentCreateSerializer> response, Response.ErrorListener errorListener) {
		// Posts the comment text and crowd id, together with a creation time taken from the device
		// clock.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/comment/");
		GsonRequest<CommentCreateSerializer> postCommentRequest = new GsonRequest<CommentCreateSerializer>(Request.Method.POST,
				url,CommentCreateSerializer.class,response,errorListener){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("comment",comment);
				params.put("crowd",crowd);
				// The timestamp uses the device's current time formatted as yyyy-MM-dd HH:mm:ss,
				// so it reflects the phone's clock setting rather than the server's.
				params.put("created", DateTimeUtil.getSpecTimeStr(new Date(), "yyyy-MM-dd HH:mm:ss"));
				return params;
			}
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};
		requestQueue.add(postCommentRequest);
	}

	public void postAddPhoto(final Context context, File file, Response.Listener listener) {
		// Uploads the file as the "image" part with no extra form fields; the caller's raw
		// listener receives the parsed UploadSerializer.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/my/photo/");
		MultipartRequest<UploadSerializer> addPhotoRequest = new MultipartRequest(
				url,
				UploadSerializer.class,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(context.getClass().getSimpleName(), error.getMessage(), error);
						if (error.networkResponse != null) {
							byte[] htmlBodyBytes = error.networkResponse.data;
							Log.e(context.getClass().getSimpleName(), new String(htmlBodyBytes), error);
						}
					}
				},
				listener,
				"image",
				file,
				new HashMap<String, String>()
		){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};

		requestQueue.add(addPhotoRequest);
	}

	public void postMyInfo(final Context context, final String username, final String nickname, final String birthday,
	                       final String tags, final String enjoy, final String haunt, final int avatar, final String brief,
	                       Response.Listener listener, Response.ErrorListener errorListener) {
		// The username appears in both the path and the form body.
		String url = String.format("%s%s%s/",RequestManager.API_BASE,"/api/v1/my/info/",username);
		GsonRequest<UserInfoGetResponse> myInfoRequest = new GsonRequest<UserInfoGetResponse>(Request.Method.POST,
				url,UserInfoGetResponse.class,listener,errorListener){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("username",username);

				// Null strings and an avatar of 0 are left out, so only the fields the caller
				// supplied change. For example nickname "n" and avatar 5 with everything else null
				// sends username, nickname and avatar=5.
				if (nickname != null) params.put("nickname",nickname);
				if (birthday != null) params.put("birthday",birthday);
				if (tags != null) params.put("tags",tags);
				if (enjoy != null) params.put("enjoy",enjoy);
				if (haunt != null) params.put("haunt",haunt);
				if (avatar != 0) params.put("avatar",String.valueOf(avatar));
				if (brief != null) params.put("brief",brief);

				return params;
			}
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};

		RequestManager.getRequestQueue().add(myInfoRequest);

	}

	public void getBillList(final Context context, int page, Response.Listener listener, Response.ErrorListener errorListener) {
		// Page 1 omits the query string and any other value, including 0, adds page=value; for
		// example page 3 gives .../newbill/?page=3.
		String url = null;
		if (page != 1){
			url = String.format("%s%s?page=%s",RequestManager.API_BASE,"/api/v1/newbill/",page);
		} else {
			url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/newbill/");
		}
		GsonRequest<BillListResponse> playBillListRequest = new GsonRequest<BillListResponse>(url,
				BillListResponse.class,listener,errorListener){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};

		RequestManager.getRequestQueue().add(playBillListRequest);
	}

	public void getBillDetail(final Context context, String id, Response.Listener<BillRetrieveSerializer> response,
	                          Response.ErrorListener errorListener) {
		// The id is appended directly with no trailing slash.
		String url = String.format("%s%s%s",RequestManager.API_BASE, "/api/v1/newbill/",id);
		GsonRequest<BillRetrieveSerializer> getBillDetailRequest = new GsonRequest<BillRetrieveSerializer>(
				url,
				BillRetrieveSerializer.class,
				response,
				errorListener
		){
			@Override
			public Map<String, String> getHeaders() {
				Map<String,String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null || headers.equals(Collections.emptyMap())){
						headers = new HashMap<>();
					}
					CookiesHelper.addSessionCookie(context,headers);
				}catch (AuthFailureError e){
					e.printStackTrace();
				}
				return headers;
			}
		};

		requestQueue.add(getBillDetailRequest);
	}

	public void postShopJoin(final Context context,final BusinessJoinInfoSerializer shopInfo,
	                         Response.Listener<ShopJoinResponse> response, Response.ErrorListener errorListener) {
		// Posts the join form, copying the serializer's getters into the server's field names.
		String url = String.format("%s%s", RequestManager.API_BASE, "/api/v1/my/join/");
		GsonRequest<ShopJoinResponse> shopJoinRequest = new GsonRequest<ShopJoinResponse>(Request.Method.POST,
				url, ShopJoinResponse.class, response, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("address", shopInfo.getShopAddress());
				params.put("contacts", shopInfo.getShopContacts());
				// Field names differ from getter names: getShopPhone goes out as cellnumber and
				// getShopStudio as phonenumber.
				params.put("cellnumber", shopInfo.getShopPhone());
				params.put("phonenumber", shopInfo.getShopStudio());
				// The shop range is sent under the name business.
				params.put("business", shopInfo.getShopRange());
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};
		requestQueue.add(shopJoinRequest);
	}
	public void getLikeShortList(final Context context, String crowd, Response.Listener listener, Response.ErrorListener errorListener) {
		// The crowd id goes into the query without encoding.
		String url = String.format("%s%s?crowd=%s",RequestManager.API_BASE,"/api/v1/like/short/",crowd);
		GsonRequest<LikeShortResponse> getLikeShortListRequest = new GsonRequest<LikeShortResponse>(
				url,
				LikeShortResponse.class,
				listener,
				errorListener
		){
			@Override
			public Map<String, String> getHeaders() {
				Map<String,String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null || headers.equals(Collections.emptyMap())){
						headers = new HashMap<>();
					}
					CookiesHelper.addSessionCookie(context,headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};
		RequestManager.getRequestQueue().add(getLikeShortListRequest);
	}

	public void getFriendList(final Context context,Response.Listener<FriendListResponse> response, Response.ErrorListener errorListener) {
		// A plain GET with the session cookie and no parameters; the reply is parsed into
		// FriendListResponse.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/my/friend/list_count/");
		GsonRequest<FriendListResponse> friendListRequest = new GsonRequest<FriendListResponse>(url,
				FriendListResponse.class,response,errorListener){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};

		requestQueue.add(friendListRequest);
	}

	public void getFollowList(final Context context,String isFans, Response.Listener<FriendListResponse> response, Response.ErrorListener errorListener) {
		// isFans is passed straight through as the fans query value, and the reply is parsed into
		// the same FriendListResponse type as the friend list.
		String url = String.format("%s%s?fans=%s",RequestManager.API_BASE,"/api/v1/my/follow/list_count/",isFans);
		GsonRequest<FriendListResponse> followListRequest = new GsonRequest<FriendListResponse>(url,
				FriendListResponse.class,response,errorListener){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};

		requestQueue.add(followListRequest);
	}

	public void getSearch(final Context context,final String param, Response.Listener<JSONArray> response,
	                      Response.ErrorListener errorListener) {
		// The one-argument URLEncoder.encode uses the platform default charset, UTF-8 on Android,
		// and turns spaces into plus signs; for example "a b" becomes "a+b". A null param throws
		// here before anything is queued.
		String encoderParam = URLEncoder.encode(param);
		String url = String.format("%s%s?q=%s",RequestManager.API_BASE,"/api/v1/search/",encoderParam);
		MyJsonArrayResqust getSearch = new MyJsonArrayResqust(
				url,
				response,
				errorListener){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}

			@Override
			protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
				// Search responses also pass their headers to CookiesHelper before the array is
				// parsed.
				CookiesHelper.checkSessionCookie(context,response.headers);
				return super.parseNetworkResponse(response);
			}
		};
		requestQueue.add(getSearch);
	}

	public void postClientID(final Context context, final String cid) {
		// Posts the push registration id with the session cookie so the server can tie it to the
		// logged-in user.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/push/android/");
		GsonRequest<AndroidPushTokenPostResponse> postTokenRequest = new GsonRequest<AndroidPushTokenPostResponse>(Request.Method.POST,
				url,AndroidPushTokenPostResponse.class,new Response.Listener<AndroidPushTokenPostResponse>() {
			@Override
			public void onResponse(AndroidPushTokenPostResponse response) {
				if (response.getStatus().equals("success")) {}
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Only errors that carry a server response are logged; a timeout or no-connection
				// error, which has no networkResponse, leaves no trace.
				if (error.networkResponse != null) {
					byte[] htmlBodyBytes = error.networkResponse.data;
					Log.e(context.getClass().getSimpleName(), new String(htmlBodyBytes), error);
				}
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<>();
				params.put("registration_id",cid);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};
		requestQueue.add(postTokenRequest);
	}

	public void getFeedly(final Context context,Response.Listener<String> response, Response.ErrorListener errorListener) {
		// Uses the app's own StringRequest, so the listener receives the body as a string rather
		// than a parsed object.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/push/feedly/");
		StringRequest getFeedly = new StringRequest(url,
				response,errorListener){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				CookiesHelper.checkSessionCookie(context,response.headers);
				return super.parseNetworkResponse(response);
			}
		};

		requestQueue.add(getFeedly);
	}
	public void postPushDone(final Context context, final String ids) {
		// Posts the ids string as given; a "fail" status is logged with the server's detail and
		// nothing is shown to the user.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/push/done/");
		GsonRequest<MarkAllAsReadPostResponse> postPushDoneRequest = new GsonRequest<MarkAllAsReadPostResponse>(Request.Method.POST,
				url,
				MarkAllAsReadPostResponse.class,
				new Response.Listener<MarkAllAsReadPostResponse>() {
					@Override
					public void onResponse(MarkAllAsReadPostResponse response) {
						if (response.getStatus().equals("fail")) {
							Log.e("postPushDone", response.getDetail());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors here are logged only and never reach mErrorListener.
						Log.e(context.getClass().getSimpleName(), error.getMessage(), error);
						if (error.networkResponse != null) {
							byte[] htmlBodyBytes = error.networkResponse.data;
							Log.e(context.getClass().getSimpleName(), new String(htmlBodyBytes), error);
						}
					}
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<>();
				params.put("ids",ids);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};

			requestQueue.add(postPushDoneRequest);
	}

	public void postPushDone(final Context context, final String ids, Response.Listener<MarkAllAsReadPostResponse> listener) {
		// Same request as the other postPushDone, except the caller's listener handles the reply;
		// errors are still only logged.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/push/done/");
		GsonRequest<MarkAllAsReadPostResponse> postPushDoneRequest = new GsonRequest<MarkAllAsReadPostResponse>(Request.Method.POST,
				url,
				MarkAllAsReadPostResponse.class,
				listener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(context.getClass().getSimpleName(), error.getMessage(), error);
						if (error.networkResponse != null) {
							byte[] htmlBodyBytes = error.networkResponse.data;
							Log.e(context.getClass().getSimpleName(), new String(htmlBodyBytes), error);
						}
					}
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<>();
				params.put("ids",ids);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};

		requestQueue.add(postPushDoneRequest);
	}

	public void getCouponList(final Context context,int page, Response.Listener<CouponListResponse> response,
	                          Response.ErrorListener errorListener) {
		// The page number goes into the query as given, and the reply is parsed into
		// CouponListResponse.
		String url = String.format("%s%s?page=%s",RequestManager.API_BASE,"/api/v1/my/coupon/",page);
		GsonRequest<CouponListResponse> couponListRequest = new GsonRequest<CouponListResponse>(
				url,
				CouponListResponse.class,
				response,
				errorListener
		){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};

		requestQueue.add(couponListRequest);
	}

	public void getCouponDetail(final Context context,int couponId, Response.Listener<CouponSerializer> response,
	                            Response.ErrorListener errorListener) {
		// The coupon id forms the last path segment, followed by a slash.
		String url = String.format("%s%s%s/",RequestManager.API_BASE,"/api/v1/my/coupon/",couponId);
		GsonRequest<CouponSerializer> couponDetailRequest = new GsonRequest<CouponSerializer>(
				url,
				CouponSerializer.class,
				response,
				errorListener
		){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};
		requestQueue.add(couponDetailRequest);
	}

	public void postHelpPay(final Context context,final String crowd, final int peer, final String payType,
	                        final String comment,
	                        Response.Listener<PlayerPayCreateResponseSerializer> listener) {
		// Creates a payment for a crowd; the caller's listener receives the creation reply, while
		// errors are only logged.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/help/");
		GsonRequest<PlayerPayCreateResponseSerializer> helpPayRequest = new GsonRequest<PlayerPayCreateResponseSerializer>(Request.Method.POST,
				url,
				PlayerPayCreateResponseSerializer.class,
				listener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(context.getClass().getSimpleName(), error.getMessage(), error);
						if (error.networkResponse != null) {
							byte[] htmlBodyBytes = error.networkResponse.data;
							Log.e(context.getClass().getSimpleName(), new String(htmlBodyBytes), error);
						}
					}
				}
				){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<>();
				params.put("crowd",crowd);
				// peer is converted to its decimal string, for example 3 becomes "3".
				params.put("peer",String.valueOf(peer));
				params.put("comment",comment);

				// payType must be non-null, because equals is called on it. Only an exact match on
				// the literal sends channel alipay; every other value sends baidu.
				if (payType.equals("支付宝")){
					params.put("channel", "alipay");
				} else {
					params.put("channel", "baidu");
				}
				// client is always "android" on this request.
				params.put("client", "android");
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};

		requestQueue.add(helpPayRequest);
	}

	public void postCheck(final Context context,final String crowd,final String serialNumber,
	                      Response.Listener<PlayerPayCheckResponse> listener) {
		// Posts the crowd and the payment serial number; errors are logged but never reported to
		// the caller.
		String url  = String.format("%s%s",RequestManager.API_BASE,"/api/v1/help/check/");
		GsonRequest<PlayerPayCheckResponse> postCheckRequest = new GsonRequest<PlayerPayCheckResponse>(Request.Method.POST,
				url,
				PlayerPayCheckResponse.class,
				listener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(context.getClass().getSimpleName(), error.getMessage(), error);
						if (error.networkResponse != null) {
							byte[] htmlBodyBytes = error.networkResponse.data;
							Log.e(context.getClass().getSimpleName(), new String(htmlBodyBytes), error);
						}
					}
				}
		){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<>();
				params.put("crowd",crowd);
				params.put("serial_number",serialNumber);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};
		requestQueue.add(postCheckRequest);
	}

	public void getBlackList(final Context context,Response.Listener<JSONArray> response, Response.ErrorListener errorListener) {
		// The blacklist comes back as a JSON array via MyJsonArrayResqust, and response headers go
		// to CookiesHelper before parsing.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/my/black/");
		MyJsonArrayResqust blackListRequest = new MyJsonArrayResqust(
				url,
				response,
				errorListener){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}

			@Override
			protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
				CookiesHelper.checkSessionCookie(context,response.headers);
				return super.parseNetworkResponse(response);
			}
		};
		requestQueue.add(blackListRequest);
	}

	public void getPayerInfoFromBlackList(final Context context, String playUserName, Response.Listener listener, Response.ErrorListener errorListener) {
		// Same user-info path as getPayerInfo but with a trailing slash and bl=1 added to the
		// query.
		String url = String.format("%s%s%s/?bl=1", RequestManager.API_BASE,"/api/v1/my/info/", playUserName);
		GsonRequest<UserInfoGetResponse> payerInfoRequest = new GsonRequest<UserInfoGetResponse>(url,
				UserInfoGetResponse.class,listener,errorListener){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};

		RequestManager.getRequestQueue().add(payerInfoRequest);
	}

	public void postNewBill(final Context context,final String payType,
	                        final String sn,final String shop,final String coupon,
	                        final String couponMoney,final String cash,final String cashMoney,
	                        final String hongbao,final String hongbaoMoney,final String total,
	                        final String pay,Response.Listener<BillCreateResponse> listener) {
		// Creates a bill from the amounts the caller has already computed; nothing here adds them
		// up or checks them.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/newbill/");
		GsonRequest<BillCreateResponse> postNewBillRequest = new GsonRequest<BillCreateResponse>(Request.Method.POST,
				url,
				BillCreateResponse.class,
				listener,
				new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(context.getClass().getSimpleName(), error.getMessage(), error);
					if (error.networkResponse != null) {
						byte[] htmlBodyBytes = error.networkResponse.data;
						Log.e(context.getClass().getSimpleName(), new String(htmlBodyBytes), error);
					}
				}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();

				// sn is sent only when it is not blank, so a null or whitespace sn leaves the key
				// out entirely.
				if (StringUtils.isNotBlank(sn)){
					params.put("sn",sn);
				}
				// The remaining fields are put as given, even when null; how null values are
				// encoded depends on the request class.
				params.put("shop",shop);
				params.put("coupon",coupon);
				params.put("coupon_money",couponMoney);
				params.put("cash",cash);
				params.put("cash_money",cashMoney);
				params.put("hongbao",hongbao);
				params.put("hongbao_money",hongbaoMoney);
				params.put("total",total);
				params.put("pay",pay);

				// Same channel rule as postHelpPay: an exact match on the literal means alipay and
				// anything else means baidu, with payType required to be non-null.
				if (payType.equals("支付宝")){
					params.put("channel", "alipay");
				} else {
					params.put("channel", "baidu");
				}
				params.put("client", "android");
				return params;
			}
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};
		requestQueue.add(postNewBillRequest);
	}

	public void postNewBillCheck(final Context context, final String sn, Response.Listener<BillCheckResponse> listener) {
		// Posts only the bill serial number; the reply goes to the caller's listener and errors
		// are only logged.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/newbill/check/");
		GsonRequest<BillCheckResponse> postNewBillCheckRequest = new GsonRequest<BillCheckResponse>(Request.Method.POST,
				url,
				BillCheckResponse.class,
				listener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(context.getClass().getSimpleName(), error.getMessage(), error);
						if (error.networkResponse != null) {
							byte[] htmlBodyBytes = error.networkResponse.data;
							Log.e(context.getClass().getSimpleName(), new String(htmlBodyBytes), error);
						}
					}
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("sn",sn);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};
		requestQueue.add(postNewBillCheckRequest);
	}

	/**
	 * Called after login, quick login, the token fetch and profile completion, always with the
	 * token last stored.
	 */
	public void connection(String tokenStr) {
		// The connection result is reported only through these callbacks; nothing is returned to
		// the caller.
		RongIM.connect(tokenStr, new RongIMClient.ConnectCallback() {
			@Override
			public void onTokenIncorrect() {

			}
			@Override
			public void onFail(int errorCode) {
				super.onFail(errorCode);
			}
			@Override
			public void onCallback(String s) {
				super.onCallback(s);
			}
			@Override
			public void onSuccess(String userId) {
				// The chat user id is kept in Constant.currendUserId, and a fresh
				// MessageCountListener is registered on each successful connect.
				Constant.currendUserId = userId;
				RongIM.setOnUnreadCountChangedListener(new MessageCountListener());
			}
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}
		});
	}

	public void getUserInfoByName(final Context context,final String username) {
		// The username becomes both the path segment and the preference key used to cache the
		// reply.
		String url = String.format("%s%s%s/",RequestManager.API_BASE, "/api/v1/my/info/",username);
		GsonRequest<UserInfoGetResponse> userInfoRequest = new GsonRequest<UserInfoGetResponse>(
				url,
				UserInfoGetResponse.class,
				new Response.Listener<UserInfoGetResponse>() {
					@Override
					public void onResponse(UserInfoGetResponse response) {
						// Caches the value as nickname, a dash, then avatar under a key equal to
						// the username; for example username "u1" with nickname "nick" and avatar
						// "a.png" stores "u1" = "nick-a.png".
						SharedPreferencesUtils.setParam(context,username,response.getNickname()+"-"+response.getAvatar());
						// handleMessage is called directly rather than posted; Volley delivers
						// responses on the main thread, so the callback runs there at once with
						// what 2.
						if (MainActivity.unreadCountCallback != null){
							Message message = new Message();
							message.what = 2;
							MainActivity.unreadCountCallback.handleMessage(message);
						}
					}
				},
				mErrorListener
		){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};
		requestQueue.add(userInfoRequest);
	}

	public void getUserInfoByName(final Context context,final String username,
	                              Response.Listener listener, Response.ErrorListener errorListener) {
		// Same URL as the caching overload, but the reply goes to the caller's listener and
		// nothing is stored.
		String url = String.format("%s%s%s/",RequestManager.API_BASE, "/api/v1/my/info/",username);
		GsonRequest<UserInfoGetResponse> userInfoRequest = new GsonRequest<UserInfoGetResponse>(
				url,
				UserInfoGetResponse.class,
				listener,
				errorListener
		){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};
		requestQueue.add(userInfoRequest);
	}

	public void postCrowdUpload(final Context context,File file,
	                            Response.Listener<UploadSerializer> listener) {
		// Uploads a crowd image as the "image" part with no extra fields; errors are only logged.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/crowd/upload/");
		MultipartRequest<UploadSerializer> multipartRequest = new MultipartRequest(
				url,
				UploadSerializer.class,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(context.getClass().getSimpleName(), error.getMessage(), error);
						if (error.networkResponse != null) {
							byte[] htmlBodyBytes = error.networkResponse.data;
							Log.e(context.getClass().getSimpleName(), new String(htmlBodyBytes), error);
						}
					}
				},
				listener,
				"image",
				file,
				new HashMap<String, String>()
		){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};
		requestQueue.add(multipartRequest);
	}

	public void postCreateCrowd(final Context context,final String sn,final String share,final String images,
	                            Response.Listener<Serializer> listener) {
		// Posts sn, share and images to reverse_create, presumably after images were uploaded
		// through postCrowdUpload; the reply is parsed into Serializer.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/crowd/reverse_create/");
		GsonRequest<Serializer> createCrowdRequest = new GsonRequest<Serializer>(Request.Method.POST,
				url,
				Serializer.class,
				listener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(context.getClass().getSimpleName(), error.getMessage(), error);
						if (error.networkResponse != null) {
							byte[] htmlBodyBytes = error.networkResponse.data;
							Log.e(context.getClass().getSimpleName(), new String(htmlBodyBytes), error);
						}
					}
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("sn",sn);
				params.put("share",share);
				params.put("images",images);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};
		requestQueue.add(createCrowdRequest);
	}

	public void postBeginFollow(final Context context,final String username,
	                            Response.Listener listener, Response.ErrorListener errorListener) {
		// Posts the username to follow; the reply is parsed into VerifyCode, the same type the SMS
		// endpoints use.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/my/follow/");
		GsonRequest<VerifyCode> postFollowRequest = new GsonRequest<VerifyCode>(Request.Method.POST,
				url,
				VerifyCode.class,
				listener,
				errorListener){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("username",username);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};

		requestQueue.add(postFollowRequest);
	}

	public void postFollowRemove(final Context context,final String username,final String fans,
	                             Response.Listener listener, Response.ErrorListener errorListener) {
		// Sends both username and fans so the server can tell which side of the relation to
		// remove.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/my/follow/remove/");
		GsonRequest<VerifyCode> postFollowRemoveRequest = new GsonRequest<VerifyCode>(Request.Method.POST,
				url,
				VerifyCode.class,
				listener,
				errorListener){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<>();
				params.put("username",username);
				params.put("fans",fans);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};
		requestQueue.add(postFollowRemoveRequest);
	}

	public void postDefriend(final Context context,final String username,
	                         Response.Listener listener, Response.ErrorListener errorListener) {
		// Posts to the same path getBlackList reads with GET, adding the given user to the
		// blacklist.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/my/black/");
		GsonRequest<VerifyCode> postDefriendRequest = new GsonRequest<VerifyCode>(Request.Method.POST,
				url,
				VerifyCode.class,
				listener,
				errorListener){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<>();
				params.put("username",username);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};
		requestQueue.add(postDefriendRequest);
	}

	public void postCancelDefriend(final Context context,final String username,
	                               Response.Listener listener, Response.ErrorListener errorListener) {
		// Removal goes to a separate remove path rather than a DELETE on the blacklist path.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/my/black/remove/");
		GsonRequest<VerifyCode> cancelDefriendRequest = new GsonRequest<VerifyCode>(Request.Method.POST,
				url,
				VerifyCode.class,
				listener,
				errorListener){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<>();
				params.put("username",username);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};
		requestQueue.add(cancelDefriendRequest);
	}

	public void postReport(final Context context,final String number, final String reportType,
	                       final String strShort, final String detail,
	                       Response.Listener listener, Response.ErrorListener errorListener) {
		// strShort is sent under the key short, next to number, report_type and detail.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/report/");
		GsonRequest<VerifyCode> postReportRequest = new GsonRequest<VerifyCode>(Request.Method.POST,
				url,
				VerifyCode.class,
				listener,
				errorListener){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<>();
				params.put("number",number);
				params.put("report_type",reportType);
				params.put("short",strShort);
				params.put("detail",detail);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};
		requestQueue.add(postReportRequest);
	}

	public void postFeedBack(final Context context,final String content,
	                         Response.Listener listener, Response.ErrorListener errorListener) {
		// Posts only the feedback text; the reply is parsed into FeedBackSerializer.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/my/feedback/");
		GsonRequest<FeedBackSerializer> feedBackRequest = new GsonRequest<FeedBackSerializer>(Request.Method.POST,
				url,
				FeedBackSerializer.class,
				listener,
				errorListener){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<>();
				params.put("content",content);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};
		requestQueue.add(feedBackRequest);
	}

	public void deleteUserImage(final Context context,String imageId,
	                            Response.Listener listener, Response.ErrorListener errorListener) {
		// The only DELETE in this class; the image id forms the last path segment, followed by a
		// slash.
		String url = String.format("%s%s%s/",RequestManager.API_BASE,"/api/v1/my/photo/",imageId);
		GsonRequest<VerifyCode> deleteImageRequest = new GsonRequest<VerifyCode>(Request.Method.DELETE,
				url,
				VerifyCode.class,
				listener,
				errorListener
				){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};

		requestQueue.add(deleteImageRequest);

	}

	public void getVersion(final Context context, Response.Listener<JSONArray> response,
	                       Response.ErrorListener errorListener) {
		// Reads the version list as a JSON array and passes response headers to CookiesHelper
		// before parsing.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/app/version/");
		MyJsonArrayResqust versionRequest = new MyJsonArrayResqust(
				url,
				response,
				errorListener){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}

			@Override
			protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
				CookiesHelper.checkSessionCookie(context,response.headers);
				return super.parseNetworkResponse(response);
			}
		};
		requestQueue.add(versionRequest);
	}

	public void deleteComment(final Context context, final String crowd, final String comment,
	                          Response.Listener<CommentRemoveResponse> listener,
	                          Response.ErrorListener errorListener) {
		// A POST to a remove path carrying both the crowd and the comment id.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/comment/remove/");
		GsonRequest<CommentRemoveResponse> deleteCommentRequest = new GsonRequest<CommentRemoveResponse>(Request.Method.POST,
				url,
				CommentRemoveResponse.class,
				listener,
				errorListener){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<>();
				params.put("crowd",crowd);
				params.put("comment",comment);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};
		requestQueue.add(deleteCommentRequest);
	}

	public void getRedEnvelop(final Context context,
	                          Response.Listener<RedEnvelopSerializer> response,
	                          Response.ErrorListener errorListener) {
		// A plain GET on the hongbao endpoint with the session cookie, parsed into
		// RedEnvelopSerializer.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/newcore/hongbao/");
		GsonRequest<RedEnvelopSerializer> getRedEnvelopRequest = new GsonRequest<RedEnvelopSerializer>(
				url,
				RedEnvelopSerializer.class,
				response,
				errorListener
		){
			@Override
			public Map<String, String> getHeaders() {
				Map<String,String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null || headers.equals(Collections.emptyMap())){
						headers = new HashMap<>();
					}
					CookiesHelper.addSessionCookie(context,headers);
				}catch (AuthFailureError e){
					e.printStackTrace();
				}

				return headers;
			}
		};

		requestQueue.add(getRedEnvelopRequest);
	}

	public void getMainRedEnvelop(final Context context,
	                          Response.Listener<RushSerializer> response,
	                          Response.ErrorListener errorListener) {
		// The rush sub-path of the same endpoint, parsed into RushSerializer.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/newcore/hongbao/rush/");
		GsonRequest<RushSerializer> getMainRedEnvelopRequest = new GsonRequest<RushSerializer>(
				url,
				RushSerializer.class,
				response,
				errorListener
		){
			@Override
			public Map<String, String> getHeaders() {
				Map<String,String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null || headers.equals(Collections.emptyMap())){
						headers = new HashMap<>();
					}
					CookiesHelper.addSessionCookie(context,headers);
				}catch (AuthFailureError e){
					e.printStackTrace();
				}

				return headers;
			}
		};

		requestQueue.add(getMainRedEnvelopRequest);
	}

	public void getMyAllRedEnvelop(final Context context, String page,
	                               Response.Listener<MyHongbaoResponse> response,
	                               Response.ErrorListener errorListener) {
		// page is a string inserted without encoding, unlike the int pages elsewhere.
		String url = String.format("%s%s?page=%s",RequestManager.API_BASE,"/api/v1/my/hongbao/",page);
		GsonRequest<MyHongbaoResponse> getAllRedEnvelopRequest = new GsonRequest<MyHongbaoResponse>(
				url,
				MyHongbaoResponse.class,
				response,
				errorListener
		){
			@Override
			public Map<String, String> getHeaders() {
				Map<String,String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null || headers.equals(Collections.emptyMap())){
						headers = new HashMap<>();
					}
					CookiesHelper.addSessionCookie(context,headers);
				}catch (AuthFailureError e){
					e.printStackTrace();
				}

				return headers;
			}
		};

		requestQueue.add(getAllRedEnvelopRequest);
	}

	public void getRedEnvelopList(final Context context,int page,
	                              Response.Listener listener,
	                              Response.ErrorListener errorListener) {
		// Same base path as getRedEnvelop but paged and parsed as a list; response headers go to
		// CookiesHelper before parsing.
		String url = String.format("%s%s?page=%s",RequestManager.API_BASE,"/api/v1/newcore/hongbao/",page);
		GsonRequest<RedEnvelopeListResponse> getRedEnvelopeListRequest = new GsonRequest<RedEnvelopeListResponse>(
				url,
				RedEnvelopeListResponse.class,
				listener,
				errorListener
		){
			@Override
			public Map<String, String> getHeaders() {
				Map<String,String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null || headers.equals(Collections.emptyMap())){
						headers = new HashMap<>();
					}
					CookiesHelper.addSessionCookie(context,headers);
				}catch (AuthFailureError e){
					e.printStackTrace();
				}

				return headers;
			}

			@Override
			protected Response<RedEnvelopeListResponse> parseNetworkResponse(NetworkResponse response) {
				CookiesHelper.checkSessionCookie(context,response.headers);
				return super.parseNetworkResponse(response);
			}
		};

		requestQueue.add(getRedEnvelopeListRequest);
	}

	public void getRedEnvelopeDetail(final Context context, int redEnvelopId,
	                                 Response.Listener listener,
	                                 Response.ErrorListener errorListener) {
		// The red envelope id forms the last path segment, followed by a slash.
		String url = String.format("%s%s%s/",RequestManager.API_BASE,"/api/v1/newcore/hongbao/",redEnvelopId);
		GsonRequest<RedEnvelopeDetailSerializer> redEnvelopeDetailRequest = new GsonRequest<RedEnvelopeDetailSerializer>(url,
				RedEnvelopeDetailSerializer.class,listener,errorListener){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}

			@Override
			protected Response<RedEnvelopeDetailSerializer> parseNetworkResponse(NetworkResponse response) {
				CookiesHelper.checkSessionCookie(context,response.headers);
				return super.parseNetworkResponse(response);
			}
		};

		RequestManager.getRequestQueue().add(redEnvelopeDetailRequest);
	}

	public void postRobRedEnvelope(final Context context,String channel, int redEnvelopId,
	                               Response.Listener listener,
	                               Response.ErrorListener errorListener) {
		// channel is placed in the query by String.format without encoding, while the id goes in a
		// JSON body.
		String url = String.format("%s%s?channel=%s",RequestManager.API_BASE,"/api/v1/newcore/hongbao/",channel);
		Map<String,String> map = new HashMap<>();
		// The id is sent as a JSON string, so id 42 gives the body {"hongbao":"42"}.
		map.put("hongbao",String.valueOf(redEnvelopId));
		JSONObject params = new JSONObject(map);
		// With a non-null JSON body, Volley's JsonObjectRequest constructor without a method
		// argument sends a POST with a JSON content type.
		JsonObjectRequest postRobRedEnvelopeRequest = new JsonObjectRequest(
				url, params, listener, errorListener){
			@Override
			public Map<String, String> getHeaders() {
				Map<String,String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null || headers.equals(Collections.emptyMap())){
						headers = new HashMap<>();
					}
					CookiesHelper.addSessionCookie(context,headers);
				}catch (AuthFailureError e){
					e.printStackTrace();
				}

				return headers;
			}

			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
				// The response headers reach CookiesHelper before the reply is parsed into a
				// JSONObject for the listener.
				CookiesHelper.checkSessionCookie(context,response.headers);
				return super.parseNetworkResponse(response);
			}
		};

		RequestManager.getRequestQueue().add(postRobRedEnvelopeRequest);
	}

	public void getMyRedEnvelopeDetail(final Context context, int redEnvelopId,
	                                   Response.Listener listener,
	                                   Response.ErrorListener errorListener) {
		// Same shape as getRedEnvelopeDetail but under /api/v1/my/hongbao/, parsed into
		// MyHongbaoSerializer.
		String url = String.format("%s%s%s/",RequestManager.API_BASE,"/api/v1/my/hongbao/",redEnvelopId);
		GsonRequest<MyHongbaoSerializer> redEnvelopeDetailRequest = new GsonRequest<MyHongbaoSerializer>(url,
				MyHongbaoSerializer.class,listener,errorListener){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}

			@Override
			protected Response<MyHongbaoSerializer> parseNetworkResponse(NetworkResponse response) {
				CookiesHelper.checkSessionCookie(context,response.headers);
				return super.parseNetworkResponse(response);
			}
		};

		RequestManager.getRequestQueue().add(redEnvelopeDetailRequest);
	}
	public void getUserInfo(final Context context,String playUserName, Response.Listener listener, Response.ErrorListener errorListener) {
		// Builds the same URL as getPayerInfo, with no trailing slash, and hands the parsed
		// UserInfoGetResponse to the caller.
		String url = String.format("%s%s%s",RequestManager.API_BASE,"/api/v1/my/info/", playUserName);
		GsonRequest<UserInfoGetResponse> userInfoRequest = new GsonRequest<UserInfoGetResponse>(url,
				UserInfoGetResponse.class,listener,errorListener){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};

		RequestManager.getRequestQueue().add(userInfoRequest);
	}

	public void getLogout(final Context context,Response.Listener listener,
	                      Response.ErrorListener errorListener) {
		// A GET to the logout path with the session cookie; stored preferences, the token and the
		// chat connection are not touched here.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/account/logout/");
		GsonRequest<VerifyCode> logoutRequest = new GsonRequest<VerifyCode>(url,
				VerifyCode.class,listener,errorListener){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};

		RequestManager.getRequestQueue().add(logoutRequest);
	}

	public void getHongbaoActivity(final Context context,int shopId,
	                               Response.Listener listener,
	                               Response.ErrorListener errorListener) {
		// The shop id goes into the query, and the reply is parsed into the same
		// RedEnvelopeDetailSerializer as an envelope's detail.
		String url = String.format("%s%s?shop=%s",RequestManager.API_BASE,"/api/v1/newcore/hongbao/activity/",shopId);
		GsonRequest<RedEnvelopeDetailSerializer> hongbaoActivityRequest = new GsonRequest<RedEnvelopeDetailSerializer>(url,
				RedEnvelopeDetailSerializer.class,listener,errorListener){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};

		RequestManager.getRequestQueue().add(hongbaoActivityRequest);
	}

	public void postAutomaticCreateCrowd(final Context context, final String sn,
	                                     Response.Listener listener,
	                                     Response.ErrorListener errorListener) {
		// Creates a crowd from only a serial number, whereas postCreateCrowd also sends share text
		// and images.
		String url = String.format("%s%s",RequestManager.API_BASE,"/api/v1/crowd/");
		// Logged at error level under the TAG set by the most recent getInstance call.
		Log.e(TAG,url);
		GsonRequest<CreateCrowdSerializer> createCrowdRequest = new GsonRequest<CreateCrowdSerializer>(Request.Method.POST,
				url,
				CreateCrowdSerializer.class,
				listener,
				errorListener){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("sn",sn);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};

		RequestManager.getRequestQueue().add(createCrowdRequest);
	}

	public void postUpdateCrowd(final Context context,final String pk,final String share,final String images,
	                            Response.Listener listener,
	                            Response.ErrorListener errorListener) {
		// Updates an existing crowd with new share text and images, using a POST on the crowd's
		// own path pk/.
		String url = String.format("%s%s%s/",RequestManager.API_BASE,"/api/v1/crowd/",pk);
		GsonRequest<Serializer> updateCrowdRequest = new GsonRequest<Serializer>(Request.Method.POST,
				url,
				Serializer.class,
				listener,
				errorListener){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<>();
				params.put("share",share);
				params.put("images",images);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = null;
				try {
					headers = super.getHeaders();
					if (headers == null
							|| headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					CookiesHelper.addSessionCookie(context, headers);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				return headers;
			}
		};
		RequestManager.getRequestQueue().add(updateCrowdRequest);
	}
}
