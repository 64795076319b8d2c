package com.selrozo.quanliren.activity;

import com.selrozo.quanliren.activity.base.BaseActivity;
import com.selrozo.quanliren.activity.user.LoginActivity_;

import org.androidannotations.annotations.EActivity;

/**
 * Launcher: opens the main screen for a stored login (with its push connection), else the login screen.
 */
@EActivity(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity {

    @Override
    public void init() {
        super.init();
        if (ac.getLoginUser() == null)
            LoginActivity_.intent(this).start();
        else {
            ac.startServices();
            MainActivity_.intent(this).start();
        }
        finish();
    }
}
