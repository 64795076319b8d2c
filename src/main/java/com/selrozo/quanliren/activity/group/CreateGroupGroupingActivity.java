/*
 * Lets the user pick a number of subgroups from 2 to 20 in a number-picker dialog, then posts that
 * number with the login token and the group id from the launching intent to URL.CREATEGROUP. The
 * picker writes its choice into et_groupCount through onSure(int), and commit later reads the same
 * text. On success the count goes back to the caller as an int extra and the screen closes.
 */
package com.selrozo.quanliren.activity.group;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.codbking.widget.NumPickDialog;
import com.codbking.widget.OnSureLisener;
import com.loopj.android.http.RequestParams;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.base.BaseActivity;
import com.selrozo.quanliren.http.MyJsonHttpResponseHandler;
import com.selrozo.quanliren.util.URL;

import java.util.Date;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_create_group_grouping)
public class CreateGroupGroupingActivity extends BaseActivity implements OnSureLisener {

    /**
     * Group id passed in by the caller. It is sent unchanged as "id".
     */
    @Extra
    String id;

    @ViewById
    TextView et_groupCount;

    @Override
    public void init() {
        super.init();
        title.setText("创建群内分组");
    }

    @Click(R.id.title_right_button)
    void commit(View v) {

        RequestParams params = getAjaxParams();
        params.put("token", ac.getLoginUser().getToken());
        params.put("id", id);
        // The count is sent as the view's current text, so it is whatever onSure last wrote there.
        params.put("groupCount", et_groupCount.getText().toString());

        ac.finalHttp.post(URL.CREATEGROUP, params, new MyJsonHttpResponseHandler(mContext) {

            @Override
            public void onSuccessRetCode(JSONObject jo) throws Throwable {

                showCustomToast("成功创建小组");

                Intent data = new Intent();
                // The same text is parsed back to an int for the caller. GroupDetailActivity reads
                // it under request 54 with getIntExtra("groupCount", 0).
                data.putExtra("groupCount", Integer.parseInt(et_groupCount.getText().toString()));
                setResult(RESULT_OK, data);
                finish();

            }

        });

    }

    @Click
    void et_groupCount(View view){
        NumPickDialog numPickDialog=new NumPickDialog(this);
        // The picker offers only 2 through 20, so a chosen count always lies in that range.
        numPickDialog.setStartNum(2);
        numPickDialog.setEndNum(20);
        numPickDialog.setTitle("分组选择");
        numPickDialog.setOnSureLisener(this);
        numPickDialog.show();
    }

    /**
     * Date variant of the OnSureLisener callback; it has no body here.
     */
    @Override
    public void onSure(Date date) {

    }

    @Override
    public void onSure(int num) {
        // Concatenating with an empty string turns the int into text, e.g. 5 becomes "5".
        et_groupCount.setText(""+num);
    }
}
