/*
 * Wraps the private "settings" SharedPreferences store. The last longitude and latitude are kept
 * there as strings. The three message reminder switches read as on until they are set, and a
 * device id is either read from the system or stored once. Every setter writes with apply(), so
 * later reads through the same store see the change at once while the disk write happens in the
 * background.
 */
package com.selrozo.quanliren.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selrozo.quanliren.activity.BuildConfig;

import java.util.UUID;

/**
 * App settings kept in SharedPreferences: last uploaded position, device id and reminder switches.
 */
public class Settings {

    private final Context context;
    private final SharedPreferences sp;

    public Settings(Context context) {
        this.context = context;
        this.sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public String getLng() {
        // Returns an empty string, never null, when no position has been saved yet.
        return sp.getString("lng", "");
    }

    public void setLng(String lng) {
        sp.edit().putString("lng", lng).apply();
    }

    public String getLat() {
        return sp.getString("lat", "");
    }

    public void setLat(String lat) {
        sp.edit().putString("lat", lat).apply();
    }

    public int getVersionCode() {
        // Comes from the build rather than the store, so nothing at run time can change it.
        return BuildConfig.VERSION_CODE;
    }

    public String getDeviceId() {
        String id = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        // ANDROID_ID is used whenever the system gives a non-empty value. Only otherwise is a
        // random UUID used; it is created and saved on first need, so later calls return the same
        // id.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = sp.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("deviceId", id).apply();
        }
        return id;
    }

    public boolean isMsgNotify() {
        // A missing key reads as true, so each reminder starts out enabled.
        return sp.getBoolean("msgNotify", true);
    }

    public void setMsgNotify(boolean on) {
        sp.edit().putBoolean("msgNotify", on).apply();
    }

    public boolean isMsgSound() {
        return sp.getBoolean("msgSound", true);
    }

    public void setMsgSound(boolean on) {
        sp.edit().putBoolean("msgSound", on).apply();
    }

    public boolean isMsgVibrate() {
        return sp.getBoolean("msgVibrate", true);
    }

    public void setMsgVibrate(boolean on) {
        sp.edit().putBoolean("msgVibrate", on).apply();
    }
}
