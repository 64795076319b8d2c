/*
 * Completes registration for a phone-login user the server marks as not yet registered. The user
 * picks an avatar (the result arrives with request code 101), enters a nickname and a description,
 * picks a birthday in a date dialog and chooses a sex. commit checks the input and posts it to
 * REG_THIRD with the passed user's token. callBack then stores the login, uploads the avatar if
 * one was picked, and reaches startMain. startMain removes the login screen, opens main if it is
 * absent and closes this screen. Back and swipe exits also open main when it is absent.
 */
package com.selrozo.quanliren.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.loopj.android.http.RequestParams;
import com.selrozo.quanliren.activity.MainActivity_;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.base.BaseActivity;
import com.selrozo.quanliren.application.AM;
import com.selrozo.quanliren.bean.LoginUser;
import com.selrozo.quanliren.bean.User;
import com.selrozo.quanliren.dao.DBHelper;
import com.selrozo.quanliren.http.MyJsonHttpResponseHandler;
import com.selrozo.quanliren.util.ImageUtil;
import com.selrozo.quanliren.util.URL;
import com.selrozo.quanliren.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_user_reg)
public class UserRegActivity extends BaseActivity implements OnSureLisener {


    /**
     * User from LoginActivity whose id, mobile and token are reused by commit and by the avatar
     * upload.
     */
    @Extra
    User user;

    @ViewById
    ImageView userlogo;

    @ViewById
    EditText nickname,content;
    String str_nickname;
    @ViewById
    TextView birth;

    @ViewById
    RadioGroup sex;

    String str_birth;
    /**
     * Set only when a photo is picked; callBack uses it to decide whether to upload an avatar.
     */
    File fi;
    String imgPath;

    @Override
    public void init() {
        super.init();
        finish_back.setImageResource(R.drawable.fanhui_icon);
    }


    @Click
    void birth(View view) {
        DatePickDialog dialog = new DatePickDialog(this);
        // Limits the dialog's year range to 50.
        dialog.setYearLimt(50);
        dialog.setTitle("选择时间");
        dialog.setType(DateType.TYPE_YMD);
        dialog.setMessageFormat("yyyy-MM-dd");
        dialog.setOnSureLisener(this);
        dialog.show();
    }

    @Click
    void userlogo(View view) {
        uploadLogo(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && requestCode == 101) {
            // Only the first picked photo is used; the two extras read next are not kept.
            ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            data.getStringArrayListExtra("keyOfEasyPhotosResultPaths"); //原图的path
            data.getBooleanExtra("keyOfEasyPhotosResultSelectedOriginal", false);//是否选中原图

            imgPath = resultPhotos.get(0).path;
            fi = new File(imgPath);
            if (fi != null && fi.exists()) {
                // Source and destination are the same path, so the picked file itself is downsized
                // before it is shown and later uploaded.
                ImageUtil.downsize(imgPath, imgPath, this);
            }
            Util.loadImageView(mContext, imgPath, userlogo);
        }
    }

    /**
     * Stays -1, and is sent as -1, when neither radio button is checked.
     */
    int sexIndex = -1;

    @Click
    void commit(View view) {
        int sexButtonId = sex.getCheckedRadioButtonId();
        switch (sexButtonId) {
            case R.id.boy:
                // boy maps to 1 and girl to 0, matching UserDetailActivity, which shows "0" as
                // female.
                sexIndex = 1;
                break;
            case R.id.girl:
                sexIndex = 0;
                break;
        }
        str_nickname = nickname.getText().toString();
        str_birth = birth.getText().toString();
        // Checks run in the order empty nickname, special characters, empty birthday; the first
        // failure shows a toast and nothing is posted.
        if(str_nickname.length() == 0){
            showCustomToast("请输入昵称");
        } else if(Util.hasSpecialByte(str_nickname)){
            showCustomToast("昵称中不能包含特殊字符");
        }else {
            if (TextUtils.isEmpty(str_birth)) {
                showCustomToast("请选择生日");
                return;
            }
            RequestParams params = getAjaxParams();
            params.put("token", user.getToken());
            params.put("nickname", str_nickname);
            params.put("birthday", str_birth);
            params.put("sex", sexIndex);
            params.put("content", content.getText().toString());
            // The stored login is built from the passed user's id, mobile and token, not from the
            // registration response.
            User lou = new User();
            lou.setId(user.getId());
            lou.setMobile(user.getMobile());
            lou.setToken(user.getToken());
            ac.finalHttp.post(URL.REG_THIRD, params, new callBack(lou));
        }

    }


    /**
     * Keeps the user to store once the registration request succeeds.
     */
    class callBack extends MyJsonHttpResponseHandler {


        User u;


        public callBack(User u) {
            super(UserRegActivity.this.mContext, Util.progress_arr[3]);
            this.u = u;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccessRetCode(JSONObject jo) throws Throwable {
            final LoginUser lu = new LoginUser(u.getId(), u.getMobile(), "", u.getToken());
            DBHelper.loginUserDao.clearTable();
            DBHelper.loginUserDao.create(lu);
            // With a picked avatar, startMain runs after the upload finishes; otherwise it runs at
            // once.
            if (fi != null)
                uploadUserLogo(fi);
            else
                startMain();
        }

        @Override
        public void onFailRetCode(JSONObject jo) {
            super.onFailRetCode(jo);
        }

        @Override
        public void onFailure() {
            super.onFailure();
        }
    }

    @Override
    public void onSure(Date date) {
        String format = "yyyy-MM-dd";
        if (!TextUtils.isEmpty(format)) {
            String messge = "";
            try {
                // The date is rendered as yyyy-MM-dd; if formatting throws, the birth text is set
                // empty and commit then asks for a birthday.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
                messge = simpleDateFormat.format(date);
            } catch (Exception e) {

                e.printStackTrace();
            }

            birth.setText(messge);
        }
    }

    /**
     * onFinish calls startMain whatever the upload outcome, and so does a file that can't be
     * attached, so a failed avatar upload still ends on main.
     */
    public void uploadUserLogo(File file) {
        try {
            RequestParams ap = getAjaxParams();
            ap.put("token", user.getToken());
            // Sends the file with uploadType 1 under the passed user's token.
            ap.put("uploadType", 1);
            ap.put("file", file);

            ac.finalHttp.post(URL.UPLOADPHOTO, ap, new MyJsonHttpResponseHandler(mContext, getString(R.string.upload_avater)) {

                @Override
                public void onSuccessRetCode(JSONObject jo) throws Throwable {
                }

                @Override
                public void onFailRetCode(JSONObject jo) {
                    super.onFailRetCode(jo);
                    // Server-reported failures also go through the handler's generic failure path.
                    onFailure();
                }


                @Override
                public void onFinish() {
                    super.onFinish();
                    startMain();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            Util.toast(mContext, "头像上传失败");
            startMain();
        }
    }


    /**
     * The dialog's numeric callback is not used here.
     */
    @Override
    public void onSure(int num) {

    }

    private void startMain() {
        ac.startServices();
        // Removing the login screen keeps it out of the back stack behind main.
        AM.getActivityManager().popActivity(LoginActivity_.class.getName());
        if (!AM.getActivityManager().contains(MainActivity_.class.getName()))
            MainActivity_.intent(mContext).start();
        finish();
    }

    @Override
    public void back(View view) {
        super.back(view);
        if (!AM.getActivityManager().contains(MainActivity_.class.getName()))
            MainActivity_.intent(mContext).start();
    }


    @Override
    public void scrollToFinishActivity() {
        super.scrollToFinishActivity();
        if (!AM.getActivityManager().contains(MainActivity_.class.getName()))
            MainActivity_.intent(mContext).start();
    }


}
