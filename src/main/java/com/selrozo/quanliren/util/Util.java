/*
 * Static helpers with no common flow: a config lookup, alarm scheduling, avatar loading through
 * the shared image loader, Gson conversion, bitmap encoding, number rounding, input checks and
 * relative time labels. The only shared state is the properties cache, filled on the first lookup
 * and guarded by the class lock, so calls from several threads read the file once. Other methods
 * build their formatters and Gson instances per call and keep nothing between calls.
 */
package com.selrozo.quanliren.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrozo.quanliren.application.AppClass;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Pattern;

public class Util {

    public static String[] progress_arr = {"加载中...", "正在获取验证码...", "正在登录...", "正在提交..."};

    private static Properties properties;

    /**
     * A value of the settings file /config.properties on the class path, read once.
     */
    public static synchronized String getPropertiesValue(String key) {
        // The cache is set even when the resource is absent or fails to load, so an empty
        // Properties stays and every later key gives null without another read.
        if (properties == null) {
            Properties p = new Properties();
            try (InputStream in = Util.class.getResourceAsStream("/config.properties")) {
                if (in != null) {
                    p.load(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            properties = p;
        }
        return properties.getProperty(key);
    }

    /**
     * Broadcasts action to this app every intervalMillis from triggerAtMillis on.
     */
    public static void setAlarmTime(Context context, long triggerAtMillis, String action, int intervalMillis) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Naming the app's package keeps the broadcast inside the app; the action and package also
        // decide which PendingIntent matches.
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent for the same
        // action, so a second call replaces that action's alarm rather than adding one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The interval is an int, so it can hold at most about 24.8 days of milliseconds.
        am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMillis, pi);
    }

    /**
     * Shows url (http(s) address or local file path) in iv with the default avatar as placeholder.
     */
    public static void loadImageView(Context context, String url, ImageView iv) {
        if (url != null && url.startsWith("/")) {
            url = "file://" + url;
        }
        ImageLoader.getInstance().displayImage(url, iv, AppClass.options_userlogo);
    }

    public static <T> T jsonToBean(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }

    /**
     * Never returns null: a null or empty string, the JSON literal null, or a parse error all give
     * an empty list.
     */
    public static <T> ArrayList<T> jsonToList(String json, Class<T> cls) {
        ArrayList<T> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // TypeToken builds ArrayList<cls> at run time, because the erased T alone would
                // make Gson return generic maps.
                list = new Gson().fromJson(json,
                        TypeToken.getParameterized(ArrayList.class, cls).getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list == null ? new ArrayList<T>() : list;
    }

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bitmap is compressed before any recycling, so the bytes are already in the stream
        // when it is freed; with recycle true the caller must not draw the bitmap again.
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
        if (recycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }

    /**
     * The number rounded to 2 decimals, e.g. "5.2468" gives "5.25".
     */
    public static String RoundOf(String number) {
        return RoundOf(number, 2);
    }

    /**
     * doubleValue drops trailing zeros, so "5.2" at scale 2 gives "5.2", not "5.20"; null or
     * non-numeric input ends in the catch and gives "0.0".
     */
    public static String RoundOf(String number, int scale) {
        try {
            return String.valueOf(new BigDecimal(number).setScale(scale, RoundingMode.HALF_UP).doubleValue());
        } catch (Exception e) {
            return "0.0";
        }
    }

    public static ProgressDialog progress(Context context, String message) {
        // Indeterminate and not cancelable, so back cannot close it; the caller must dismiss the
        // returned dialog.
        return ProgressDialog.show(context, null, message, true, false);
    }

    public static boolean isMobileNO(String mobile) {
        // The whole string must match, so only 11 digits qualify: "13800000001" passes, while
        // "12800000001" and "+8613800000001" fail.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    private static final Pattern SPECIAL = Pattern.compile("[^\\p{L}\\p{Nd}_]");

    /**
     * True if s holds anything but letters (Chinese included), digits and underscore.
     */
    public static boolean hasSpecialByte(String s) {
        // find() stops at the first character outside letters, decimal digits and underscore, so
        // "a b" or "a-b" gives true; null gives false.
        return s != null && SPECIAL.matcher(s).find();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" as "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year, else
     * "yyyy-MM-dd"; anything unparsable is returned as given.
     */
    public static String getTimeDateStr(String time) {
        Date date;
        try {
            // A null time throws inside parse and is caught, so null is returned as given.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
        } catch (Exception e) {
            return time;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls over the year, so on the first day of a year "yesterday" is the last
        // day of the previous year.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String hm = new SimpleDateFormat("HH:mm").format(date);
        if (sameDay(c, today)) {
            return hm;
        } else if (sameDay(c, yesterday)) {
            return "昨天 " + hm;
        } else if (c.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm").format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Year and day-of-year are compared together because equal day-of-year numbers in
        // different years are different days.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
