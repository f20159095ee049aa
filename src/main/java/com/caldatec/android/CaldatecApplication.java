/*
 * Runs once per process, before any screen. The request queue is set up first, then the preference
 * reset, the image loader and the chat kit, whose user-info provider is set only after RongIM.init
 * has run.
 */
package com.caldatec.android;

import android.app.Application;

import com.caldatec.android.entity.UserProvider;
import com.caldatec.android.netservice.RequestManager;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.rong.imkit.RongIM;

/**
 * Process start: gives RequestManager the application context for its Volley queue and sets
 * up the image loader and the chat service once; no profile screen is open yet, so the count of
 * open ones that PlayerInfoActivity keeps in the preferences starts at 0 again.
 */
public class CaldatecApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RequestManager.init(this);
        SharedPreferencesUtils.setParam(this, "checkUserCount", 0);
        initImageLoader();
        RongIM.init(this);
        RongIM.setUserInfoProvider(new UserProvider(), true);
    }

    private void initImageLoader() {
        // Guards against a second init of the shared ImageLoader singleton.
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        // Lowered thread priority keeps decoding behind the UI; the memory cache keeps one size
        // per image; disk files are named by an MD5 of the URI within 50 MB; the newest requests
        // load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(ImageUtil.getOpition())
                .build();
        ImageLoader.getInstance().init(config);
    }
}
