/*
 * Shows DfMessage entries as message rows. getConvertView gives one row layout for every view
 * type, getHolder wraps each row view in a ViewHolder, and the holder's bind fills that row from
 * one DfMessage. The ViewHolder's @Bind fields are filled by its matching ViewBinder.
 */
package com.selrozo.quanliren.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.adapter.base.BaseAdapter;
import com.selrozo.quanliren.adapter.base.BaseHolder;
import com.selrozo.quanliren.bean.DfMessage;
import com.selrozo.quanliren.util.Util;

public class CheckMessageAdapter extends BaseAdapter<DfMessage> {

	public Handler handler = null;

	/**
	 * Set through setShow; the row binding shown here does not read it.
	 */
	public boolean isShow = false;

	public CheckMessageAdapter(Context context) {
		super(context);
	}

	@Override
	public BaseHolder getHolder(View itemView) {
		return new ViewHolder(itemView);
	}

	@Override
	public int getConvertView(int viewType) {
		// viewType is ignored, so all rows share this layout.
		return R.layout.leave_message_item_normal;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	class ViewHolder extends BaseHolder<DfMessage> {
		@Bind(R.id.userlogo)
		ImageView userlogo;
		@Bind(R.id.username)
		TextView username;
		@Bind(R.id.time)
		TextView time;
		@Bind(R.id.signature)
		TextView signature;
		@Bind(R.id.messagecount)
		TextView messagecount;
		@Bind(R.id.findme)
		TextView findme;

		public ViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bind(final DfMessage bean, final int position) {
			// Holders are reused across positions, so both views are hidden again on every bind
			// rather than left as a previous row set them.
			messagecount.setVisibility(View.GONE);
			findme.setVisibility(View.GONE);
			// getFriend() must not be null, because both the avatar and the nickname below are
			// read from it.
			Util.loadImageView(context, bean.getFriend().getAvatar(), userlogo);
			// Only a non-empty ctime is formatted; an empty one clears the reused time view.
			if (!TextUtils.isEmpty(bean.getCtime()))
				time.setText(Util.getTimeDateStr(bean.getCtime()));
			else
				time.setText("");
			signature.setText(bean.getContent());
			username.setText(bean.getFriend().getNickname());
		}
	}

}
