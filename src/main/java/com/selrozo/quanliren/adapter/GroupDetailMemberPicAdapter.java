package com.selrozo.quanliren.adapter;

import android.content.Context;

/**
 * Member avatars of the team detail grid; same cell as TeamUserAdapter.
 */
public class GroupDetailMemberPicAdapter extends TeamUserAdapter {

	public GroupDetailMemberPicAdapter(Context context) {
		super(context);
	}
}
