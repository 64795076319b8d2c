// Stands in for EasyPhotos' album screen: lists the device's image files; a tap returns that one.
package com.huantansheng.easyphotos.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class AlbumPickerActivity extends Activity {

    private final ArrayList<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择图片");
        Set<String> paths = new LinkedHashSet<>();
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c != null) {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
            c.close();
        }
        collect(getExternalFilesDir(null), paths);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), paths);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), paths);
        ArrayList<String> names = new ArrayList<>();
        for (String p : paths) {
            File f = new File(p);
            if (f.isFile()) {
                files.add(f);
                names.add(f.getName());
            }
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView empty = new TextView(this);
        empty.setText("没有找到图片");
        empty.setPadding(32, 32, 32, 32);
        ListView list = new ListView(this);
        // Shows file names in a plain list, where EasyPhotos shows thumbnails in a grid grouped
        // into albums.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setEmptyView(empty);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(files.get(position));
            }
        });
        root.addView(empty);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    private static void collect(File dir, Set<String> paths) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) {
                collect(f, paths);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp")) {
                paths.add(f.getAbsolutePath());
            }
        }
    }

    /**
     * Returns the tapped file at once, with original always false, unlike EasyPhotos' album, where
     * the user selects up to the set count, may choose original and then confirms.
     */
    private void pick(File f) {
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(new Photo(f.getName(), f.getAbsolutePath()));
        ArrayList<String> paths = new ArrayList<>();
        paths.add(f.getAbsolutePath());
        Intent data = new Intent();
        data.putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, photos);
        data.putStringArrayListExtra(EasyPhotos.RESULT_PATHS, paths);
        data.putExtra(EasyPhotos.RESULT_SELECTED_ORIGINAL, false);
        setResult(RESULT_OK, data);
        finish();
    }
}
