/*
 * Drives the user screens through Robolectric with the backend held in server. One test goes from
 * a team's detail screen to its member grid, then to another member's profile, then to the image
 * viewer for that member's avatar. The other test only builds the edit screen and checks its
 * header. The first test relies on statically imported helpers (team, as, detail, next, click,
 * waitFor) to set up the team and the logged-in user.
 */
package com.selrozo.quanliren.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.selrozo.quanliren.ServerTest;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.image.ImageBrowserActivity_;
import com.selrozo.quanliren.bean.ImageBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static com.selrozo.quanliren.TestSupport.*;
import static com.selrozo.quanliren.activity.group.GroupDetailActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Member list → member detail → avatar; the edit screen. */
public class UserDetailActivityTest extends ServerTest {

    @Test
    public void showsOtherUserFromMemberList() throws Exception {
        String teamId = team();
        as(BOSS);
        // The avatar is saved on the server under the mate's record before any screen loads, so
        // the detail screen has to fetch it. The returned URL is kept to compare with the image
        // viewer's extra.
        String img = server.state.userByMobile(MATE).img = server.save("a.png", png());
        Activity a = detail(teamId);
        click(a, R.id.group_member_list);
        Activity list = next(a);
        GridView grid = list.findViewById(R.id.gridview);
        // The grid fills asynchronously, so the test waits for two entries. Position 1 is then
        // clicked as the other member, which the nickname check below confirms.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 1, 1);
        UserDetailActivity_ u = next(list);
        // user is set only after the detail request answers, so the text views are read only after
        // that.
        waitFor(() -> u.user != null);
        assertEquals("成员", text(u.nickname));
        assertEquals("男", text(u.sex));
        assertEquals("1990-05-03", text(u.birth));
        assertEquals("签名", text(u.content));
        click(u, R.id.logo);
        Intent i = shadowOf(u).getNextStartedActivity();
        assertEquals(ImageBrowserActivity_.class.getName(), i.getComponent().getClassName());
        // The viewer gets the avatar as a one-element ArrayList of ImageBean under the mProfile
        // extra. Its imgpath must equal the URL saved above.
        assertEquals(img, ((ArrayList<ImageBean>) i.getSerializableExtra("mProfile")).get(0).imgpath);
    }

    @Test
    public void editScreenOpens() {
        // No server data is used here. The screen is built from its generated intent with no
        // extras, and only its fixed layout is checked.
        UserEditActivity_ e = Robolectric.buildActivity(UserEditActivity_.class,
                UserEditActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        assertNotNull(e.findViewById(R.id.finish_back));
        assertEquals("编辑资料", text(e.findViewById(R.id.title)));
        assertNotNull(e.nickname);
    }
}
