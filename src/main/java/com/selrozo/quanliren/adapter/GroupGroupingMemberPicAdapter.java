package com.selrozo.quanliren.adapter;

import android.content.Context;

/**
 * Member avatars of the sub-group grid; same cell as TeamUserAdapter.
 */
public class GroupGroupingMemberPicAdapter extends TeamUserAdapter {

	public GroupGroupingMemberPicAdapter(Context context) {
		super(context);
	}
}
