/*
 * Covers the sub-group screens reached from team detail: creating sub-groups with a number wheel,
 * assigning and removing a sub-group leader, adding and deleting sub-groups, and a member joining
 * one. setUp builds a fresh team. leaders() creates two sub-groups on the server first, so
 * create_assign_group leads to the leader screen; without sub-groups, as in createsSubGroups, it
 * leads to the creation screen. row() renders an adapter row to read its views, and group(i)
 * indexes the server's sub-groups in map order.
 */
package com.selrozo.quanliren.activity.group;

import android.app.Dialog;
import android.view.View;

import com.codbking.widget.view.WheelView;
import com.selrozo.quanliren.ServerTest;
import com.selrozo.quanliren.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.selrozo.quanliren.TestSupport.*;
import static com.selrozo.quanliren.activity.group.GroupDetailActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sub-groups from the team detail. */
public class GroupLeaderActivityTest extends ServerTest {
    String teamId;

    @Before
    public void setUp() throws Exception {
        teamId = team();
    }

    /** The manager's screen of two sub-groups. */
    GroupLeaderActivity_ leaders() throws Exception {
        // as(BOSS) inside the call also logs the app in as the manager before the detail opens.
        post("team/createGroup", "token", as(BOSS), "id", teamId, "groupCount", "2");
        GroupDetailActivity_ a = detail(teamId);
        click(a, R.id.create_assign_group);
        GroupLeaderActivity_ l = next(a);
        waitFor(() -> l.adapter.getCount() == 2);
        return l;
    }

    static View row(GroupLeaderActivity_ l, int i, int id) {
        // Builds a fresh row view from the adapter each time, so it reflects current data rather
        // than an old view.
        return l.adapter.getView(i, null, l.gridview).findViewById(id);
    }

    backend.State.Group group(int i) {
        // The tests take group(i) and adapter row i to be the same sub-group; the assertions on
        // rows and server state depend on this.
        return st(teamId).groups.values().toArray(new backend.State.Group[0])[i];
    }

    @Test
    public void createsSubGroups() throws Exception {
        as(BOSS);
        GroupDetailActivity_ a = detail(teamId);
        click(a, R.id.create_assign_group);
        CreateGroupGroupingActivity_ c = next(a);
        click(c, R.id.et_groupCount);
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(com.codbking.widget.R.id.num)).setCurrentItem(1);
        d.findViewById(com.codbking.widget.R.id.sure).performClick();
        click(c, R.id.title_right_button);
        waitFor(c::isFinishing);
        result(a, c);
        assertEquals(3, st(teamId).groups.size());
        // Once sub-groups exist, the button's label switches to assigning leaders.
        assertEquals("指派分组组长", text(a.create_assign));
    }

    @Test
    public void assignsAndRemovesLeader() throws Exception {
        GroupLeaderActivity_ l = leaders();
        // The member joins group 0 on the server after the leader screen is open; the user list
        // fetched on tap must show exactly this one user.
        post("team/joinGroup", "token", registerUser(MATE, "成员").getString("token"),
                "groupId", group(0).id);
        row(l, 0, R.id.add_icon).performClick();
        GroupUserListActivity_ u = next(l);
        waitFor(() -> u.adapter.getCount() == 1);
        u.gridview.performItemClick(null, 0, 0);
        result(l, u);
        waitFor(() -> text(row(l, 0, R.id.group_leader)).equals("成员"));
        assertEquals(uid(MATE), group(0).manager);
        // A long press on the leader's name followed by confirmation clears the leader: add_icon
        // returns and the server's manager becomes "".
        row(l, 0, R.id.rl_managername).performLongClick();
        ok();
        waitFor(() -> row(l, 0, R.id.add_icon).getVisibility() == View.VISIBLE);
        assertEquals("", group(0).manager);
    }

    @Test
    public void addsAndDeletesSubGroup() throws Exception {
        GroupLeaderActivity_ l = leaders();
        // After confirmation, right_icon adds one sub-group, taking the count from 2 to 3.
        click(l, R.id.right_icon);
        ok();
        waitFor(() -> l.adapter.getCount() == 3);
        // The id is saved before deletion so its removal from the server can be checked.
        String first = group(0).id;
        row(l, 0, R.id.clear_icon).performClick();
        ok();
        waitFor(() -> l.adapter.getCount() == 2);
        assertEquals(2, st(teamId).groups.size());
        assertFalse(st(teamId).groups.containsKey(first));
    }

    @Test
    public void memberJoinsSubGroup() throws Exception {
        post("team/createGroup", "token", as(BOSS), "id", teamId, "groupCount", "2");
        as(MATE);
        GroupDetailActivity_ a = detail(teamId);
        click(a, R.id.join_goin_group);
        GroupLeaderActivity_ l = next(a);
        // The member's view of the screen hides the add button.
        assertEquals(View.GONE, l.right_icon.getVisibility());
        waitFor(() -> l.adapter.getCount() == 2);
        // Tapping add_icon on row 1 as a member joins that sub-group rather than assigning a
        // leader.
        row(l, 1, R.id.add_icon).performClick();
        ok();
        waitFor(l::isFinishing);
        result(a, l);
        assertEquals(View.GONE, a.join_goin_group.getVisibility());
        assertEquals(group(1).id, st(teamId).members.get(uid(MATE)).groupId);
        // Matches by suffix, so the check does not depend on the action's prefix.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> i.getAction().endsWith("UPDATECHAT")));
    }
}
