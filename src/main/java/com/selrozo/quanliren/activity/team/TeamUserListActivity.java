/*
 * Grid of the team members passed in the userList extra. Tapping one returns that TeamUser to the
 * caller under the "user" extra with RESULT_OK and closes the screen. The list is set once in init
 * and never refreshed.
 */
package com.selrozo.quanliren.activity.team;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.base.BaseActivity;
import com.selrozo.quanliren.adapter.TeamUserAdapter;
import com.selrozo.quanliren.bean.TeamUser;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_team_user_list)
public class TeamUserListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	@ViewById
	GridView gridview;
	@Extra
	ArrayList<TeamUser> userList;

	TeamUserAdapter adapter;

	@Override
	public void init() {
		super.init();
		title.setText("团队成员");
		gridview.setAdapter(adapter = new TeamUserAdapter(mContext));
		adapter.setList(userList);
		adapter.notifyDataSetChanged();
		gridview.setOnItemClickListener(this);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// putExtra with an object needs TeamUser to be Serializable or Parcelable so it can travel
		// in the result intent.
		TeamUser item = adapter.getItem(position);
		Intent intent=new Intent();
		intent.putExtra("user", item);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
