/*
 * Exercises the screen used both to create a team and to edit one, against the test server, whose
 * state the tests read directly. open() builds the screen empty for creation, or, for editing,
 * first creates a team on the server, fetches its detail and passes it as the teamDetailBean
 * extra. pickLogo() answers the album request with a test image. The tests cover a full create
 * with a logo that leads to the new team's chat, the client-side checks that block posting, and an
 * edit that uploads a new logo, renames the team and broadcasts an update.
 */
package com.selrozo.quanliren.activity.team;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.codbking.widget.NumPickDialog;
import com.google.gson.Gson;
import com.selrozo.quanliren.ServerTest;
import com.selrozo.quanliren.TestSupport;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.user.ChatActivity_;
import com.selrozo.quanliren.bean.TeamDetailBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Creating a team (checks, days, logo) and editing one. */
public class CreateEditTeamActivityTest extends ServerTest {
    /**
     * Token of 小王, logged in before each test; open(true) uses it to create the team that is then
     * edited.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        token = TestSupport.loginAs("13800000001", "小王").getString("token");
    }

    private CreateEditTeamActivity_ open(boolean edit) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CreateEditTeamActivity_.class);
        if (edit) {
            String id = TestSupport.createTeam(token, "旧名", "content", "旧介绍");
            // The bean is the server's own getTeamDetail reply parsed by Gson, so the edit screen
            // sees the same JSON shape it gets in use.
            i.putExtra("teamDetailBean", new Gson().fromJson(TestSupport.post("team/getTeamDetail", "token", token,
                    "id", id).getString("responses"), TeamDetailBean.class));
        }
        return Robolectric.buildActivity(CreateEditTeamActivity_.class, i).setup().get();
    }

    private static void pickLogo(Activity a) throws Exception {
        a.findViewById(R.id.teamLogo).performClick();
        // Feeds the album pick back to the activity that asked for it, as if the user had chosen
        // an image.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, TestSupport.albumResult(a));
    }

    @Test
    public void createWithLogoOpensChatOfNewTeam() throws Exception {
        CreateEditTeamActivity_ a = open(false);
        a.qunname.setText("登山队");
        a.qunpwd.setText("1234");
        a.qunsign.setText("周末");
        a.days.performClick();
        NumPickDialog d = (NumPickDialog) ShadowDialog.getLatestDialog();
        // Confirming the picker without scrolling keeps its initial value, which the next line
        // expects to be 2.
        d.findViewById(com.codbking.widget.R.id.sure).performClick();
        assertEquals("2", a.days.getText().toString());
        pickLogo(a);
        a.findViewById(R.id.commit).performClick();
        // Peeking does not consume the intent, so it is still queued for the
        // getNextStartedActivity call below.
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chat = shadowOf(a).getNextStartedActivity();
        // Only one team exists on the server in this test, so the first value is the team just
        // created.
        backend.State.Team t = server.state.teams.values().iterator().next();
        assertEquals(ChatActivity_.class.getName(), chat.getComponent().getClassName());
        assertEquals(t.id, chat.getStringExtra("teamId"));
        assertEquals("登山队", t.title);
        assertEquals(2, t.availableDays);
        assertFalse(t.pic.isEmpty());
        // The creator is recorded both as manager and as a member.
        assertTrue(t.members.containsKey(t.managerId));
    }

    @Test
    public void createChecksShowToastAndPostNothing() throws Exception {
        CreateEditTeamActivity_ a = open(false);
        // Each case holds a name, a password and the expected toast: an empty password, a
        // three-digit password instead of four digits, then an empty name with a valid password.
        String[][] cases = {{"队", "", "请设置群密码"}, {"队", "123", "群密码必须为4位数字"}, {"", "1234", "请设置群名称"}};
        for (String[] c : cases) {
            a.qunname.setText(c[0]);
            a.qunpwd.setText(c[1]);
            a.findViewById(R.id.commit).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // The edit screen hides the password row, so only the empty name is tried here.
        CreateEditTeamActivity_ b = open(true);
        b.qunname.setText("");
        b.findViewById(R.id.commit).performClick();
        assertEquals("请设置群名称", ShadowToast.getTextOfLatestToast());
        // After pending work drains, the server must still hold just the team that open(true)
        // created, under its old title, so none of the four commits got through.
        TestSupport.idle();
        assertEquals(1, server.state.teams.size());
        assertEquals("旧名", server.state.teams.values().iterator().next().title);
    }

    @Test
    public void editPostsChangesAndNewLogo() throws Exception {
        CreateEditTeamActivity_ a = open(true);
        backend.State.Team t = server.state.teams.values().iterator().next();
        assertEquals("旧名", a.qunname.getText().toString());
        assertEquals("旧介绍", a.qunsign.getText().toString());
        // Password and days are set only at creation, and edit mode hides both rows.
        assertEquals(View.GONE, a.ll_pwd.getVisibility());
        assertEquals(View.GONE, a.ll_days.getVisibility());
        pickLogo(a);
        // The logo is uploaded as soon as it is picked, before commit, so this waits on the
        // server's pic field.
        TestSupport.waitFor(() -> !t.pic.isEmpty());
        a.qunname.setText("新名");
        a.findViewById(R.id.commit).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals("新名", t.title);
        // After saving, the edit screen sends this broadcast action, which is aimed at the group
        // detail screen.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(
                i -> "com.selrozo.quanliren.activity.group.GroupDetailActivity.UPDATE".equals(i.getAction())));
    }
}
