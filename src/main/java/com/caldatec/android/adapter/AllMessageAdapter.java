/*
 * Backs a list of comments. Each row shows the author's avatar, nickname, comment text and
 * creation time; when the comment's played flag is set, the row also shows whether its support
 * payment succeeded, with the amount in red. getView fills a new or recycled row and stores the
 * author's nickname in a field, then calls setReleated. setReleated compares that nickname with
 * the "nickname" saved in SharedPreferences and, together with releated, picks a delete button, a
 * report button or a menu icon offering both. Deleting goes straight to NetService.deleteComment,
 * while reporting passes through a ReportDialog reason choice, a ReportMessageDialog for free text
 * and postReport. Either request, on a "success" status, shows an alert and broadcasts the action
 * "delete_message".
 */
package com.caldatec.android.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.FilterDialog;
import com.caldatec.android.dialog.ReportDialog;
import com.caldatec.android.dialog.ReportMessageDialog;
import com.caldatec.android.entity.CommentListSerializer;
import com.caldatec.android.entity.CommentRemoveResponse;
import com.caldatec.android.entity.VerifyCode;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.SharedPreferencesUtils;
import com.caldatec.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AllMessageAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Tag that deleteComment passes to NetService.getInstance; postReport passes the class's
     * simple name instead.
     */
    private String TAG = "AllMessageAdapter";
    /**
     * The adapter's own list: the constructor and updateAdapterData add the caller's items into
     * it, so later additions or removals in the caller's list do not show until updateAdapterData
     * is called again.
     */
    private List<CommentListSerializer> commentListSerializerList = new ArrayList<CommentListSerializer>();
    /**
     * Reused by every setDialogAttr call as the target of getMetrics, so it holds the display size
     * measured for the latest dialog shown.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * crowd is sent with every delete request and releated chooses the action set for all rows;
     * userNme and currentUserName are overwritten for each row in getView and setReleated, so they
     * only describe the row being bound at that moment.
     */
    private String crowd, releated, userNme, currentUserName;

    /**
     * commentListSerializers must not be null, because addAll is called on it directly; crowd and
     * releated stay fixed for the adapter's whole life.
     */
    public AllMessageAdapter(Context context, List<CommentListSerializer> commentListSerializers, String crowd, String releated) {
        this.mContext = context;
        this.crowd = crowd;
        commentListSerializerList.addAll(commentListSerializers);
        this.releated = releated;
    }

    @Override
    public int getCount() {
        // Equals size(), so an empty list gives 0 rows.
        return commentListSerializerList.size() > 0 ? commentListSerializerList.size() : 0;
    }

    /**
     * A null list leaves the rows unchanged and skips notifyDataSetChanged, while a non-null empty
     * list clears every row.
     */
    public void updateAdapterData(List<CommentListSerializer> serializers) {
        if (serializers != null) {
            commentListSerializerList.clear();
            commentListSerializerList.addAll(serializers);
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Binds the comment at position into the row; the steps run in a fixed order, because
     * setReleated, called last, reads the userNme this method sets just before it.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View v = convertView;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // child views are cached in a ViewHolder tag; later calls with a recycled row then skip
        // every findViewById.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.leave_message_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) v.findViewById(R.id.iv_user_pic);
            viewHolder.tvUser = (TextView) v.findViewById(R.id.tv_user);
            viewHolder.tvPay = (TextView) v.findViewById(R.id.tv_pay);
            viewHolder.tvDate = (TextView) v.findViewById(R.id.tv_date);
            viewHolder.tvFilterMessage = (TextView) v.findViewById(R.id.tv_filter_message);
            viewHolder.ivFilterMessage = (ImageView) v.findViewById(R.id.iv_filter_message);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        // position indexes the adapter's list directly, and every comment must have a user with
        // userinfo, since getUser().getUserinfo() is dereferenced without checks.
        CommentListSerializer commentListSerializer = commentListSerializerList.get(position);
        // Loads a thumbnail of size 120 built by StringUtils.getThumbPath from the avatar, with
        // user_default as the placeholder image.
        ImageUtil.setImage(StringUtils.getThumbPath(mContext, commentListSerializer.getUser().getUserinfo().getAvatar(), 120), R.drawable.user_default, viewHolder.imageView);
        viewHolder.tvUser.setTag(String.format("%s%s", position, commentListSerializer.getUser().getNickname()));
        if (viewHolder.tvUser.getTag().equals(String.format("%s%s", position, commentListSerializer.getUser().getNickname()))) {
            // For a played comment the amount and payment result follow the name. A paid comment
            // by Tom with money 5 shows "Tom (支持 ￥5成功)", and an unpaid one ends in "未成功" instead;
            // both are styled by setTextColorAndSize.
            if (commentListSerializer.isIs_played()) {
                if (commentListSerializer.isIs_payed()) {
                    viewHolder.tvUser.setText(setTextColorAndSize(String.format("%s (支持 ￥%s成功)", commentListSerializer.getUser().getNickname(), commentListSerializer.getMoney())));
                } else {
                    viewHolder.tvUser.setText(setTextColorAndSize(String.format("%s (支持 ￥%s未成功)", commentListSerializer.getUser().getNickname(), commentListSerializer.getMoney())));
                }
            } else {
                viewHolder.tvUser.setText(commentListSerializer.getUser().getNickname());
            }
        }
        viewHolder.tvPay.setText(commentListSerializer.getComment());
        viewHolder.tvDate.setText(commentListSerializer.getCreated());
        // Must be set before the setReleated call below, which compares it with the saved nickname
        // to decide whether this row's author is the current user.
        userNme = commentListSerializer.getUser().getNickname();
        //从本地保存的参数中获取当前账户的名称
        currentUserName = (String) SharedPreferencesUtils.getParam(mContext, "nickname", "");
        //当前评论的id
        final String reportNumber = String.valueOf(commentListSerializer.getId());
        // Runs for every bound row, so a recycled row gets its listeners replaced by ones that
        // capture this comment's id.
        setReleated(releated, viewHolder.ivFilterMessage, viewHolder.tvFilterMessage, reportNumber);
        return v;
    }

    /**
     * Caches a row's child views; it is stored as the row's tag so a recycled convertView reuses
     * them.
     */
    class ViewHolder {
        ImageView imageView;
        TextView tvUser;
        TextView tvPay;
        TextView tvDate;
        TextView tvFilterMessage;
        ImageView ivFilterMessage;
    }

    /**
     * Styles the nickname line built in getView. For "Tom (支持 ￥5成功)" (13 chars) the red span runs
     * from the ￥ at index 8 up to, but not including, the closing ")" at 12, and the 12dip size
     * span runs from the "(" at 4 to the end. indexOf takes the first match, so a ￥ or ( inside
     * the nickname moves a span start into the name. The text must contain both characters,
     * because a missing one gives index -1, which setSpan rejects.
     */
    private SpannableString setTextColorAndSize(String string) {
        SpannableString spanText = new SpannableString(string);
        //设置支持金额的颜色
        spanText.setSpan(new ForegroundColorSpan(Color.RED), string.indexOf("￥"), string.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        //设置括号内文字大小
        spanText.setSpan(new AbsoluteSizeSpan(12, true), string.indexOf("("), string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    /**
     * Chooses the row's action from releated and from whether the comment's author matches the
     * saved "nickname". It relies on userNme having just been set by getView for the same row, so
     * it only gives the right answer when called from there. releated must not be null. Any value
     * other than "自己" (a stranger's, a friend's or a followed user's crowd) is treated like "陌生人".
     */
    public void setReleated(String releated, ImageView ivFilterMessage, TextView tvFilterMessage, String reportNumber) {
        // Read again on every call, so a nickname saved after the adapter was built is used on the
        // next bind.
        currentUserName = (String) SharedPreferencesUtils.getParam(mContext, "nickname", "");
        //根据评论来源决定显示删除还是举报

        if (releated.equals("自己")) {
            //判断当前评论是不是自己是，则显示删除按钮
            if (userNme.equals(currentUserName)) {
                tvFilterMessage.setVisibility(View.VISIBLE);
                // Every branch sets the visibility of both views, because a recycled row may still
                // show the view chosen for its previous comment.
                ivFilterMessage.setVisibility(View.GONE);
                tvFilterMessage.setText("删除");
                // There is no confirmation step: a tap sends the delete request at once.
                tvFilterMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //删除自己的
                        deleteComment(reportNumber);
                    }
                });
            } else {
                //不是自己，则显示举报以及删除
                tvFilterMessage.setVisibility(View.GONE);
                ivFilterMessage.setVisibility(View.VISIBLE);
                ivFilterMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new FilterDialog is built on each tap; setDialogAttr also shows it, so
                        // only its two buttons are wired here.
                        final FilterDialog filterDialog = new FilterDialog(mContext, R.style.DialogStyleBottom);
                        setDialogAttr(filterDialog);
                        filterDialog.getTvDeleteComment().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The menu closes before the delete request is sent, and the
                                // result arrives later as an alert.
                                filterDialog.dismiss();
                                //删除别人的
                                deleteComment(reportNumber);
                            }
                        });

                        filterDialog.getTvReportComment().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                filterDialog.dismiss();
                                // Opens a fresh ReportDialog for this comment after the filter
                                // menu has closed.
                                setReportDialog(new ReportDialog(mContext, R.style.DialogStyleBottom), reportNumber);
                            }
                        });
                    }
                });
            }
        } else {
            //判断是否是自己，是则是删除 不是自己则是举报
            if (userNme.equals(currentUserName)) {
                tvFilterMessage.setVisibility(View.VISIBLE);
                ivFilterMessage.setVisibility(View.GONE);
                tvFilterMessage.setText("删除");
                tvFilterMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //删除自己的
                        deleteComment(reportNumber);
                    }
                });
            } else {
                //不是自己，则显示举报
                tvFilterMessage.setVisibility(View.VISIBLE);
                ivFilterMessage.setVisibility(View.GONE);
                // Outside "自己" mode, other users' comments offer only a report, never a delete.
                // The text is set here because a recycled row may still read "删除".
                tvFilterMessage.setText("举报");
                tvFilterMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setReportDialog(new ReportDialog(mContext, R.style.DialogStyleBottom), reportNumber);
                    }
                });
            }
        }
    }

    /**
     * Shows the dialog, closable by the back key or an outside tap, then sizes its window to the
     * full display width and a third of its height. The window is centred, with a transparent
     * background and the DeleteImageDialogAnimStyle animation. Callers rely on this method to make
     * the dialog visible.
     */
    private void setDialogAttr(Dialog dialog) {
        //设置点击对话框外的地方或者按手机返回键能否关闭对话框
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // 设置布局大小
        WindowManager.LayoutParams lp = window.getAttributes();
        window.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        lp.width = displayMetrics.widthPixels;
        // Integer division: a 1080x1920 display gives a 1080x640 window, and a height of 1000
        // gives 333.
        lp.height = displayMetrics.heightPixels / 3;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.DeleteImageDialogAnimStyle);
    }

    //删除评论
    private void deleteComment(String reportNumber) {
        // Sends crowd together with the comment id; a response whose status is not "success"
        // produces no message.
        NetService.getInstance(TAG, new VolleyErrorListener(mContext)).deleteComment(mContext, crowd, reportNumber, new Response.Listener<CommentRemoveResponse>() {
            @Override
            public void onResponse(CommentRemoveResponse commentRemoveResponse) {
                if (commentRemoveResponse.getStatus().equals("success")) {
                    CommonDialog.startAlertDialog(mContext, "删除成功");
                    Intent intent = new Intent();
                    // Receivers registered for "delete_message" are told that the comments
                    // changed; the adapter itself removes no row.
                    intent.setAction("delete_message");
                    mContext.sendBroadcast(intent);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError.networkResponse != null) {
                    byte[] data = volleyError.networkResponse.data;
                }
            }
        });
    }

    //举报评论
    private void setReportDialog(final ReportDialog reportDialog, final String reportNumber) {
        // Shows the reason dialog and wires its three reason views in the same way. Each tap opens
        // a new ReportMessageDialog and hands over the tapped view, whose text becomes the report
        // reason.
        setDialogAttr(reportDialog);
        reportDialog.getTvReport1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ReportMessageDialog reportMessageDialog = new ReportMessageDialog(mContext, R.style.DialogStyleBottom);
                setDialogAttr(reportMessageDialog);
                // The TextView is passed rather than its text, so the reason is read only when the
                // report is committed.
                postReport(reportMessageDialog, reportDialog, reportDialog.getTvReport1(), reportNumber);
            }
        });
        reportDialog.getTvReport2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportMessageDialog reportMessageDialog = new ReportMessageDialog(mContext, R.style.DialogStyleBottom);
                setDialogAttr(reportMessageDialog);
                postReport(reportMessageDialog, reportDialog, reportDialog.getTvReport2(), reportNumber);
            }
        });
        reportDialog.getTvReport3().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportMessageDialog reportMessageDialog = new ReportMessageDialog(mContext, R.style.DialogStyleBottom);
                setDialogAttr(reportMessageDialog);
                postReport(reportMessageDialog, reportDialog, reportDialog.getTvReport3(), reportNumber);
            }
        });
    }

    /**
     * Wires the message dialog's two buttons; cancel closes both dialogs.
     */
    private void postReport(final ReportMessageDialog reportMessageDialog, final ReportDialog reportDialog, final TextView textView, final String reportNumber) {
        reportMessageDialog.getBtnCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialog.dismiss();
                reportMessageDialog.dismiss();
            }
        });
        reportMessageDialog.getBtnCommit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason dialog closes on commit even when the message is blank. In that case
                // the message dialog stays open and an alert asks for text, so the user can type
                // and commit again.
                reportDialog.dismiss();
                if (StringUtils.isNotBlank(reportMessageDialog.getEtReportMessage().getText().toString())) {
                    reportMessageDialog.dismiss();
                    // Posts the comment id, the type "comment", the chosen reason text and the
                    // typed message.
                    NetService.getInstance(getClass().getSimpleName(), new VolleyErrorListener(mContext))
                            .postReport(mContext, reportNumber, "comment", textView.getText().toString(), reportMessageDialog.getEtReportMessage().getText().toString(), new Response.Listener<VerifyCode>() {
                                @Override
                                public void onResponse(VerifyCode response) {
                                    // A successful report sends the same "delete_message"
                                    // broadcast as a deletion does.
                                    if (response.getStatus().equals("success")) {
                                        CommonDialog.startAlertDialog(mContext, "举报成功");
                                        Intent intent = new Intent();
                                        intent.setAction("delete_message");
                                        mContext.sendBroadcast(intent);
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    if (volleyError.networkResponse != null) {
                                        byte[] data = volleyError.networkResponse.data;
                                    }
                                }
                            });
                } else {
                    CommonDialog.startAlertDialog(mContext, "输入内容不能为空哦");
                }
            }
        });
    }
}
