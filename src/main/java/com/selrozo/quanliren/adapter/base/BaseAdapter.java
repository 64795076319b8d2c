/*
 * Generic list adapter base. Subclasses supply a layout per position and a holder factory. getView
 * inflates a row only when no recycled view is passed in, stores the holder as the view's tag, and
 * calls bind on every call. The list-changing methods do not call notifyDataSetChanged, so callers
 * must.
 */
package com.selrozo.quanliren.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are inflated from getConvertView(position) once, keep their holder as tag and are rebound on reuse.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

	protected Context context;
	protected List<T> list = new ArrayList<T>();

	public BaseAdapter(Context context) {
		this.context = context;
	}

	public abstract BaseHolder getHolder(View itemView);

	/**
	 * Returns a layout resource id, which getView inflates.
	 */
	public abstract int getConvertView(int position);

	/**
	 * Copies the items into the adapter's own list, so later changes to the caller's list do not
	 * show; null just empties it.
	 */
	public void setList(List<T> list) {
		this.list.clear();
		if (list != null)
			this.list.addAll(list);
	}

	/**
	 * Appends to the end; passing null throws, because ArrayList.addAll rejects it.
	 */
	public void add(List<T> list) {
		this.list.addAll(list);
	}

	public void remove(int position) {
		list.remove(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when items are removed.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseHolder holder;
		if (convertView == null) {
			// Passing parent with attachToRoot false gives the row the parent's layout params
			// without adding it; the list view adds it itself.
			convertView = LayoutInflater.from(context).inflate(getConvertView(position), parent, false);
			holder = getHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BaseHolder) convertView.getTag();
		}
		holder.bind(getItem(position), position);
		return convertView;
	}
}
