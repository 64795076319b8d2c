package com.selrozo.quanliren.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class ImageUtil {

    private static final int MAX_SIDE = 800;

    /**
     * Decodes src at most MAX_SIDE px on its longer side and writes it to dst as JPEG 80; src and
     * dst may be the same file. A file that does not decode is left as it is.
     */
    public static void downsize(String src, String dst, Context context) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, o);
        int side = Math.max(o.outWidth, o.outHeight);
        if (side <= 0) {
            return;
        }
        o.inSampleSize = 1;
        while (side / o.inSampleSize > MAX_SIDE) {
            o.inSampleSize *= 2;
        }
        o.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(src, o);
        if (bmp == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(dst)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bmp.recycle();
        }
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
