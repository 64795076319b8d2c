/*
 * Shows GroupBean entries as group rows. Each row's look and its click actions depend on whether
 * the group has a manager and on the isManager flag fixed at construction. Clicks go to a
 * SelectGroupLeaderListener: add_icon calls selectGLeader or joinGroup, clear_icon calls
 * deleteGroup, and a long press on the manager area calls deleteGroupManager.
 */
package com.selrozo.quanliren.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.adapter.base.BaseAdapter;
import com.selrozo.quanliren.adapter.base.BaseHolder;
import com.selrozo.quanliren.bean.GroupBean;

public class GroupListAdapter extends BaseAdapter<GroupBean> {

	/**
	 * Stays null with the one-argument constructor, and then every click in a row does nothing.
	 */
	SelectGroupLeaderListener listener;
	/**
	 * Chooses between the manager's view of a row and the member's view for the adapter's whole
	 * life.
	 */
	boolean isManager = false;

	public GroupListAdapter(Context context) {
		super(context);
	}

	public GroupListAdapter(Context context, SelectGroupLeaderListener listener, boolean isManager) {
		super(context);
		this.listener = listener;
		this.isManager = isManager;
	}

	@Override
	public BaseHolder getHolder(View itemView) {
		return new ViewHolder(itemView);
	}

	@Override
	public int getConvertView(int viewType) {
		return R.layout.group_list_item;
	}

	class ViewHolder extends BaseHolder<GroupBean> {
		@Bind(R.id.group_title)
		TextView group_title;
		@Bind(R.id.group_leader)
		TextView group_leader;
		@Bind(R.id.add_icon)
		ImageView add_icon;
		@Bind(R.id.clear_icon)
		ImageView clear_icon;
		@Bind(R.id.rl_managername)
		View rl_managername;

		public ViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bind(final GroupBean bean, final int position) {
			group_title.setText(bean.getTitle());
			// For example, a group with a manager seen with isManager false hides the leader name
			// and shows add_icon, which is the same result as a group with no manager.
			if (TextUtils.isEmpty(bean.getManager())) {
				group_leader.setVisibility(View.GONE);
				add_icon.setVisibility(View.VISIBLE);
			} else {
				group_leader.setVisibility(View.VISIBLE);
				group_leader.setText(bean.getManagerName());
				if (isManager) {
					group_leader.setVisibility(View.VISIBLE);
					group_leader.setText(bean.getManagerName());
					add_icon.setVisibility(View.GONE);
				} else {
					group_leader.setVisibility(View.GONE);
					add_icon.setVisibility(View.VISIBLE);
				}
			}
			// Only in manager mode can a group be removed from its row.
			if (isManager)
				clear_icon.setVisibility(View.VISIBLE);
			else
				clear_icon.setVisibility(View.GONE);

			// The listener is set again on each bind, so it always captures the current bean and
			// position of a reused holder.
			add_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// In manager mode the add icon picks a leader; otherwise it joins the group.
					if (isManager && listener != null)
						listener.selectGLeader(position, bean); //选择管理员
					else if (listener != null)
						listener.joinGroup(bean);
				}
			});
			clear_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isManager && listener != null)
						listener.deleteGroup(bean, position);
				}
			});
			rl_managername.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (listener != null)
						listener.deleteGroupManager(bean, position);
					// Returning false leaves the long press unconsumed, so other long-press
					// handling on the view may still run.
					return false;
				}
			});
		}
	}

	public interface SelectGroupLeaderListener {
		public void joinGroup(GroupBean bean);

		public void selectGLeader(int position, GroupBean bean);

		public void deleteGroup(GroupBean bean, int position);

		public void deleteGroupManager(GroupBean bean, int position);
	}
}
