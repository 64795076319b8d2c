/*
 * Tests the main screen against the backend server. ServerTest's @Before starts the server before
 * setUp here, so loginAs can register "小王" on it and store that user as the app's login. Most
 * tests build MainActivity_ through start(), which waits for the user to load, then act on views
 * and check both the screen and server.state. The server's fields, such as the release version and
 * the locking of state, steer the update and slow-answer cases. tearDown clears FileProvider's
 * root cache between tests.
 */
package com.selrozo.quanliren.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.codbking.widget.DatePickDialog;
import com.selrozo.quanliren.ServerTest;
import com.selrozo.quanliren.TestSupport;
import com.selrozo.quanliren.application.AppClass_;
import com.selrozo.quanliren.dao.DBHelper;
import com.selrozo.quanliren.application.Settings;
import com.selrozo.quanliren.activity.setting.SettingActivity_;
import com.selrozo.quanliren.activity.team.CreateEditTeamActivity_;
import com.selrozo.quanliren.activity.team.SearchTeamActivity_;
import com.selrozo.quanliren.activity.user.ChatActivity_;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Main screen: my teams, drawer profile, menu, location upload, version update. */
public class MainActivityTest extends ServerTest {
    private JSONObject me;
    private MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        me = TestSupport.loginAs("13800000001", "小王");
    }

    @After
    public void tearDown() throws Exception {
        // FileProvider caches its roots; each test has other directories.
        Field f = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is read with a null target.
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }

    private backend.State.User serverMe() {
        // Only setUp registers a user in these tests, so the first user on the server is this one.
        return server.state.users.values().iterator().next();
    }

    private MainActivity_ start() {
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // main.user is filled asynchronously; waitFor keeps running the main looper until it is
        // set.
        TestSupport.waitFor(() -> main.user != null);
        return main;
    }

    @Test
    public void createdTeamShowsInListAndOpensChat() throws Exception {
        start();
        ListView list = main.findViewById(R.id.team_list);
        // No team exists yet, so the empty view must be visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.team_empty).getVisibility());
        main.findViewById(R.id.createTeam).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        Activity create = Robolectric.buildActivity(CreateEditTeamActivity_.class, i).setup().get();
        ((TextView) create.findViewById(R.id.qunname)).setText("登山队");
        ((TextView) create.findViewById(R.id.qunpwd)).setText("1234");
        create.findViewById(R.id.commit).performClick();
        // The commit posts asynchronously, so the test waits until the create screen finishes
        // itself.
        TestSupport.waitFor(create::isFinishing);
        // Ten more teams are made straight on the server, so the reload must show 1 + 10 = 11
        // rows.
        for (int k = 0; k < 10; k++)
            TestSupport.createTeam(me.getString("token"), "队" + k);
        shadowOf(main).receiveResult(i, shadowOf(create).getResultCode(), null);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 11);
        assertEquals(View.GONE, main.findViewById(R.id.team_empty).getVisibility());
        // Earlier started intents are dropped so the next one read is the one from the item click.
        shadowOf(main).clearNextStartedActivities();
        list.performItemClick(null, 0, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity_.class.getName(), chat.getComponent().getClassName());
        // The team at list position 0 is expected to be the first key in the server's team map.
        assertEquals(server.state.teams.keySet().iterator().next(), chat.getStringExtra("teamId"));
    }

    /** Lets the drawer's slide finish: time passes, then a frame is drawn. */
    private boolean drawerOpen() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View d = main.getWindow().getDecorView();
        d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
        TestSupport.idle();
        return main.drawerLayout.isDrawerOpen(main.left);
    }

    @Test
    public void profileEditPostsAndShows() throws Exception {
        start();
        assertEquals("小王", main.nickname.getText().toString());
        // The nickname set by registerUser must also be stored in the local user table.
        assertEquals("小王", DBHelper.userTableDao.getUser(me.getString("id")).getNickname());
        main.userlogo.performClick();
        assertTrue(drawerOpen());
        main.backMain.performClick();
        assertFalse(drawerOpen());
        main.userlogo.performClick();
        assertTrue(drawerOpen());
        // True means the back key was consumed by closing the drawer and did not leave the screen.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(drawerOpen());
        // registerUser sent sex "1", which the screen shows as 男.
        assertEquals("男", main.sex.getText().toString());
        assertEquals("1990-05-03", main.birth.getText().toString());
        main.birth.performClick();
        // Outside edit mode, tapping the birthday opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        main.editDetail.performClick();
        assertEquals("确认修改", main.editDetail.getText().toString());
        main.birth.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickDialog);
        main.username.setText("老王");
        main.sign.setText("新签名");
        // The second tap confirms and posts; the label returns to 编辑资料 only after the server
        // answers.
        main.editDetail.performClick();
        TestSupport.waitFor(() -> "编辑资料".equals(main.editDetail.getText().toString()));
        assertEquals("老王", serverMe().nickname);
        assertEquals("新签名", serverMe().content);
        // Leaving edit mode makes the fields read-only again.
        assertFalse(main.username.isFocusable());
    }

    @Test
    public void confirmEditBeforeDetailArrivesWaits() {
        // The server answers nothing until the block ends.
        synchronized (server.state) {
            main = Robolectric.buildActivity(MainActivity_.class).setup().get();
            main.editDetail.performClick();
            // Both taps happen before the user detail arrives, so the second must not confirm, and
            // the screen stays in edit mode.
            main.editDetail.performClick();
        }
        assertEquals("确认修改", main.editDetail.getText().toString());
    }

    @Test
    public void avatarUploadShowsNewUrl() throws Exception {
        start();
        main.logo.performClick();
        // Outside edit mode, tapping the avatar starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        main.editDetail.performClick();
        main.logo.performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        // The album result carries one PNG file, which the screen uploads.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, TestSupport.albumResult(main));
        TestSupport.waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(serverMe().img.isEmpty());
        // The screen's user must take the exact image URL that the server stored.
        assertEquals(serverMe().img, main.user.getImg());
    }

    private void menuItem(int index) {
        main.findViewById(R.id.setting).performClick();
        // The menu opens as a new window, so its root is the last view in the window manager.
        List<View> views = ((ShadowWindowManagerImpl) shadowOf(main.getWindowManager())).getViews();
        ListView lv = findList(views.get(views.size() - 1));
        lv.performItemClick(lv.getChildAt(index), index, 0);
    }

    private static ListView findList(View v) {
        // Follows only the first child of each group down to the first ListView.
        while (v instanceof ViewGroup && !(v instanceof ListView))
            v = ((ViewGroup) v).getChildAt(0);
        return (ListView) v;
    }

    @Test
    public void menuOpensSearchAndSettings() {
        start();
        menuItem(0);
        // Index 0 opens search and index 1 opens settings.
        assertEquals(SearchTeamActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        menuItem(1);
        assertEquals(SettingActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static AMapLocation amap(double lat, double lng) {
        AMapLocation l = new AMapLocation(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    @Test
    public void locationFixUploadedOnlyWhenFarEnough() throws Exception {
        // A team is made first, so the upload of the fix also yields a team message.
        TestSupport.createTeam(me.getString("token"), "队");
        start();
        Settings cs = AppClass_.getInstance().cs;
        // Fixes are fed each second until the stored latitude is no longer empty.
        TestSupport.locateUntil(39.9, 116.4, () -> !cs.getLat().isEmpty());
        assertEquals(cs.getLat(), serverMe().lastLatitude);
        // The first message on the server must be of type 11.
        assertEquals(11, server.state.messages.get(0).get("type").getAsInt());
        int sent = server.state.messages.size();
        double lat = Double.parseDouble(cs.getLat()), lng = Double.parseDouble(cs.getLng());
        AMapLocation failed = amap(0, 0);
        failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        main.locationListener.onLocationChanged(failed);
        // A failed fix and a fix 0.0003 degrees away must not change the stored position; only the
        // one 0.001 degrees away must.
        main.locationListener.onLocationChanged(amap(lat + 0.0003, lng));
        main.locationListener.onLocationChanged(amap(lat + 0.001, lng));
        TestSupport.waitFor(() -> cs.getLat().equals(String.valueOf(lat + 0.001)));
        // Of the three fixes, only the last one adds a message.
        assertEquals(sent + 1, server.state.messages.size());
    }

    private void update(String force) {
        // The server offers release version 2 with the given force flag, and start() is expected
        // to show a dialog that ok() confirms.
        server.releaseVcode = 2;
        server.releaseForce = force;
        start();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TestSupport.ok();
    }

    @Test
    public void forcedUpdateDownloadsAndInstalls() throws Exception {
        update("1");
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The install intent carries the APK MIME type, and the downloaded file holds the server's
        // body "release 2".
        assertEquals("application/vnd.android.package-archive", shadowOf(main).getNextStartedActivity().getType());
        assertEquals("release 2", new String(Files.readAllBytes(new File(main.getExternalFilesDir(
                Environment.DIRECTORY_DOWNLOADS), "quanliren.apk").toPath())));
    }

    @Test
    public void optionalUpdateDownloadsAndInstalls() {
        update("0");
        Application app = RuntimeEnvironment.getApplication();
        // In the optional case the view intent is started through the application, not through
        // main.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void upToDateShowsNoDialog() {
        // The count taken before start() makes httpDone wait only for calls made after it, and
        // then for all of them, before the no-dialog check.
        long before = TestSupport.httpAnswered();
        start();
        TestSupport.httpDone(before);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
