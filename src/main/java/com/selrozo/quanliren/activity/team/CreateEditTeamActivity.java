/*
 * Form that creates a team or edits one, chosen by whether a TeamDetailBean extra was passed.
 * Creating needs a four-character password and a day count; after the server returns the new
 * TeamBean, a picked logo is uploaded if there is one, and then the team's group chat opens.
 * Editing sends only the id, name and signature, and it uploads a new logo as soon as one is
 * picked. The picked file is kept in fi from onActivityResult until the upload, and sendBCast
 * tells GroupDetailActivity listeners to refresh and sets RESULT_OK.
 */
package com.selrozo.quanliren.activity.team;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.codbking.widget.NumPickDialog;
import com.codbking.widget.OnSureLisener;
import com.google.gson.Gson;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.loopj.android.http.RequestParams;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.base.BaseActivity;
import com.selrozo.quanliren.activity.group.GroupDetailActivity;
import com.selrozo.quanliren.activity.user.ChatActivity;
import com.selrozo.quanliren.activity.user.ChatActivity_;
import com.selrozo.quanliren.bean.TeamBean;
import com.selrozo.quanliren.bean.TeamDetailBean;
import com.selrozo.quanliren.bean.User;
import com.selrozo.quanliren.custom.CircleImageView;
import com.selrozo.quanliren.http.MyJsonHttpResponseHandler;
import com.selrozo.quanliren.util.ImageUtil;
import com.selrozo.quanliren.util.URL;
import com.selrozo.quanliren.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_create_team)
public class CreateEditTeamActivity extends BaseActivity implements OnSureLisener {

	@ViewById
	View ll_days, ll_pwd;
	@ViewById
	EditText qunname, qunpwd, qunsign;
	@ViewById
	TextView days, tip;
	@ViewById
	CircleImageView teamLogo;
	@ViewById
	View top, bottom;
	@Extra
	TeamDetailBean teamDetailBean;
	/**
	 * Team returned by the edit endpoint. In create mode the logo upload and the chat screen take
	 * its id and title.
	 */
	TeamBean bean;
	boolean isModify = false;

	@Override
	public void init() {
		super.init();
		// Create mode shows the password and day fields and an add-logo prompt; edit mode hides
		// both fields and prefills the name, signature and logo from the extra.
		if (teamDetailBean == null) {
			title.setText("新建团队");
			tip.setText("添加头像");
			ll_pwd.setVisibility(View.VISIBLE);
			ll_days.setVisibility(View.VISIBLE);
		} else {
			title.setText("编辑团队");
			tip.setText("更换头像");
			ll_pwd.setVisibility(View.GONE);
			ll_days.setVisibility(View.GONE);
			qunname.setText(teamDetailBean.getTitle());
			qunsign.setText(teamDetailBean.getContent());
			if (!TextUtils.isEmpty(teamDetailBean.getPic())) {
				Util.loadImageView(mContext, teamDetailBean.getPic(), teamLogo);
			}

		}

		//////////////////// 设置背景高度//////////////////
		int height = 0;
		// Looks up the platform status bar height by resource name; if the id is not found, the
		// height stays 0.
		int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			height = mContext.getResources().getDimensionPixelSize(resourceId);
		}
		// UNSPECIFIED specs let top report its natural height before layout has run.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		top.measure(w, h);
		int top_heightPixels = top.getMeasuredHeight();
		int heightPixels = getResources().getDisplayMetrics().heightPixels;
		// bottom gets what is left of the screen. Example: a 1920-pixel screen, top 600, dip2px
		// giving 156 for 52, the 1 and a 72-pixel status bar leave 1920-600-156-1-72 = 1091.
		int bottom_heightPixels = heightPixels - top_heightPixels - ImageUtil.dip2px(mContext, 52) - 1 - height;
		bottom.getLayoutParams().height = bottom_heightPixels;
	}

	@Click
	void commit(View v) {
		// Password checks apply only when creating. An empty password that passes the first test,
		// as it does once bean is set, still fails the length test. Only the length is tested, so
		// any four characters pass.
		if (teamDetailBean == null) {
			if (bean == null && TextUtils.isEmpty(qunpwd.getText().toString())) {
				showCustomToast("请设置群密码");
				return;
			}
			if (qunpwd.getText().toString().length() != 4) {
				showCustomToast("群密码必须为4位数字");
				return;
			}
		}

		if (TextUtils.isEmpty(qunname.getText().toString())) {
			showCustomToast("请设置群名称");
			return;
		}

		RequestParams params = getAjaxParams();
		params.put("token", ac.getLoginUser().getToken());
		if (teamDetailBean == null) {
			params.put("password", qunpwd.getText().toString());
			// availableDays is the days label's text, which onSure(int) fills from the number
			// picker.
			params.put("availableDays", days.getText().toString());
		} else {
			params.put("id", teamDetailBean.getId());
		}

		params.put("title", qunname.getText().toString());
		params.put("content", qunsign.getText().toString());
		ac.finalHttp.post(URL.EDITTEAM, params, new MyJsonHttpResponseHandler(mContext) {
			@Override
			public void onSuccessRetCode(JSONObject jo) throws Throwable {
				// The responses field is parsed into bean in both modes.
				bean = new Gson().fromJson(jo.getString("responses"), TeamBean.class);
				if (teamDetailBean != null) {
					sendBCast();
					finish();
				} else {
					if (teamDetailBean == null && bean != null) {
						// With a picked logo, uploadTeamLogo opens the chat and closes the screen;
						// without one, the chat opens here.
						if (fi != null) {
							uploadTeamLogo(fi);
						} else {
							User user = new User(bean.getId(), "", bean.getTitle());
							ChatActivity_.intent(mContext).type(ChatActivity.ChatType.group).friend(user).teamId(bean.getId()).start();
							sendBCast();
							finish();
						}

					}
				}

			}

			@Override
			public void onFailRetCode(JSONObject jo) {
				super.onFailRetCode(jo);
			}
		});
	}

	@Click
	void teamLogo(View v) {
		uploadLogo(this);
	}

	File fi;
	String imgPath;

	/**
	 * Ties the image to the team id: the extra's id when editing, or the id of the bean just
	 * created.
	 */
	private void uploadTeamLogo(File file) {
		try {
			RequestParams ap = getAjaxParams();
			ap.put("token", ac.getLoginUser().getToken());
			if (teamDetailBean != null) {
				ap.put("teamId", teamDetailBean.getId());
			} else {

				ap.put("teamId", bean.getId());

			}
			ap.put("uploadType", 2);
			// RequestParams.put with a File throws FileNotFoundException if the file is missing:
			// the catch below says so and ends as a failed upload does.
			ap.put("file", file);

			ac.finalHttp.post(URL.UPLOADPHOTO, ap, new MyJsonHttpResponseHandler(mContext, getString(R.string.upload_avater)) {
				@Override
				public void onSuccessRetCode(JSONObject jo) throws Throwable {
					if (teamDetailBean == null) {
						User user = new User(bean.getId(), "", bean.getTitle());
						ChatActivity_.intent(mContext).type(ChatActivity.ChatType.group).friend(user).teamId(bean.getId()).start();
						sendBCast();
					}

				}

				@Override
				public void onFinish() {
					super.onFinish();
					if (teamDetailBean == null) {
						finish();
					} else
						sendBCast();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Util.toast(mContext, "头像上传失败");
			// In create mode the team already exists, so the screen just closes; in edit mode the
			// previous logo is shown again from the extra.
			if (teamDetailBean == null)
				finish();
			else
				Util.loadImageView(mContext, teamDetailBean.getPic(), teamLogo);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results with request code 101 are handled as a logo pick.
		if (Activity.RESULT_OK == resultCode && requestCode == 101) {
			ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
			data.getStringArrayListExtra("keyOfEasyPhotosResultPaths");
			data.getBooleanExtra("keyOfEasyPhotosResultSelectedOriginal", false);
			// Only the first selected photo is used.
			imgPath = resultPhotos.get(0).path;
			fi = new File(imgPath);
			// Source and target of downsize are the same path, so the upload reads that same path.
			if (fi != null && fi.exists())
				ImageUtil.downsize(imgPath, imgPath, this);
			Util.loadImageView(mContext, imgPath, teamLogo);
			// Edit mode uploads at once; create mode has no team id yet, so it waits until commit
			// succeeds.
			if (teamDetailBean != null)
				uploadTeamLogo(fi);

		}
	}

	@Click
	void days(View v) {
		NumPickDialog dialog = new NumPickDialog(this);
		// The picker offers 2 through 7 days.
		dialog.setStartNum(2);
		dialog.setEndNum(7);
		dialog.setTitle("有效天数");
		dialog.setOnSureLisener(this);
		dialog.show();

	}

	@Override
	public void onSure(Date date) {

	}

	void sendBCast() {
		sendBroadcast(new Intent(GroupDetailActivity.UPDATE));
		setResult(RESULT_OK);
	}

	@Override
	public void onSure(int num) {
		days.setText(num + "");
	}

}
