package com.selrozo.quanliren.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrozo.quanliren.TestSupport;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.group.GroupDetailActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.selrozo.quanliren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Message search of a chat, from the team detail's seekmsg. */
@RunWith(RobolectricTestRunner.class)
public class CheckChatMsgActivityTest {
    final ChatActivityTest f = new ChatActivityTest();

    @Before
    public void setUp() throws Exception {
        f.startServer();
        f.setUp();
    }

    @After
    public void tearDown() {
        f.stopServer();
    }

    @SuppressWarnings("unchecked")
    static Activity next(Activity from, int click, Class<? extends Activity> cls) {
        Intent[] i = new Intent[1];
        waitFor(() -> {
            from.findViewById(click).performClick();
            return (i[0] = shadowOf(from).getNextStartedActivity()) != null;
        });
        return Robolectric.buildActivity((Class<Activity>) cls, i[0]).setup().get();
    }

    @Test
    public void searchFindsOrShowsEmptyAndTapOpensChatAtMessage() {
        for (int i = 0; i < 25; i++)
            f.save(f.teamId, f.otherId, 1, i == 2 ? "山顶见" : "消息" + i);
        f.save(f.team2, f.otherId, 1, "山顶见");
        Activity s = next(next(f.open(0), R.id.right_icon, GroupDetailActivity_.class), R.id.seekmsg,
                CheckChatMsgActivity_.class);
        EditText input = s.findViewById(R.id.search_input);
        ListView list = s.findViewById(R.id.listview);
        input.setText("没有");
        TestSupport.idle();
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, s.findViewById(R.id.empty_view).getVisibility());
        input.setText("山顶");
        TestSupport.idle();
        assertEquals(1, list.getCount());
        assertEquals(View.GONE, s.findViewById(R.id.empty_view).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        ChatActivity_ c = ChatActivityTest.next(s);
        assertEquals(f.teamId, c.chatId());
        assertEquals(25, c.adapter.getCount());
        int size = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        c.listview.measure(size, size);
        c.listview.layout(0, 0, 800, 800);
        // The searched message (3rd of 25) is in view, not the newest at the bottom.
        assertTrue(c.listview.getFirstVisiblePosition() <= 2 && c.listview.getLastVisiblePosition() >= 2);
    }
}
