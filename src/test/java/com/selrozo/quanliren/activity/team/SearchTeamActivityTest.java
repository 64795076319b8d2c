/*
 * Tests the team search screen against the test server. Typing into the search box queries teams
 * by title in pages of ten, and scrolling to the end of a page fetches the next one. A late reply
 * to an older query must not win over the newest query. Tapping a result opens a password dialog
 * that joins the team. The owner registers separately, so the logged-in 小王 starts outside every
 * team searched.
 */
package com.selrozo.quanliren.activity.team;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selrozo.quanliren.ServerTest;
import com.selrozo.quanliren.TestSupport;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.custom.PwdDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Team search with paging, and joining with the team's password. */
public class SearchTeamActivityTest extends ServerTest {
    /**
     * Token of the user who creates every team that is searched for.
     */
    private String owner;
    private SearchTeamActivity_ a;

    @Before
    public void setUp() throws Exception {
        owner = TestSupport.registerUser("13800000002", "队长").getString("token");
        TestSupport.loginAs("13800000001", "小王");
    }

    /**
     * Builds a fresh screen into the field a and waits until the list holds exactly count rows;
     * typing alone starts the search, with no button press.
     */
    private void search(String text, int count) {
        a = Robolectric.buildActivity(SearchTeamActivity_.class).setup().get();
        a.search_input.setText(text);
        TestSupport.waitFor(() -> a.adapter.getCount() == count);
    }

    @Test
    public void searchShowsMatchesAndLoadsNextPage() throws Exception {
        // Twelve matches make a full first page of ten plus a second page of two; 读书会 must not
        // match.
        for (int i = 0; i < 12; i++)
            TestSupport.createTeam(owner, "户外" + i);
        TestSupport.createTeam(owner, "读书会");
        search("户外", 10);
        // Selecting the last row of the first page starts loading the next page.
        a.listview.setSelection(9);
        TestSupport.waitFor(() -> {
            // Each poll advances the main looper by 50 ms, so delayed UI work such as the paging
            // trigger gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return a.adapter.getCount() == 12;
        });
        a.et_clear.performClick();
        assertEquals("", a.search_input.getText().toString());
    }

    @Test
    public void earlierSearchAnsweredLateStillReplaced() throws Exception {
        for (int i = 0; i < 12; i++)
            TestSupport.createTeam(owner, "户外" + i);
        a = Robolectric.buildActivity(SearchTeamActivity_.class).setup().get();
        long before = TestSupport.httpAnswered();
        a.search_input.setText("户");
        // Busy-waits until the server has answered the first query, so the next query starts while
        // that reply is still being handled.
        while (TestSupport.httpAnswered() == before)
            Thread.sleep(10);
        // The second search is sent before the first reply is handled, and answered after it.
        synchronized (server.state) {
            a.search_input.setText("户外1");
            // Inside the block, the reply to 户 fills the list with its first page of ten rows.
            TestSupport.waitFor(() -> a.adapter.getCount() == 10);
        }
        TestSupport.waitFor(() -> a.adapter.getCount() != 10);
        // 户外1 matches 户外1, 户外10 and 户外11, three of the twelve titles, so three rows show that the
        // newer query's result replaced the older one.
        assertEquals(3, a.adapter.getCount());
    }

    @Test
    public void joinWithWrongThenRightPassword() throws Exception {
        TestSupport.createTeam(owner, "登山队");
        search("登山", 1);
        // Tapping the single result opens the password dialog, which is found below by the tag
        // SearchTeamActivity_.
        a.listview.performItemClick(null, 0, 0);
        TestSupport.idle();
        PwdDialogFragment f = (PwdDialogFragment) a.getSupportFragmentManager().findFragmentByTag("SearchTeamActivity_");
        TextView fill = f.getView().findViewById(R.id.fill_blank_pwd);
        View error = f.getView().findViewById(R.id.show_error);
        assertEquals(View.GONE, error.getVisibility());
        // A wrong four-digit code is handled without any button press: the error shows, the field
        // is cleared and the screen stays open.
        fill.setText("0000");
        TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("", fill.getText().toString());
        assertFalse(a.isFinishing());
        fill.setText("1234");
        TestSupport.waitFor(a::isFinishing);
        assertEquals("成功加入团队", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The two members are the owner and 小王.
        assertEquals(2, server.state.teams.values().iterator().next().members.size());
    }
}
