/*
 * Tests the team detail screen reached from the team chat and shares its helpers as statics with
 * the sub-group, leader and image tests. team() registers a manager and a member in a fresh team
 * on the test server, as() logs the app in as one of them, and detail() opens the chat, taps
 * right_icon and waits until the screen has loaded its bean. Each test acts through the UI and
 * then checks both the views and server state through st() and uid(). installWeChat() and
 * sentToWeChat() let the real SDK send a share request that the tests read back from the started
 * intent.
 */
package com.selrozo.quanliren.activity.group;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.selrozo.quanliren.ServerTest;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.user.ChatActivity_;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.selrozo.quanliren.TestSupport.*;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Team detail, opened by the chat's right_icon. */
public class GroupDetailActivityTest extends ServerTest {
    /**
     * The two fixed mobiles; as() chooses the display name by which of them it gets.
     */
    public static final String BOSS = "13800000001", MATE = "13800000002";
    String teamId;

    @Before
    public void setUp() throws Exception {
        teamId = team();
    }

    /** Team 登山队 of 群主 that 成员 joined; returns its id. */
    public static String team() throws Exception {
        // The description given here is what invitesThroughWeChat later expects as the share
        // description.
        String t = createTeam(registerUser(BOSS, "群主").getString("token"), "登山队", "content", "周末登山",
                "availableDays", "7");
        // The second user joins, so the team has the two members the "2人" assertion expects.
        joinTeam(registerUser(MATE, "成员").getString("token"), t);
        return t;
    }

    /** Logs the app in as that user; returns the user's token. */
    public static String as(String mobile) throws Exception {
        // Any mobile other than BOSS is logged in under the member's name.
        return loginAs(mobile, mobile.equals(BOSS) ? "群主" : "成员").getString("token");
    }

    /**
     * Reads server state directly; returns null once the team is gone, which
     * managerHandsOverThenDissolves relies on.
     */
    public static backend.State.Team st(String id) {
        return backend.Server.current().state.teams.get(id);
    }

    public static String uid(String mobile) {
        return backend.Server.current().state.userByMobile(mobile).id;
    }

    /**
     * Holds the chat opened by the latest viaChat, so memberLeaves can check that the chat closes
     * too.
     */
    public static ChatActivity_ chat;

    /** Opens the chat of the team (or its sub-group gid) and taps its right_icon. */
    public static Activity viaChat(String teamId, String gid) {
        chat = openChat(teamId, gid);
        return nextAfterClick(chat, R.id.right_icon);
    }

    public static GroupDetailActivity_ detail(String teamId) throws Exception {
        GroupDetailActivity_ a = (GroupDetailActivity_) viaChat(teamId, null);
        // Views read before bean arrives from the server would still be empty.
        waitFor(() -> a.bean != null);
        return a;
    }

    @Test
    public void showsTeamToManager() throws Exception {
        as(BOSS);
        GroupDetailActivity_ a = detail(teamId);
        assertEquals("登山队", text(a.group_name));
        assertEquals("2人", text(a.total_number));
        assertEquals("解散群组", text(a.leaveTeam));
        assertEquals("创建群内分组", text(a.create_assign));
        assertEquals(View.VISIBLE, a.editTeam.getVisibility());
        // Renders the grid cell at position 1, which must show the member who joined.
        View cell = a.memberGridview.getAdapter().getView(1, null, a.memberGridview);
        assertEquals("成员", text(cell.findViewById(R.id.member_name)));
    }

    @Test
    public void showsTeamToMember() throws Exception {
        as(MATE);
        GroupDetailActivity_ a = detail(teamId);
        assertEquals("退出群组", text(a.leaveTeam));
        assertEquals(View.GONE, a.create_assign_group.getVisibility());
        assertEquals(View.GONE, a.join_goin_group.getVisibility());
    }

    @Test
    public void changesShowName() throws Exception {
        as(MATE);
        GroupDetailActivity_ a = detail(teamId);
        click(a, R.id.my_group_name);
        ModifyUGNameActivity_ m = next(a);
        click(m, R.id.commit);
        // An empty nickname is refused with a toast and the screen stays open.
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        m.nickname.setText("小李");
        click(m, R.id.commit);
        waitFor(m::isFinishing);
        // Passes the edit screen's result back to the detail screen so it shows the new name.
        result(a, m);
        assertEquals("小李", text(a.in_team_name));
        assertEquals("小李", st(teamId).members.get(uid(MATE)).showName);
    }

    @Test
    public void switchesPush() throws Exception {
        as(MATE);
        GroupDetailActivity_ a = detail(teamId);
        // Push starts checked; the first tap must set the server's isPush to 1 and the second back
        // to 0.
        assertTrue(a.cb_reg_notice.isChecked());
        a.cb_reg_notice.performClick();
        waitFor(() -> st(teamId).members.get(uid(MATE)).isPush == 1);
        a.cb_reg_notice.performClick();
        waitFor(() -> st(teamId).members.get(uid(MATE)).isPush == 0);
    }

    /** Installs a WeChat app with the signature the SDK checks, so the real SDK sends its request. */
    public static void installWeChat() throws Exception {
        // Reads the SDK's own class bytes as ISO-8859-1, which maps each byte to one char, and
        // takes the first hex run with that prefix as the signature of a fake app installed under
        // the package name the SDK looks up.
        try (InputStream in = IWXAPI.class.getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class")) {
            Matcher m = Pattern.compile("308202eb[0-9a-f]+").matcher(new String(in.readAllBytes(), ISO_8859_1));
            m.find();
            PackageInfo p = new PackageInfo();
            p.packageName = "com.tencent.mm";
            p.signatures = new Signature[]{new Signature(m.group())};
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
        }
    }

    @Test
    public void invitesThroughWeChat() throws Exception {
        installWeChat();
        as(BOSS);
        // The picture is set before opening, so the detail loads it into bmp, which the share
        // needs for its thumbnail.
        st(teamId).pic = server.save("logo.png", png());
        GroupDetailActivity_ a = detail(teamId);
        waitFor(() -> a.bmp != null);
        click(a, R.id.invit);
        Bundle b = sentToWeChat(a);
        assertEquals("群主邀请您加入团队\"登山队\"", b.getString("_wxobject_title"));
        assertEquals("周末登山", b.getString("_wxobject_description"));
        // The bitmap must still be usable after the thumbnail has been built from it.
        assertFalse(a.bmp.isRecycled());
        // The shared page is served by the test server and must name the team.
        try (InputStream in = new URL(b.getString("_wxwebpageobject_webpageUrl")).openStream()) {
            assertTrue(new String(in.readAllBytes(), UTF_8).contains("登山队"));
        }
    }

    /** The request the real SDK handed to WeChat; its thumbnail is 150x150. */
    public static Bundle sentToWeChat(Activity a) {
        // The SDK may start its request later, so the test waits with peek before it consumes the
        // intent with get.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Bundle b = shadowOf(a).getNextStartedActivity().getExtras();
        byte[] t = b.getByteArray("_wxobject_thumbdata");
        assertEquals(150, BitmapFactory.decodeByteArray(t, 0, t.length).getWidth());
        return b;
    }

    @Test
    public void memberLeaves() throws Exception {
        as(MATE);
        GroupDetailActivity_ a = detail(teamId);
        click(a, R.id.leaveTeam);
        // Confirms the leave dialog.
        ok();
        waitFor(a::isFinishing);
        assertFalse(st(teamId).members.containsKey(uid(MATE)));
        waitFor(chat::isFinishing); // by UPDATEDATA
    }

    @Test
    public void managerHandsOverThenDissolves() throws Exception {
        as(BOSS);
        GroupDetailActivity_ a = detail(teamId);
        click(a, R.id.leaveTeam);
        ok();
        // For the manager, confirming first opens a screen to pick a successor, started
        // asynchronously.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Activity pick = next(a);
        ((GridView) pick.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        result(a, pick);
        waitFor(a::isFinishing);
        assertEquals(uid(MATE), st(teamId).managerId);
        // The new manager now sees the dissolve label, and dissolving removes the team from server
        // state.
        as(MATE);
        GroupDetailActivity_ b = detail(teamId);
        assertEquals("解散群组", text(b.leaveTeam));
        click(b, R.id.leaveTeam);
        ok();
        waitFor(b::isFinishing);
        assertNull(st(teamId));
    }

    @Test
    public void editReloads() throws Exception {
        as(BOSS);
        GroupDetailActivity_ a = detail(teamId);
        click(a, R.id.editTeam);
        Activity e = next(a);
        ((EditText) e.findViewById(R.id.qunname)).setText("爬山队");
        click(e, R.id.commit);
        waitFor(e::isFinishing);
        result(a, e);
        waitFor(() -> text(a.group_name).equals("爬山队"));
    }
}
