package com.selrozo.quanliren.activity.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * Holds an avatar bitmap; getmBitmap gives a square copy of its centre cut to a circle, with
 * transparent corners (used as a map marker icon).
 */
public class CircleIView extends View {
	private Bitmap mBitmap;

	public CircleIView(Context context) {
		super(context);
	}

	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}

	public Bitmap getmBitmap() {
		int size = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix m = new Matrix();
		m.setTranslate(-(mBitmap.getWidth() - size) / 2f, -(mBitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(m);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return out;
	}
}
