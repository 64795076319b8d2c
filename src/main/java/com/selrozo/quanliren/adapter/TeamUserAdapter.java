/*
 * Fills member grid cells with an avatar and a name. BaseAdapter inflates item_member_pic for
 * every position and creates one ViewHolder per row. Bind then fills the annotated views that the
 * ButterKnife binding in BaseHolder has set.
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
import com.selrozo.quanliren.bean.TeamUser;
import com.selrozo.quanliren.util.Util;

/**
 * One member per cell: avatar and show name, or nickname when the show name is empty.
 */
public class TeamUserAdapter extends BaseAdapter<TeamUser> {

	public TeamUserAdapter(Context context) {
		super(context);
	}

	@Override
	public BaseHolder getHolder(View itemView) {
		return new ViewHolder(itemView);
	}

	@Override
	public int getConvertView(int position) {
		// Every position uses the same cell, so any recycled row can take any member.
		return R.layout.item_member_pic;
	}

	class ViewHolder extends BaseHolder<TeamUser> {
		@Bind(R.id.member_pic)
		ImageView member_pic;
		@Bind(R.id.member_name)
		TextView member_name;

		public ViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bind(TeamUser bean, int position) {
			Util.loadImageView(context, bean.getImg(), member_pic);
			// The show name wins; an empty or null show name falls back to the nickname.
			member_name.setText(TextUtils.isEmpty(bean.getShowName()) ? bean.getNickname() : bean.getShowName());
		}
	}
}
