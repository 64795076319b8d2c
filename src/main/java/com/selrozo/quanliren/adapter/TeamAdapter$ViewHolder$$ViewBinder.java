/*
 * Connects the five widget fields of a TeamAdapter.ViewHolder to views looked up by id in the
 * given source, and clears them again in unbind. Each field takes two steps: look up the view by
 * its id, then cast it to the field's declared type.
 */
package com.selrozo.quanliren.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selrozo.quanliren.activity.R;

public class TeamAdapter$ViewHolder$$ViewBinder<T extends TeamAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error that ButterKnife raises when no view
    // with this id is found.
    view = finder.findRequiredView(source, R.id.logo, "field 'logo'");
    target.logo = finder.castView(view, R.id.logo, "field 'logo'");
    view = finder.findRequiredView(source, R.id.group_name, "field 'group_name'");
    target.group_name = finder.castView(view, R.id.group_name, "field 'group_name'");
    view = finder.findRequiredView(source, R.id.least_time, "field 'least_time'");
    target.least_time = finder.castView(view, R.id.least_time, "field 'least_time'");
    view = finder.findRequiredView(source, R.id.group_msg, "field 'group_msg'");
    target.group_msg = finder.castView(view, R.id.group_msg, "field 'group_msg'");
    view = finder.findRequiredView(source, R.id.addteam, "field 'addteam'");
    target.addteam = finder.castView(view, R.id.addteam, "field 'addteam'");
  }

  /**
   * Nulling every field here lets the holder stop referencing the row's views once it is unbound.
   */
  @Override public void unbind(T target) {
    target.logo = null;
    target.group_name = null;
    target.least_time = null;
    target.group_msg = null;
    target.addteam = null;
  }
}
