package com.selrozo.quanliren;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrozo.quanliren.bean.LoginUser;
import com.selrozo.quanliren.activity.user.ChatActivity;
import com.selrozo.quanliren.activity.user.ChatActivity_;
import com.selrozo.quanliren.application.AppClass_;
import com.selrozo.quanliren.dao.DBHelper;
import com.selrozo.quanliren.service.PushService;
import com.selrozo.quanliren.util.Util;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the backend server of stubs/ in-process, its set-up calls, waiting for async-http answers, screens. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the backend server on the ports of config.properties. */
    public static backend.Server startServer() throws java.io.IOException {
        return backend.Server.start(Integer.parseInt(Util.getPropertiesValue("port")),
                Integer.parseInt(Util.getPropertiesValue("socket")));
    }

    /** Stops the server and the singletons that outlive a test. */
    public static void tearDown(backend.Server server) {
        if (server != null) {
            server.stop();
        }
        ImageLoader.getInstance().destroy();
        com.selrozo.quanliren.application.AM.getActivityManager().popAllActivity();
        // Screens are never paused here: the chat a test left open would silence notifications.
        com.selrozo.quanliren.activity.user.ChatActivity.openChat = null;
    }

    /** Posts a form to the server as the app would and returns the envelope. */
    public static JSONObject post(String path, String... keyValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < keyValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new java.net.URL(com.selrozo.quanliren.util.URL.URL
                    + "/client/" + path + ".shtml").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Signs a user in through the server's SMS login and registration; returns the user JSON with its token. */
    public static JSONObject registerUser(String mobile, String nickname) throws Exception {
        JSONObject user = smsLogin(mobile);
        post("user/editInfo", "token", user.getString("token"), "nickname", nickname, "sex", "1",
                "birthday", "1990-05-03", "content", "签名");
        return user;
    }

    /** Logs in by the SMS code the server sent to the mobile; returns the responses (the user with its token). */
    public static JSONObject smsLogin(String mobile) throws Exception {
        post("reg/valiUserMobile", "mobile", mobile);
        return post("reg/valiAuthCode", "mobile", mobile, "authcode", backend.Server.current().state.lastSmsCode(mobile))
                .getJSONObject("responses");
    }

    /** Creates a team of password 1234 with the extra form fields (key, value...); returns its id. */
    public static String createTeam(String token, String title, String... extra) throws Exception {
        return post("team/editTeam", Stream.concat(Stream.of("token", token, "title", title, "password", "1234"),
                Stream.of(extra)).toArray(String[]::new)).getJSONObject("responses").getString("id");
    }

    /** Joins the team with its password 1234. */
    public static void joinTeam(String token, String teamId) {
        post("team/joinTeam", "token", token, "id", teamId, "password", "1234");
    }

    /** Registers a user on the server and stores it as the app's login user. */
    public static JSONObject loginAs(String mobile, String nickname) throws Exception {
        JSONObject user = registerUser(mobile, nickname);
        DBHelper.loginUserDao.clearTable();
        DBHelper.loginUserDao.create(new LoginUser(user.getString("id"), mobile, "", user.getString("token")));
        return user;
    }

    /** Runs the main looper until it has nothing due. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (async-http answers arrive through it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the group chat of the team (or of its sub-group, when not null) directly. */
    public static ChatActivity_ openChat(String teamId, String subGroupId) {
        return Robolectric.buildActivity(ChatActivity_.class, ChatActivity_.intent(RuntimeEnvironment.getApplication())
                .type(ChatActivity.ChatType.group).teamId(teamId).extraId(subGroupId).get()).setup().get();
    }

    /** Starts the push service and waits until the login user is online on the server. */
    public static void startPush() {
        Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        String id = DBHelper.loginUserDao.getUser().getId();
        waitFor(() -> backend.Server.current().online(id));
    }

    /** A 300x200 PNG image. */
    public static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The album's (EasyPhotos) result of one picked photo, the {@link #png()} as a file. */
    public static Intent albumResult(Context context) throws Exception {
        File file = new File(context.getCacheDir(), "pick.png");
        Files.write(file.toPath(), png());
        ArrayList<Photo> photos = new ArrayList<>(List.of(new Photo("pick.png", file.getPath())));
        return new Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", photos);
    }

    /** Grants location, turns GPS and network on, and feeds a fix at lat/lng each second until done holds. */
    public static void locateUntil(double lat, double lng, BooleanSupplier done) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        waitFor(() -> {
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return done.getAsBoolean();
        });
    }

    /** The count of the app's HTTP calls answered so far, for {@link #httpDone(long)}. */
    public static long httpAnswered() {
        return ((ThreadPoolExecutor) AppClass_.getInstance().finalHttp.getThreadPool()).getCompletedTaskCount();
    }

    /** Runs the main looper until a call after that count has answered and all the app's HTTP calls are done. */
    public static void httpDone(long answeredBefore) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AppClass_.getInstance().finalHttp.getThreadPool();
        waitFor(() -> pool.getCompletedTaskCount() > answeredBefore && pool.getCompletedTaskCount() == pool.getTaskCount());
        idle();
    }

    /** Takes the activities the app started so far; returns how many were of that class. */
    public static int startedCount(Class<? extends Activity> activity) {
        int count = 0;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            count += activity.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
        return count;
    }

    /** Builds the activity that from started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        Class<T> cls = (Class<T>) ReflectionHelpers.loadClass(from.getClassLoader(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Taps the view until from starts an activity, then builds that activity. */
    public static <T extends Activity> T nextAfterClick(Activity from, int id) {
        waitFor(() -> {
            click(from, id);
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        return next(from);
    }

    /** Hands the finished child's result to the parent. */
    public static void result(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Confirms the dialog shown last and runs the main looper. */
    public static void ok() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
    }

    /** The text of a TextView. */
    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Clicks the activity's view of that id. */
    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }
}
