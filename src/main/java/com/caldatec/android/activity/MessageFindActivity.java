/*
 * Lets the user search for other users by text and opens a player's profile from the results.
 * Searches start in dispatchKeyEvent: an Enter key-down hides the soft keyboard, reads the query
 * from etParam, shows a loading dialog and asks NetService for matches. The success listener turns
 * the returned JSON array into MessageSearchResponse objects in searchResponses, then binds a new
 * MessageSearchAdapter over them. Tapping a row reads that entry back through the adapter and
 * starts PlayerInfoActivity with its username. The key handler and the callbacks share the
 * loadingDialog and searchResponses fields.
 */
package com.caldatec.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.caldatec.android.R;
import com.caldatec.android.adapter.MessageSearchAdapter;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.entity.MessageSearchResponse;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.view.TitleLayout;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索用户信息
 */
public class MessageFindActivity extends BaseActivity
{
    private final String TAG = this.getClass().getSimpleName();
    
    private Context context;
    
    private TitleLayout titleLayout;
    
    private EditText etParam;
    
    private MessageSearchAdapter messageSearchAdapter;
    
    private NetworkImageView networkImageView;
    
    private TextView tvNickName;
    
    private TextView tvUserName;
    
    /**
     * Reused across searches: it is cleared at the start of each successful response and then
     * refilled, so it holds only the latest results.
     */
    private List<MessageSearchResponse> searchResponses = new LinkedList<MessageSearchResponse>();
    
    private ListView friendListview;
    
    private LoadingDialog loadingDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_find_layout);
        
        context = MessageFindActivity.this;
        
        init();
    }
    
    /**
     * Sets up views only; no request is made here, so the list stays empty until the first Enter
     * press.
     */
    public void init()
    {
        // 初始化titlelayout
        titleLayout = (TitleLayout)findViewById(R.id.id_fragment_title);
        titleLayout.setTvLeft("返回");
        titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        titleLayout.setTvCenter(getString(R.string.friend));
        
        etParam = (EditText)findViewById(R.id.et_message_param);
        
        friendListview = (ListView)findViewById(R.id.lv_message_search);
        
        // Set once here, but it reads the messageSearchAdapter field at tap time, so after each
        // search it sees the adapter built for the newest results.
        friendListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // 跳转到玩家信息
                if (null != adapterView)
                {
                    // The row data comes from the adapter field, not from adapterView; adapterView
                    // is only checked for null.
                    MessageSearchResponse response = messageSearchAdapter.getOnePlayInfo(position);
                    // String concatenation gives the extra a String form, whatever type
                    // getUsername returns.
                    String username = response.getUsername() + "";
                    
                    Intent intent = new Intent(MessageFindActivity.this,PlayerInfoActivity.class);
                    intent.putExtra("username",username);
                    startActivity(intent);
                }
            }
        });
        
        networkImageView = (NetworkImageView)findViewById(R.id.rniv_search_pic);
        
        tvNickName = (TextView)findViewById(R.id.tv_search_nickname);
        
        tvUserName = (TextView)findViewById(R.id.tv_search_username);
    }
    
    /**
     * 网络请求成功
     */
    private Response.Listener<JSONArray> createReqSuccessListener()
    {
        return new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {
                loadingDialog.dismiss();
                
                // Cleared before parsing so an earlier search's results never mix with this one;
                // an empty array leaves the list empty and the new adapter shows no rows.
                searchResponses.clear();
                
                // One try block spans the whole loop, so a missing key or a non-object entry at
                // index i stops parsing there and keeps entries 0 to i-1. For example, if the
                // second of three entries lacks "nickname", only the first is shown.
                try
                {
                    for (int i = 0;i < response.length();i++)
                    {
                        JSONObject jobj = response.getJSONObject(i);
                        
                        MessageSearchResponse user = new MessageSearchResponse();
                        user.setUsername(jobj.getString("username"));
                        user.setNickname(jobj.getString("nickname"));
                        user.setAvatar(jobj.getString("avatar"));
                        user.setDate_joined(jobj.getString("date_joined"));
                        user.setLast_login(jobj.getString("last_login"));
                        
                        searchResponses.add(user);
                    }
                }
                catch (JSONException e)
                {
                    Log.e("JSONObject Error",e.toString());
                }
                
                // 将搜索到的用户信息显示到界面上
                messageSearchAdapter = new MessageSearchAdapter((Activity)context,searchResponses);
                // A new adapter is created for each response instead of updating the previous one.
                friendListview.setAdapter(messageSearchAdapter);
            }
        };
    }
    
    /**
     * 网络请求失败
     */
    private Response.ErrorListener createReqErrorListener()
    {
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Dismisses whichever dialog the field holds now, which is the one opened for the
                // latest search.
                loadingDialog.dismiss();
                
                Log.e(TAG,error.getMessage(),error);
                error.printStackTrace();
            }
        };
    }
    
    /**
     * 捕获键盘事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Checked on every key event that reaches this window, whatever view has focus.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
        {
            // One Enter press yields a down and an up event; skipping ACTION_UP keeps one press to
            // one search instead of two.
            if (event.getAction() != KeyEvent.ACTION_UP)
            {
                // 隐藏输入法
                
                InputMethodManager inputMethodManager =
                    (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // The focused view supplies the window token needed to hide the keyboard.
                if (inputMethodManager.isActive())
                {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(),0);
                }
                
                // The text is sent exactly as typed; an empty field still sends a request.
                String param = etParam.getText().toString();
                
                // Reassigned on every search, so the previous search's dialog is closed first. The
                // listeners dismiss whatever dialog this field holds when their callback runs.
                if (loadingDialog != null)
                {
                    loadingDialog.dismiss();
                }
                loadingDialog = CommonDialog.startLoadingDialog(context);
                
                // Fresh listeners are built for each search, and all of them act on the same
                // shared fields.
                NetService.getInstance(this.TAG,new VolleyErrorListener(context)).getSearch(context,param,
                    this.createReqSuccessListener(),this.createReqErrorListener());
            }
        }
        // The event is always passed on, so normal dispatch continues after the search starts.
        return super.dispatchKeyEvent(event);
    }
}
