/*
 * Sets up process-wide services when the application is created: the image loader with a shared
 * avatar style, an HTTP client, settings and the database. It also installs a crash handler and
 * counts started activities. getLoginUser and dispose go through DBHelper, so they rely on the
 * init call in onCreate. startServices and dispose start and stop the same push service.
 */
package com.selrozo.quanliren.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.bean.LoginUser;
import com.selrozo.quanliren.dao.DBHelper;
import com.selrozo.quanliren.service.PushService;
import com.selrozo.quanliren.util.DefaultExceptionHandler;

import org.androidannotations.annotations.EApplication;

@EApplication
public class AppClass extends Application {

    /**
     * Static but only assigned in onCreate; it is null before then.
     */
    public static DisplayImageOptions options_userlogo;

    public AsyncHttpClient finalHttp;
    public Settings cs;

    /**
     * Activities between onStart and onStop; 0 means the app is in the background.
     */
    private int started;

    @Override
    public void onCreate() {
        super.onCreate();
        // The disk cache is capped at 100 * 1024 * 1024 = 104857600 bytes.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .diskCacheSize(100 * 1024 * 1024).build());
        // The same avatar drawable stands in while loading, for an empty URI and on failure.
        options_userlogo = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.touxiang_icon)
                .showImageForEmptyUri(R.drawable.touxiang_icon)
                .showImageOnFail(R.drawable.touxiang_icon)
                .cacheInMemory(true).cacheOnDisk(true).build();
        finalHttp = new AsyncHttpClient();
        cs = new Settings(this);
        // Must run before getLoginUser or dispose, because both use the DAO this prepares.
        DBHelper.init(this);
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));
        // When one activity replaces another, the new one starts before the old one stops, so
        // started goes 1 to 2 to 1 and never reads as background during the switch.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity a) {
                started++;
            }

            public void onActivityStopped(Activity a) {
                started--;
            }

            public void onActivityCreated(Activity a, Bundle b) {
            }

            public void onActivityResumed(Activity a) {
            }

            public void onActivityPaused(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            public void onActivityDestroyed(Activity a) {
            }
        });
    }

    /**
     * The logged-in user, or null.
     */
    public LoginUser getLoginUser() {
        return DBHelper.loginUserDao.getUser();
    }

    public void startServices() {
        startService(new Intent(this, PushService.class));
    }

    /**
     * Logs out locally: forgets the login user and closes the push connection.
     */
    public void dispose() {
        DBHelper.loginUserDao.clearTable();
        // The local login row is cleared before the push service is stopped.
        stopService(new Intent(this, PushService.class));
    }

    public boolean isBackground() {
        // Uses <= rather than == so that a count that drops below zero still reads as background.
        return started <= 0;
    }
}
