/*
 * A comment list item. setData shows the commenter's avatar, nickname, date and text, and adds a
 * red, smaller payment note when the comment came with a payment; it also stores the nickname and
 * comment id. setCrowd stores the crowd id. setReleated then offers delete, report, or a menu of
 * both by comparing the commenter with the nickname saved in shared preferences. Delete and report
 * requests go through NetService; on a "success" status they show an alert and broadcast
 * "sent_message". Tapping the row opens SoftkeyboardDialog.
 */
package com.caldatec.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.FilterDialog;
import com.caldatec.android.dialog.ReportDialog;
import com.caldatec.android.dialog.ReportMessageDialog;
import com.caldatec.android.dialog.SoftkeyboardDialog;
import com.caldatec.android.entity.CommentListSerializer;
import com.caldatec.android.entity.CommentRemoveResponse;
import com.caldatec.android.entity.VerifyCode;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.SharedPreferencesUtils;
import com.caldatec.android.utils.StringUtils;

public class LeaveMessageLayout extends RelativeLayout {

	private RelativeLayout rlMessageItem;
	private ImageView ivUserPic;
	private TextView tvUser;
	private TextView tvDate;
	private TextView tvPay;
	private TextView tvFilterMessage;
	private ImageView ivFilterMessage;
	private String crowd;
	private String userNme;
	private String currentUserName;
	private String commentId;
	private LayoutInflater inflater;

	/**
	 * A reused buffer that setDialogAttr fills with the screen size each time a dialog is sized.
	 */
	private DisplayMetrics displayMetrics = new DisplayMetrics();

	/**
	 * An Activity is required because the row click starts SoftkeyboardDialog from it.
	 */
	public LeaveMessageLayout(final Activity context) {
		super(context);
		init(context);
	}

	private void init(final Activity context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.leave_message_item, this);
		rlMessageItem = (RelativeLayout) view
				.findViewById(R.id.rl_message_item);
		ivUserPic = (ImageView) view.findViewById(R.id.iv_user_pic);
		tvUser = (TextView) view.findViewById(R.id.tv_user);
		tvDate = (TextView) view.findViewById(R.id.tv_date);
		tvPay = (TextView) view.findViewById(R.id.tv_pay);
		tvFilterMessage = (TextView) view.findViewById(R.id.tv_filter_message);
		ivFilterMessage = (ImageView) view.findViewById(R.id.iv_filter_message);
		rlMessageItem.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Passes the crowd and the commenter's nickname as extras; each holds whatever
				// setCrowd and setData last stored.
				Intent i = new Intent(context, SoftkeyboardDialog.class);
				Bundle bundle = new Bundle();
				i.putExtras(bundle);
				i.putExtra("crowd", crowd);
				i.putExtra("username",userNme );
				context.startActivity(i);
			}
		});
	}

	public void setData(CommentListSerializer commentListSerializer) {
		ImageUtil.setImage(StringUtils.getThumbPath(getContext(),
				commentListSerializer.getUser().getUserinfo().getAvatar(), 120),
				R.drawable.user_default, ivUserPic);
		// is_played decides whether a payment note is shown, and is_payed decides whether it reads
		// as succeeded or not.
		if (commentListSerializer.isIs_played()) {
			if (commentListSerializer.isIs_payed()) {
				tvUser.setText(setTextColorAndSize(String.format(
						"%s (支持 ￥%s成功)", commentListSerializer.getUser()
								.getNickname(), commentListSerializer
								.getMoney())));
			} else {
				tvUser.setText(setTextColorAndSize(String.format(
						"%s (支持 ￥%s未成功)", commentListSerializer.getUser()
								.getNickname(), commentListSerializer
								.getMoney())));
			}
		} else {
			tvUser.setText(commentListSerializer.getUser().getNickname());
		}
		tvDate.setText(commentListSerializer.getCreated());
		tvPay.setText(commentListSerializer.getComment());
		// Kept for the ownership check in setReleated. The id is stored as commentId for delete
		// and report.
		userNme = commentListSerializer.getUser().getNickname();
		commentId = String.valueOf(commentListSerializer.getId());
	}

	public void setCrowd(String crowd) {
		this.crowd = crowd;
	}

	/**
	 * setData must run first, because this compares its stored nickname with the saved one, which
	 * defaults to "" when none is saved. The commenter sees only a delete link. Other users see an
	 * icon menu when releated is "自己", and a report link otherwise.
	 */
	public void setReleated(String releated) {
		currentUserName = (String) SharedPreferencesUtils.getParam(
				getContext(), "nickname","");
		if (userNme.equals(currentUserName)) {
			tvFilterMessage.setVisibility(View.VISIBLE);
			ivFilterMessage.setVisibility(View.GONE);
			tvFilterMessage.setText("删除");
			tvFilterMessage.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					deleteComment();
				}
			});
		} else {
			// For this value the icon opens a FilterDialog offering both delete and report, even
			// on comments by others.
			if (releated.equals("自己")) {
				tvFilterMessage.setVisibility(View.GONE);
				ivFilterMessage.setVisibility(View.VISIBLE);
				ivFilterMessage.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						final FilterDialog filterDialog = new FilterDialog(
								getContext(), R.style.DialogStyleBottom);
						setDialogAttr(filterDialog);
						filterDialog.getTvDeleteComment()
								.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										filterDialog.dismiss();
										deleteComment();
									}
								});
						filterDialog.getTvReportComment().setOnClickListener(
								new OnClickListener() {
									public void onClick(View v) {
										filterDialog.dismiss();
										setReportDialog(new ReportDialog(
												getContext(),
												R.style.DialogStyleBottom));
									}
								});
					}
				});

			} else {
				tvFilterMessage.setVisibility(View.VISIBLE);
				ivFilterMessage.setVisibility(View.GONE);
				tvFilterMessage.setText("举报");
				tvFilterMessage.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						setReportDialog(new ReportDialog(getContext(),
								R.style.DialogStyleBottom));
					}
				});
			}
		}
	}

	/**
	 * Example: for "nick (支持 ￥5成功)", the red span covers index 9 to 13, which is "￥5成功" without
	 * the closing parenthesis, and the 12dp span covers index 5 to the end. Both characters must
	 * be present, because indexOf would return -1.
	 */
	private SpannableString setTextColorAndSize(String string) {
		SpannableString spanText = new SpannableString(string);
		spanText.setSpan(new ForegroundColorSpan(Color.RED),
				string.indexOf("￥"), string.length() - 1,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spanText.setSpan(new AbsoluteSizeSpan(12, true),
				string.indexOf("("), string.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return spanText;
	}

	/**
	 * Shows the dialog, then makes its window transparent, full screen width, one third of the
	 * screen height and centered; for example, a 1080x1920 screen gives a 1080x640 window.
	 */
	private void setDialogAttr(Dialog dialog) {
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		/**
		 * 获取对话框的窗口对象及参数对象以修改对话框的布局设置
		 */
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams lp = window.getAttributes();
		window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		lp.width = displayMetrics.widthPixels;
		lp.height = displayMetrics.heightPixels / 3;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.DeleteImageDialogAnimStyle);
	}

	/**
	 * Each of the three reason items opens a ReportMessageDialog, passes its own TextView so its
	 * label becomes the report reason, and then closes the reason list.
	 */
	private void setReportDialog(final ReportDialog reportDialog) {
		setDialogAttr(reportDialog);

		reportDialog.getTvReport1().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ReportMessageDialog reportMessageDialog = new ReportMessageDialog(
						getContext(), R.style.DialogStyleBottom);
				setDialogAttr(reportMessageDialog);
				postReport(reportMessageDialog, reportDialog,
						reportDialog.getTvReport1());
				reportDialog.dismiss();
			}
		});
		reportDialog.getTvReport2().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ReportMessageDialog reportMessageDialog = new ReportMessageDialog(
						getContext(), R.style.DialogStyleBottom);
				setDialogAttr(reportMessageDialog);
				postReport(reportMessageDialog, reportDialog,
						reportDialog.getTvReport2());
				reportDialog.dismiss();
			}
		});
		reportDialog.getTvReport3().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ReportMessageDialog reportMessageDialog = new ReportMessageDialog(
						getContext(), R.style.DialogStyleBottom);
				setDialogAttr(reportMessageDialog);
				postReport(reportMessageDialog, reportDialog,
						reportDialog.getTvReport3());
				reportDialog.dismiss();
			}
		});

	}

	/**
	 * Cancel closes both dialogs, while Commit sends the report only when the typed text is not
	 * blank.
	 */
	private void postReport(final ReportMessageDialog reportMessageDialog,
			final ReportDialog reportDialog, final TextView textView) {
		reportMessageDialog.getBtnCancel().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						reportDialog.dismiss();
						reportMessageDialog.dismiss();
					}
				});
		reportMessageDialog.getBtnCommit().setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						reportDialog.dismiss();

						// With blank text, the input dialog stays open and an alert asks for
						// content.
						if (StringUtils.isNotBlank(reportMessageDialog
								.getEtReportMessage().getText().toString())) {
							// The request carries commentId, the kind "comment", the chosen reason
							// label and the typed text.
							reportMessageDialog.dismiss();
							// 举报评论
							NetService.getInstance(
									this.getClass().getSimpleName(),
									new VolleyErrorListener(getContext()))
									.postReport(
											getContext(),
											commentId,
											"comment",
											textView.getText().toString(),
											reportMessageDialog
													.getEtReportMessage()
													.getText().toString(),
											new Response.Listener<VerifyCode>() {
												@Override
												public void onResponse(
														VerifyCode response) {

													// Any status other than "success" is ignored without
													// feedback.
													if (response.getStatus()
															.equals("success")) {
														CommonDialog
																.startAlertDialog(
																		getContext(),
																		"举报成功");
														// 广播给评论界面刷新数据
														Intent intent = new Intent();
														intent.setAction("sent_message");
														getContext()
																.sendBroadcast(
																		intent);
													}
												}
											}, new Response.ErrorListener() {
												@Override
												public void onErrorResponse(
														VolleyError volleyError) {
													Log.e(getContext()
															.getClass()
															.getSimpleName(),
															volleyError
																	.getMessage(),
															volleyError);
													// When the server returned a body, it is also
													// logged, decoded with the platform default charset.
													if (volleyError.networkResponse != null) {
														byte[] htmlBodyBytes = volleyError.networkResponse.data;
														Log.e(getContext()
																.getClass()
																.getSimpleName(),
																new String(
																		htmlBodyBytes),
																volleyError);
													}
												}
											});
						} else {
							CommonDialog.startAlertDialog(getContext(),
									"输入内容不能为空哦");
						}
					}
				});
	}

	/**
	 * Deletes the comment whose id is commentId within crowd, so setData and setCrowd must have
	 * run first. On success it shows an alert and broadcasts "sent_message". Failures are only
	 * logged.
	 */
	private void deleteComment() {
		NetService.getInstance(this.getClass().getSimpleName(),
				new VolleyErrorListener(getContext())).deleteComment(
				getContext(), crowd, commentId,
				new Response.Listener<CommentRemoveResponse>() {
					@Override
					public void onResponse(
							CommentRemoveResponse commentRemoveResponse) {

						// As in postReport, only a "success" status produces the alert and the
						// refresh broadcast.
						if (commentRemoveResponse.getStatus()
								.equals("success")) {
							CommonDialog.startAlertDialog(getContext(), "删除成功");
							// 广播给评论界面刷新数据
							Intent intent = new Intent();
							intent.setAction("sent_message");
							getContext().sendBroadcast(intent);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.e(getContext().getClass().getSimpleName(),
								volleyError.getMessage(), volleyError);
						// The response body, when present, is logged as well as the error itself.
						if (volleyError.networkResponse != null) {
							byte[] htmlBodyBytes = volleyError.networkResponse.data;
							Log.e(getContext().getClass().getSimpleName(),
									new String(htmlBodyBytes), volleyError);
						}
					}
				});
	}

}
