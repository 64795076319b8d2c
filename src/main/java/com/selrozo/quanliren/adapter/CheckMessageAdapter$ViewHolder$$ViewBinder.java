/*
 * Attaches and detaches the six views of a message row for ButterKnife. bind looks up each view by
 * id in the source, casts it to its field's type and stores it on the holder, and unbind nulls
 * those same fields. The holder's own bind reads these fields, so it needs bind to have run first.
 */
package com.selrozo.quanliren.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selrozo.quanliren.activity.R;

public class CheckMessageAdapter$ViewHolder$$ViewBinder<T extends CheckMessageAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field name when the id is absent, and castView
        // fails if, say, userlogo is not an ImageView, so a layout mismatch shows up here rather
        // than at first use.
        view = finder.findRequiredView(source, R.id.userlogo, "field 'userlogo'");
        target.userlogo = finder.castView(view, R.id.userlogo, "field 'userlogo'");
        view = finder.findRequiredView(source, R.id.username, "field 'username'");
        target.username = finder.castView(view, R.id.username, "field 'username'");
        view = finder.findRequiredView(source, R.id.time, "field 'time'");
        target.time = finder.castView(view, R.id.time, "field 'time'");
        view = finder.findRequiredView(source, R.id.signature, "field 'signature'");
        target.signature = finder.castView(view, R.id.signature, "field 'signature'");
        view = finder.findRequiredView(source, R.id.messagecount, "field 'messagecount'");
        target.messagecount = finder.castView(view, R.id.messagecount, "field 'messagecount'");
        view = finder.findRequiredView(source, R.id.findme, "field 'findme'");
        target.findme = finder.castView(view, R.id.findme, "field 'findme'");
    }

    @Override public void unbind(T target) {
        // After this the holder no longer holds its views, and any later call to the holder's bind
        // would hit null fields.
        target.userlogo = null;
        target.username = null;
        target.time = null;
        target.signature = null;
        target.messagecount = null;
        target.findme = null;
    }
}
