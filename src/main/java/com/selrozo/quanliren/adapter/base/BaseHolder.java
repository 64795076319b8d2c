/*
 * Binds the subclass's annotated view fields from the row view in the constructor, then refills
 * them in bind.
 */
package com.selrozo.quanliren.adapter.base;

import android.view.View;

import butterknife.ButterKnife;

public abstract class BaseHolder<T> {

	public BaseHolder(View itemView) {
		ButterKnife.bind(this, itemView);
	}

	public abstract void bind(T bean, int position);
}
