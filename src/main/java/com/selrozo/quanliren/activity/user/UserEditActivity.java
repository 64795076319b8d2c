/*
 * Screen for editing a user: it receives a User extra and binds a nickname view, and init does
 * only the base-class setup.
 */
package com.selrozo.quanliren.activity.user;

import android.widget.TextView;

import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.base.BaseActivity;
import com.selrozo.quanliren.bean.User;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_user_edit)
public class UserEditActivity extends BaseActivity {

    /**
     * User passed in by the caller through the intent extra.
     */
    @Extra
    User user;
    @ViewById
    TextView nickname;


    @Override
    public void init() {
        super.init();
    }

}
