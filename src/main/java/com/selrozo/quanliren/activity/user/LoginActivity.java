/*
 * Logs a user in either with a phone number and SMS code or through WeChat authorization, and then
 * opens the main screen or the registration screen. getVerCode asks the server to send a code and,
 * on success, runs a 180-second countdown on its own button through handler and runable. login
 * posts the number and code. wxlogin sends an authorization request whose result comes back as a
 * SUCCESS broadcast, handled by broadhandler. Each successful path replaces the single stored
 * LoginUser row, starts the app services and finishes this screen. init must run before wxlogin
 * because it creates api and registers the broadcast.
 */
package com.selrozo.quanliren.activity.user;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.loopj.android.http.RequestParams;
import com.selrozo.quanliren.activity.MainActivity_;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.base.BaseActivity;
import com.selrozo.quanliren.application.AM;
import com.selrozo.quanliren.bean.LoginUser;
import com.selrozo.quanliren.bean.User;
import com.selrozo.quanliren.dao.DBHelper;
import com.selrozo.quanliren.http.MyJsonHttpResponseHandler;
import com.selrozo.quanliren.util.URL;
import com.selrozo.quanliren.util.Util;
import com.selrozo.quanliren.util.Utils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    /**
     * The same button shows the countdown text and is disabled while the countdown runs.
     */
    @ViewById
    AutofitTextView getVerCode;

    @ViewById
    EditText phoneNum, verCode;

    @ViewById
    TextView tv_seek;


    private IWXAPI api;

    private ImmersionBar mImmersionBar;

    /**
     * Broadcast action that carries the WeChat authorization code in its "code" extra; init
     * registers broadhandler for it.
     */
    public static final String SUCCESS = "com.selrozo.quanliren.activity.user.LoginActivity.SUCCESS";

    Handler broadhandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {

            // msg.obj is expected to hold the received broadcast Intent; only the SUCCESS action
            // starts a login.
            Intent i = (Intent) msg.obj;
            if (i.getAction().equals(LoginActivity.SUCCESS)) {

                String code = i.getStringExtra("code");
                RequestParams ap = getAjaxParams();
                // loginType 2 marks this WeChat login, against 1 in the phone login.
                ap.put("loginType", 2);
                ap.put("code", code);
                ap.put("dUnique", ac.cs.getDeviceId());
                ac.finalHttp.post(URL.USERLOGIN, ap, new MyJsonHttpResponseHandler(mContext) {

                    @Override
                    public void onSuccessRetCode(JSONObject jo) throws Throwable {
                        User u = new Gson().fromJson(jo.getString("responses"), User.class);
                        LoginUser lu = new LoginUser(u.getId(), "", "", u.getToken());
                        // Clearing the table before create keeps exactly one stored login row; the
                        // phone is left empty because this path has none.
                        DBHelper.loginUserDao.clearTable();
                        DBHelper.loginUserDao.create(lu);
                        ac.startServices();
                        // A second main screen is not started if AM already tracks one.
                        if (!AM.getActivityManager().contains(MainActivity_.class.getName()))
                            MainActivity_.intent(mContext).start();
                        finish();
                    }
                });
            }
        }

    };

    @Override
    public void init() {
        super.init();
        setSwipeBackEnable(false);
        //修改状态栏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mImmersionBar = ImmersionBar.with(this);
            mImmersionBar.init();
            if (ImmersionBar.isSupportStatusBarDarkFont()) {
                mImmersionBar.statusBarColor(R.color.white)
                        .statusBarDarkFont(true)
                        .keyboardEnable(true)
                        .init();
            }
        }

        // wxlogin relies on api being created and registered here.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        receiveBroadcast(new String[]{SUCCESS}, broadhandler);
        tv_seek.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_seek.getPaint().setAntiAlias(true);// 抗锯齿
    }

    /**
     * Fields shared by login and getVerCode; login's success callback reads phone_num later to
     * store it in the LoginUser.
     */
    String phone_num = "", ver_code = "";

    @Click(R.id.btn)
    // 点击登录按钮
    public void login(View v) {
        phone_num = phoneNum.getText().toString();
        ver_code = verCode.getText().toString();
        // Only the phone number is checked locally, so an empty code is still posted and left to
        // the server.
        if (Util.isMobileNO(phone_num)) {
            RequestParams ap = getAjaxParams();
            ap.put("mobile", phone_num);
            ap.put("authcode", ver_code);
            ap.put("loginType", 1);
            ap.put("dUnique", ac.cs.getDeviceId());
            ac.finalHttp.post(URL.VALIAUTHCODE, ap,
                    new MyJsonHttpResponseHandler(this, Util.progress_arr[2]) {

                        @Override
                        public void onStart() {
                            super.onStart();
                            Utils.closeSoftKeyboard(mContext);
                        }

                        @Override
                        public void onSuccessRetCode(JSONObject jo) throws Throwable {
                            User u = new Gson().fromJson(jo.getString("responses"), User.class);
                            final LoginUser lu = new LoginUser(u.getId(), phone_num, "", u.getToken());
                            DBHelper.loginUserDao.clearTable();
                            DBHelper.loginUserDao.create(lu);
                            ac.startServices();
                            // isReg "1" means the account is complete and goes to main; any other
                            // value, null included, opens UserRegActivity with the parsed user so
                            // the profile can be filled in.
                            if ("1".equals(u.getIsReg())) {
                                if (!AM.getActivityManager().contains(MainActivity_.class.getName()))
                                    MainActivity_.intent(mContext).start();
                            } else {
                                UserRegActivity_.intent(mContext).user(u).start();
                            }
                            finish();
                        }
                    });
        } else {
            this.showCustomToast("请输入正确的手机号");
        }
    }


    /**
     * Bound to the looper of the thread that builds the activity, so runable updates the button on
     * that thread.
     */
    Handler handler = new Handler(Looper.myLooper());
    /**
     * Each run takes one second off and posts itself again after 1000 ms. Starting at 180, the
     * text goes 179, 178 and so on; on the 180th run allSec reaches 0, and the text is reset and
     * the button enabled again.
     */
    Runnable runable = new Runnable() {

        @Override
        public void run() {
            allSec--;
            getVerCode.setText("重新获取" + allSec);
            if (allSec > 0) {
                handler.postDelayed(runable, 1000);
            } else {
                getVerCode.setText("获取验证码");
                getVerCode.setEnabled(true);
            }

        }
    };
    int allSec = 180;

    @Override
    protected void onDestroy() {
        // Removing the pending runnable stops the countdown from touching views after the screen
        // is destroyed.
        handler.removeCallbacks(runable);
        super.onDestroy();
    }

    @Click
    void getVerCode(View view) {
        phone_num = phoneNum.getText().toString();
        if (Util.isMobileNO(phone_num)) {
            RequestParams ap = getAjaxParams();
            ap.put("mobile", phone_num);
            ap.put("dUnique", ac.cs.getDeviceId());
            ac.finalHttp.post(URL.REG_FIRST, ap,
                    new MyJsonHttpResponseHandler(mContext, Util.progress_arr[1]) {

                        @Override
                        public void onSuccessRetCode(JSONObject jo) throws Throwable {
                            // Resetting to 180 makes each successful request start a full
                            // countdown.
                            allSec = 180;
                            getVerCode.setText("重新获取" + allSec);
                            handler.postDelayed(runable, 1000);
                            // Disabling the button blocks a new code request until the countdown
                            // ends.
                            getVerCode.setEnabled(false);
                            verCode.requestFocus();
                        }

                        @Override
                        public void onFailRetCode(JSONObject jo) {
                            super.onFailRetCode(jo);
                        }
                    });
        } else {
            showCustomToast("请输入正确的手机号码！");
        }
    }

    @Click
    void wxlogin(View view) {
        final SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo requests the user-info scope; state is a fixed string sent with the
        // request.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    @Click
    void tv_seek(View view) {
        // Opens the terms page bundled in the app assets.
        HtmlActivity_.intent(mContext).url("file:///android_asset/services.html").start();
    }
}
