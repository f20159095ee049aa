/*
 * Supplies chat-user details to RongIM from a string cached in SharedPreferences under the user
 * id. With nothing cached it starts a network lookup and returns null; otherwise it splits the
 * text into a display name and an avatar Uri.
 */
package com.caldatec.android.entity;

import android.net.Uri;

import com.caldatec.android.activity.MainActivity;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.SharedPreferencesUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

public class UserProvider implements RongIM.UserInfoProvider{
    @Override
    public UserInfo getUserInfo(String userId) {
        UserInfo userInfo=null;
        // The cached text is name then avatar, joined by "-"; for "Ann-img/a-1.png" the name is
        // "Ann" and the Uri "img/a-1.png".
        Object info= SharedPreferencesUtils.getParam(MainActivity.mContext, userId,"");
        // The request is not awaited, so this call returns null and RongIM gets no details this
        // time.
        if (info==null|| info.equals("")){
            //获取 用户信息
            NetService.getInstance("mrsmith",new VolleyErrorListener(MainActivity.mContext)).getUserInfoByName(MainActivity.mContext,userId);
            return userInfo;
        }
        String[] infos=info.toString().split("-",2);
        // Split at the first "-" only, so an avatar address with hyphens stays whole. Without a
        // "-", the method returns null.
        if(infos.length>1) {
             userInfo = new UserInfo(userId, infos[0], Uri.parse(infos[1]));
        }
        return userInfo;
    }
}
