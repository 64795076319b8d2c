// Stands in for EasyPhotos' entry point: opens the album picker and names its result extras.
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.ui.AlbumPickerActivity;

public class EasyPhotos {

    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";
    public static final String RESULT_PATHS = "keyOfEasyPhotosResultPaths";
    public static final String RESULT_SELECTED_ORIGINAL = "keyOfEasyPhotosResultSelectedOriginal";

    /** There is no camera here, so showCamera changes nothing. */
    public static AlbumBuilder createAlbum(Activity activity, boolean showCamera) {
        return new AlbumBuilder(activity);
    }

    public static class AlbumBuilder {

        private final Activity activity;

        AlbumBuilder(Activity activity) {
            this.activity = activity;
        }

        /** The picker returns one photo per tap; the only caller asks for 1. */
        public AlbumBuilder setCount(int count) {
            return this;
        }

        public void start(int requestCode) {
            activity.startActivityForResult(new Intent(activity, AlbumPickerActivity.class), requestCode);
        }
    }
}
