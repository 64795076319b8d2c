/*
 * Attaches and detaches the five views of a group row for ButterKnife. bind stores each view found
 * by id on the holder, and unbind nulls the same fields in the same set.
 */
package com.selrozo.quanliren.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selrozo.quanliren.activity.R;

public class GroupListAdapter$ViewHolder$$ViewBinder<T extends GroupListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.rl_managername, "field 'rl_managername'");
        // rl_managername is a plain View, so no cast is needed; the other fields go through
        // castView so that a wrong widget type fails here.
        target.rl_managername = view;
        view = finder.findRequiredView(source, R.id.group_title, "field 'group_title'");
        target.group_title = finder.castView(view, R.id.group_title, "field 'group_title'");
        view = finder.findRequiredView(source, R.id.group_leader, "field 'group_leader'");
        target.group_leader = finder.castView(view, R.id.group_leader, "field 'group_leader'");
        view = finder.findRequiredView(source, R.id.add_icon, "field 'add_icon'");
        target.add_icon = finder.castView(view, R.id.add_icon, "field 'add_icon'");
        view = finder.findRequiredView(source, R.id.clear_icon, "field 'clear_icon'");
        target.clear_icon = finder.castView(view, R.id.clear_icon, "field 'clear_icon'");
    }

    @Override public void unbind(T target) {
        // Releases the holder's references to the row; click listeners set earlier stay on the
        // views themselves.
        target.rl_managername = null;
        target.group_title = null;
        target.group_leader = null;
        target.add_icon = null;
        target.clear_icon = null;
    }
}
