/*
 * Shows a team's groups in a grid and, depending on isManager, lets a manager assign or remove
 * group leaders and add or delete groups, or lets another user join a group. init sets the header,
 * attaches the adapter with this activity as its listener, and loads the list with getGroups. The
 * adapter then calls back selectGLeader, deleteGroupManager, deleteGroup or joinGroup. Leader
 * assignment spans two steps: selectGLeader saves the tapped position in pos and opens the member
 * picker for request code 51; editgroupmanager then stores the picked member in the shared field
 * user and posts. editgroupmanagerPost treats a null user as removal, so deleteGroupManager nulls
 * user before posting.
 */
package com.selrozo.quanliren.activity.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.base.BaseActivity;
import com.selrozo.quanliren.adapter.GroupListAdapter;
import com.selrozo.quanliren.bean.GroupBean;
import com.selrozo.quanliren.bean.TeamUser;
import com.selrozo.quanliren.http.MyJsonHttpResponseHandler;
import com.selrozo.quanliren.util.URL;
import com.selrozo.quanliren.util.Util;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_group_leader)
public class GroupLeaderActivity extends BaseActivity implements GroupListAdapter.SelectGroupLeaderListener {
	@ViewById
	GridView gridview;
	GroupListAdapter adapter;
	@Extra
	String id;
	@Extra
	boolean isManager = true;
	@ViewById
	ImageView right_icon;
	/**
	 * Latest group list parsed from the server; the same list is handed to the adapter.
	 */
	ArrayList<GroupBean> list;
	/**
	 * Member picked as the new leader; null makes editgroupmanagerPost send no userId and clear
	 * the leader locally on success.
	 */
	TeamUser user;
	/**
	 * Grid position of the group being edited, kept here because the activity result carries no
	 * position.
	 */
	int pos;

	@Override
	public void init() {
		super.init();
		// isManager defaults to true when the caller passes no extra.
		if (isManager) {
			right_icon.setVisibility(View.VISIBLE);
			right_icon.setImageResource(R.drawable.addgroup);
			title.setText("指派组长");
		} else {
			right_icon.setVisibility(View.GONE);
			title.setText("加入小组");
		}
		// Passing this as the listener routes grid actions back to the callbacks below.
		gridview.setAdapter(adapter = new GroupListAdapter(mContext, this,
				isManager));
		getGroups();
	}

	public void getGroups() {
		RequestParams params = getAjaxParams();
		params.put("token", ac.getLoginUser().getToken());
		params.put("id", id);
		ac.finalHttp.post(URL.GROUPLIST, params,
				new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccessRetCode(JSONObject jo) throws Throwable {
						// Expects {"responses":{"groupList":...}}, with the list parsed from the
						// string value of groupList.
						list = Util.jsonToList(jo.optJSONObject("responses")
								.optString("groupList"), GroupBean.class);
						adapter.setList(list);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailRetCode(JSONObject jo) {
						super.onFailRetCode(jo);
					}
				});
	}

	@Override
	public void selectGLeader(int position, GroupBean bean) {
		pos = position;
		// Request code 51 must match the @OnActivityResult(51) handler below.
		GroupUserListActivity_.intent(mContext).bean(bean).startForResult(51);
	}

	@OnActivityResult(51)
	public void editgroupmanager(int result, Intent data) {
		if (result == RESULT_OK) {
			// GroupUserListActivity in group mode returns the TeamUser under "bean" and the group
			// id under "groupId".
			user = (TeamUser) data.getSerializableExtra("bean");
			String groupId = data.getStringExtra("groupId");
			if (user != null) {
				editgroupmanagerPost(groupId, pos);
			}
		}
	}

	/**
	 * position picks the adapter item to update; the request carries a userId only when user is
	 * set.
	 */
	void editgroupmanagerPost(String groupId, final int position) {
		RequestParams params = getAjaxParams();
		params.put("token", ac.getLoginUser().getToken());
		params.put("teamId", id);
		params.put("groupId", groupId);
		if (user != null) {
			params.put("userId", user.getId());
		}
		ac.finalHttp.post(URL.EDITGROUPMANAGER, params,
				new MyJsonHttpResponseHandler(mContext) {
					@Override
					public void onSuccessRetCode(JSONObject jo) throws Throwable {
						// Reads the user field when the response arrives, not when the request was
						// sent.
						if (user == null) {
							Util.toast(mContext, "成功删除组长");
							adapter.getItem(position).setManager("");
							adapter.getItem(position).setManagerName("");
						} else {
							Util.toast(mContext, "成功指派组长");
							adapter.getItem(position).setManager(user.getId());
							// Shows showName if present, otherwise falls back to nickname.
							if (TextUtils.isEmpty(user.getShowName())) {
								adapter.getItem(position).setManagerName(
										user.getNickname());
							} else {
								adapter.getItem(position).setManagerName(
										user.getShowName());
							}
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailRetCode(JSONObject jo) {
						super.onFailRetCode(jo);
					}
				});
	}

	@Override
	public void joinGroup(final GroupBean bean) {
		new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage("确认要加入小组吗？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								RequestParams params = getAjaxParams();
								params.put("token", ac.getLoginUser().getToken());
								params.put("groupId", bean.getId());
								// On success, broadcasts the chat update action with logout=1,
								// returns the joined groupId to the caller, and closes.
								ac.finalHttp.post(URL.JOINGROUP, params,
										new MyJsonHttpResponseHandler() {
											@Override
											public void onSuccessRetCode(
													JSONObject jo)
													throws Throwable {
												Util.toast(mContext, "成功加入小组");
												Intent intent = new Intent(
														"com.selrozo.quanliren.ChatActivity.UPDATECHAT");
												intent.putExtra("logout", 1);
												sendBroadcast(intent);
												Intent data = new Intent();
												data.putExtra("groupId",
														bean.getId());
												setResult(RESULT_OK, data);
												finish();
											}

											@Override
											public void onFailRetCode(
													JSONObject jo) {
												super.onFailRetCode(jo);
											}
										});
							}
						}).create().show();

	}

	@Override
	public void deleteGroupManager(final GroupBean bean, final int position) {
		// Cleared before the dialog so the confirmed post takes the removal path; it is cleared
		// even when the group has no leader and no dialog appears.
		user = null;
		if (!TextUtils.isEmpty(bean.getManager())) {
			new AlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage("确认要删除组长吗？")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									editgroupmanagerPost(bean.getId(), position);
								}
							}).setCancelable(false).create().show();
		}
	}

	@Override
	public void deleteGroup(final GroupBean bean, final int position) {
		new AlertDialog.Builder(this).setTitle("温馨提示")
				.setMessage("确认要删除小组吗？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						editGroup(bean, position);
					}
				}).setCancelable(false).create().show();
	}

	/**
	 * A null bean adds a group (no groupId is sent) and reloads the whole list on success. A
	 * non-null bean deletes that group and removes only its row at position.
	 */
	public void editGroup(final GroupBean bean, final int position) {
		RequestParams params = getAjaxParams();
		params.put("token", ac.getLoginUser().getToken());
		params.put("teamId", id);
		if (bean != null) {
			params.put("groupId", bean.getId());
		}
		ac.finalHttp.post(URL.EDTIGROUP, params,
				new MyJsonHttpResponseHandler(mContext) {
					@Override
					public void onSuccessRetCode(JSONObject jo) throws Throwable {
						if (bean != null) {
							adapter.remove(position);
							adapter.notifyDataSetChanged();
						} else {
							getGroups();
						}
					}

					@Override
					public void onFailRetCode(JSONObject jo) {
						super.onFailRetCode(jo);
					}
				});
	}

	@Click
	void right_icon(View v) {
		new AlertDialog.Builder(this).setTitle("温馨提示")
				.setMessage("确认要添加一个小组？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Null bean means create; the position 0 is not used on that path.
						editGroup(null, 0);
					}
				}).setCancelable(false).create().show();
	}
}
