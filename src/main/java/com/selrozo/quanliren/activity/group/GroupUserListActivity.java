/*
 * Loads the members of a team or group into a grid and handles taps in one of three modes. type
 * selects the endpoint and the JSON key for the member list. alt drops the logged-in user from the
 * list and returns the tapped member as a User. canSee opens the member's detail page. Otherwise,
 * in group mode, the tapped TeamUser goes back under "bean" with the group id, which is what
 * GroupLeaderActivity reads.
 */
package com.selrozo.quanliren.activity.group;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.loopj.android.http.RequestParams;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.base.BaseActivity;
import com.selrozo.quanliren.activity.user.UserDetailActivity_;
import com.selrozo.quanliren.adapter.TeamUserAdapter;
import com.selrozo.quanliren.bean.GroupBean;
import com.selrozo.quanliren.bean.TeamUser;
import com.selrozo.quanliren.bean.User;
import com.selrozo.quanliren.http.MyJsonHttpResponseHandler;
import com.selrozo.quanliren.util.URL;
import com.selrozo.quanliren.util.Util;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_team_user_list)
public class GroupUserListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	@ViewById
	GridView gridview;
	TeamUserAdapter adapter;
	@Extra
	boolean alt = false;
	@Extra
	boolean canSee = false;
	@Extra
	PostType type = PostType.group;
	@Extra
	String groupId, teamId;
	@Extra
	GroupBean bean;
	/**
	 * httpost resets both before each request, and its success handler reads listKey.
	 */
	String postUrl = URL.GROUPUSERLIST, listKey = "userList";

	@Override
	public void init() {
		super.init();
		if (type == PostType.team) {
			title.setText("团队成员");
		} else {
			title.setText("小组成员");
		}
		gridview.setAdapter(adapter = new TeamUserAdapter(mContext));
		gridview.setOnItemClickListener(this);
		httpost();
	}

	private void httpost() {
		RequestParams params = getAjaxParams();
		params.put("token", ac.getLoginUser().getToken());
		if (type == PostType.team) {
			params.put("id", teamId);
			postUrl = URL.TEAMUSERLIST;
			listKey = "list";
		} else {
			// A passed GroupBean takes precedence over the separate teamId and groupId extras.
			if (bean != null) {
				params.put("teamId", bean.getTeamId());
				params.put("groupId", bean.getId());
			}else {
				params.put("teamId", teamId);
				params.put("groupId", groupId);
			}
			postUrl = URL.GROUPUSERLIST;
			listKey = "userList";
		}
		ac.finalHttp.post(postUrl, params, new MyJsonHttpResponseHandler() {
			@Override
			public void onSuccessRetCode(JSONObject jo) throws Throwable {
				ArrayList<TeamUser> users = Util.jsonToList(jo
						.optJSONObject("responses").optString(listKey),
						TeamUser.class);
				// Keeps the last member whose userId matches the login id. If none matches, u
				// stays null and ArrayList.remove(null) leaves the list unchanged.
				if (alt) {
					TeamUser u = null;
					for (TeamUser user : users) {
						if (user.getUserId().equals(ac.getLoginUser().getId())) {
							u = user;
						}
					}
					users.remove(u);
				}
				adapter.setList(users);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailRetCode(JSONObject jo) {
				super.onFailRetCode(jo);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Precedence: alt, then canSee, then the group-mode result.
		if (alt) {
			Intent data = new Intent();
			TeamUser item = adapter.getItem(position);
			// The returned User holds only the userId, image and showName of the tapped member.
			data.putExtra("user", new User(item.getUserId(), item.getImg(),
					item.getShowName()));
			setResult(RESULT_OK, data);
			finish();
		} else if (canSee) {
			UserDetailActivity_.intent(mContext)
					.otherId(adapter.getItem(position).getUserId()).start();
		} else {
			// In team mode with neither alt nor canSee set, a tap does nothing.
			if (type == PostType.group) {
				Intent data = new Intent();
				data.putExtra("bean", adapter.getItem(position));
				if(bean!=null){
					data.putExtra("groupId", bean.getId());
				}else {
					data.putExtra("groupId", groupId);
				}
				setResult(RESULT_OK, data);
				finish();
			}

		}
	}

	public enum PostType {
		team, group
	}
}
