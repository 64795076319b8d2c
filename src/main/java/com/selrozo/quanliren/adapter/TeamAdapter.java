/*
 * Turns TeamBean items into list rows built from the main_group_item layout, with each row's
 * widgets held by the inner ViewHolder. The showAdd flag is fixed when the adapter is built and
 * picks the row style for the whole list: either a join icon that reflects the team's join state,
 * or a time label.
 */
package com.selrozo.quanliren.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.adapter.base.BaseAdapter;
import com.selrozo.quanliren.adapter.base.BaseHolder;
import com.selrozo.quanliren.bean.TeamBean;
import com.selrozo.quanliren.util.Util;

public class TeamAdapter extends BaseAdapter<TeamBean> {

	public TeamAdapter(Context context) {
		super(context);
	}

	/**
	 * Use this constructor with true to show the join icon instead of the time label.
	 */
	public TeamAdapter(Context context,boolean showAdd) {
		super(context);
		this.showAdd = showAdd ;
	}

	/**
	 * Stays false with the one-argument constructor, so rows then show the time label.
	 */
	boolean showAdd = false ;

	@Override
	public BaseHolder getHolder(View convertView) {
		return new ViewHolder(convertView);
	}

	/**
	 * Returns a layout resource id, not an inflated view.
	 */
	@Override
	public int getConvertView(int position) {
		return R.layout.main_group_item;
	}

	/**
	 * Non-static so bind can read the adapter's showAdd and context.
	 */
	class ViewHolder extends BaseHolder<TeamBean> {

		@Bind(R.id.logo)
		ImageView logo;
		@Bind(R.id.group_name)
		TextView group_name;
		@Bind(R.id.least_time)
		TextView least_time;
		@Bind(R.id.group_msg)
		TextView group_msg;
		@Bind(R.id.addteam)
		ImageView addteam;

		public ViewHolder(View view) {
			super(view);
		}

		@Override
		public void bind(final TeamBean data, int pos) {

			if(showAdd){
				least_time.setVisibility(View.GONE);
				addteam.setVisibility(View.VISIBLE);
				// An isJoin value of 0 shows the add icon; any other value shows the joined icon.
				if(data.getIsJoin()==0){
					addteam.setImageResource(R.drawable.tianjia_icon);
				}else {
					addteam.setImageResource(R.drawable.tianjiawan_icon);
				}
			}else {

				least_time.setVisibility(View.VISIBLE);
				addteam.setVisibility(View.GONE);
			}
			group_name.setText(data.getTitle());
			// Every row shows this same fixed date text, whatever the data holds.
			least_time.setText("6月16日");
			group_msg.setText(data.getContent());
			Util.loadImageView(TeamAdapter.this.context, data.getPic(), logo);
		}

	}
}
