/*
 * Common base for the app's AndroidAnnotations activities. It registers each instance with the AM
 * activity manager while it lives, closes the screen on a right fling from the left edge, builds
 * HTTP params that carry the login token, and ties receivers made through receiveBroadcast to the
 * activity's life. Subclasses override init, which runs after the views are bound, and call
 * super.init first. The JOINTEAM receiver shows a pushed message as a toast.
 */
package com.selrozo.quanliren.activity.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huantansheng.easyphotos.EasyPhotos;
import com.loopj.android.http.RequestParams;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.application.AM;
import com.selrozo.quanliren.application.AppClass;
import com.selrozo.quanliren.service.PushService;
import com.selrozo.quanliren.util.Util;
import com.selrozo.quanliren.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

@EActivity
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Injected application object that provides the login user, settings and HTTP client.
     */
    @App
    protected AppClass ac;
    protected Context mContext;
    @ViewById
    protected TextView title;
    @ViewById
    protected ImageView finish_back;

    /**
     * Receivers created by receiveBroadcast, kept so that onDestroy can unregister each one.
     */
    private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
    /**
     * Swipe-to-close is on by default; screens with their own horizontal gestures turn it off.
     */
    private boolean swipeBackEnable = true;
    private GestureDetector swipeDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        AM.getActivityManager().addActivity(this);
        // 40dp in pixels, used both as the width of the left-edge band and as the minimum
        // horizontal travel.
        final float edge = getResources().getDisplayMetrics().density * 40;
        swipeDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A right fling that starts near the left edge and is mostly horizontal.
                if (e1 == null)
                    return false;
                float dx = e2.getX() - e1.getX();
                // At density 2 the edge is 80px: a fling starting at x 50 that moves 200px right
                // and 60px vertically closes the screen, because 200 > 80 and 200 > 120.
                if (e1.getX() < edge && dx > edge && dx > 2 * Math.abs(e2.getY() - e1.getY())) {
                    scrollToFinishActivity();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only an event the detector reports as a finished edge fling is swallowed; every other
        // event takes the normal path.
        if (swipeBackEnable && swipeDetector.onTouchEvent(ev))
            return true;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // The list is cleared after unregistering, so no receiver is unregistered twice.
        for (BroadcastReceiver r : receivers)
            unregisterReceiver(r);
        receivers.clear();
        AM.getActivityManager().removeActivity(this);
        super.onDestroy();
    }

    @Click(R.id.finish_back)
    public void back(View v) {
        finish();
    }

    @AfterViews
    public void init() {
    }

    public RequestParams getAjaxParams() {
        RequestParams params = new RequestParams();
        // Without a logged-in user, the params carry no token.
        if (ac.getLoginUser() != null)
            params.put("token", ac.getLoginUser().getToken());
        return params;
    }

    public RequestParams getAjaxParams(String key, String value) {
        RequestParams params = getAjaxParams();
        params.put(key, value);
        return params;
    }

    public void showCustomToast(String text) {
        Util.toast(this, text);
    }

    public void closeInput() {
        Utils.closeSoftKeyboard(this);
    }

    /**
     * Each matching broadcast reaches h as a message whose obj is the Intent. Unregistered in onDestroy.
     */
    public void receiveBroadcast(String[] actions, final Handler h) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions)
            filter.addAction(action);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // what is 0 and obj is the Intent; h's looper decides which thread handles the
                // message.
                Message.obtain(h, 0, intent).sendToTarget();
            }
        };
        registerReceiver(receiver, filter);
        receivers.add(receiver);
    }

    public void uploadLogo(Activity a) {
        // Album limited to one photo, with request code 101, so the result arrives in the caller's
        // onActivityResult.
        EasyPhotos.createAlbum(a, false).setCount(1).start(101);
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    /**
     * Called by the edge swipe; a subclass can override it to change what the swipe does.
     */
    public void scrollToFinishActivity() {
        finish();
    }

    @Receiver(actions = PushService.JOINTEAM)
    public void receiverJionTeam(Intent intent) {
        // The push carries its text in the msg extra.
        showCustomToast(intent.getStringExtra("msg"));
    }
}
