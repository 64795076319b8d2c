/*
 * Shows another user's profile, read only. init posts the logged-in user's token and otherId to
 * USER_DETAIL and, on success, stores the parsed User and fills the views. Tapping the avatar
 * opens a one-image browser, which works only once that response has arrived.
 */
package com.selrozo.quanliren.activity.user;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.base.BaseActivity;
import com.selrozo.quanliren.activity.image.ImageBrowserActivity_;
import com.selrozo.quanliren.bean.ImageBean;
import com.selrozo.quanliren.bean.User;
import com.selrozo.quanliren.custom.CircleImageView;
import com.selrozo.quanliren.http.MyJsonHttpResponseHandler;
import com.selrozo.quanliren.util.URL;
import com.selrozo.quanliren.util.Util;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_userother_detail)
public class UserDetailActivity extends BaseActivity {

    @ViewById
    CircleImageView logo;
    @ViewById
    TextView username, sex, content, nickname, birth;

    /**
     * Id of the user to show, passed in by the caller.
     */
    @Extra
    String otherId;
    User user;

    @Override
    public void init() {
        super.init();
        RequestParams params = getAjaxParams();
        params.put("token", ac.getLoginUser().getToken());
        params.put("id", otherId);
        ac.finalHttp.post(URL.USER_DETAIL, params, new MyJsonHttpResponseHandler() {

            @Override
            public void onSuccessRetCode(JSONObject jo) throws Throwable {
                user = new Gson().fromJson(jo.getString("responses"), User.class);
                // A user whose id is the empty string is not shown; the views then keep their
                // layout defaults.
                if (user != null && !"".equals(user.getId()))
                    initView();
            }

        });
    }

    private void initView() {
        Util.loadImageView(mContext, user.getImg(), logo);
        nickname.setText(user.getNickname());
        username.setText(user.getNickname());
        // Sex "0" shows female; any other value, null included, shows male.
        if ("0".equals(user.getSex()))
            sex.setText("女");
        else {
            sex.setText("男");
        }
        content.setText(user.getContent());
        birth.setText(user.getBirthday());
    }

    @Click
    void logo(View view) {
        // Before the detail response user is null, so the tap does nothing.
        if (user != null) {
            ArrayList<ImageBean> beans = new ArrayList<>();
            ImageBean ib = new ImageBean();
            ib.imgpath = user.getImg();
            beans.add(ib);
            // The list holds only the avatar, so position 0 and isUserLogo open it directly.
            ImageBrowserActivity_.intent(mContext).mPosition(0).mProfile(beans).isUserLogo(true).start();
        }

    }
}
