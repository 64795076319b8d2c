/*
 * Compound row view that shows a nickname and an avatar, built by inflating custom_through_view
 * into itself. The single-argument constructor is the one that inflates the layout and binds the
 * two child views that setContent writes to.
 */
package com.selrozo.quanliren.activity.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrozo.quanliren.activity.R;

public class ThroughView extends LinearLayout {
	TextView nickname;
	ImageView userlogo;

	public ThroughView(Context context) {
		super(context);
		// Inflating with this as root attaches the layout to this LinearLayout and returns the
		// root, so findViewById searches the new children.
		View inflate = inflate(getContext(), R.layout.custom_through_view, this);
		nickname = (TextView) inflate.findViewById(R.id.nickname);
		userlogo = (ImageView) inflate.findViewById(R.id.userlogo);
	}

	public ThroughView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThroughView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * A null bitmap falls back to the bundled default drawable, so each call replaces whatever
	 * image the view showed before.
	 */
	public void setContent(String name, Bitmap bitmap) {
		nickname.setText(name);
		if (bitmap != null)
			userlogo.setImageBitmap(bitmap);
		else
			userlogo.setImageResource(R.drawable.touxiang_icon);
	}

}
