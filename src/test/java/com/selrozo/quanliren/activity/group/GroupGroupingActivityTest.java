/*
 * Builds a team with two sub-groups through direct server calls, puts both users into one of them,
 * and opens its detail from the sub-group chat's right_icon. The test checks the member count,
 * that the member list opens for this groupId, that an invite goes out through the real SDK with
 * the team's title, and that leaving clears the member's groupId on the server.
 */
package com.selrozo.quanliren.activity.group;

import com.selrozo.quanliren.ServerTest;
import com.selrozo.quanliren.activity.R;

import org.junit.Test;

import static com.selrozo.quanliren.TestSupport.*;
import static com.selrozo.quanliren.activity.group.GroupDetailActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sub-group detail from the sub-group chat's right_icon. */
public class GroupGroupingActivityTest extends ServerTest {

    @Test
    public void listsInvitesAndLeaves() throws Exception {
        String teamId = team(), boss = as(BOSS);
        post("team/createGroup", "token", boss, "id", teamId, "groupCount", "2");
        // Takes whichever sub-group the map yields first; both users join that same one.
        String gid = st(teamId).groups.keySet().iterator().next();
        post("team/joinGroup", "token", boss, "groupId", gid);
        // The member is logged in last, so the screen is viewed as the member, and it is the
        // member who leaves.
        post("team/joinGroup", "token", as(MATE), "groupId", gid);
        installWeChat();
        GroupGroupingActivity_ g = (GroupGroupingActivity_) viaChat(teamId, gid);
        // Two adapter rows mean both members have loaded.
        waitFor(() -> g.adapter.getCount() == 2);
        assertEquals("2人", text(g.total_number));
        click(g, R.id.group_member_list);
        assertEquals(gid, shadowOf(g).getNextStartedActivity().getStringExtra("groupId"));
        click(g, R.id.invit);
        assertEquals("群主邀请您加入团队\"登山队\"", sentToWeChat(g).getString("_wxobject_title"));
        click(g, R.id.leaveGroup);
        ok();
        waitFor(g::isFinishing);
        assertEquals("", st(teamId).members.get(uid(MATE)).groupId);
    }
}
