/*
 * Edits a display name: the form is prefilled from the showName extra, commit posts it with the id
 * extra, and on success the new name is returned to the caller under "showName" before the
 * activity closes.
 */
package com.selrozo.quanliren.activity.group;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.base.BaseActivity;
import com.selrozo.quanliren.http.MyJsonHttpResponseHandler;
import com.selrozo.quanliren.util.URL;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_modify_ugname)
public class ModifyUGNameActivity extends BaseActivity {

	@ViewById
	EditText nickname;
	@Extra
	String id, showName;

	@Override
	public void init() {
		super.init();
		title.setText("修改群昵称");
		// The prefill is skipped for a null or empty showName, so the field keeps its layout
		// default.
		if (!TextUtils.isEmpty(showName))
			nickname.setText(showName);
	}

	@Click
	void commit(View v) {
		// Empty input shows a toast and sends no request.
		if (TextUtils.isEmpty(nickname.getText().toString())) {
			showCustomToast("请输入昵称");
		} else {
			RequestParams params = getAjaxParams();
			params.put("token", ac.getLoginUser().getToken());
			params.put("id", id);
			params.put("showName", nickname.getText().toString());
			ac.finalHttp.post(URL.TEAMEDITMNAME, params,
					new MyJsonHttpResponseHandler() {
						@Override
						public void onSuccessRetCode(JSONObject jo) throws Throwable {

							Intent data = new Intent();
							// Rereads the field when the response arrives, so the caller gets
							// whatever text is in the field at that moment.
							data.putExtra("showName", nickname.getText()
									.toString());
							setResult(RESULT_OK, data);
							closeInput();
							finish();
						}

						@Override
						public void onFailRetCode(JSONObject jo) {
							super.onFailRetCode(jo);
						}
					});
		}
	}
}
