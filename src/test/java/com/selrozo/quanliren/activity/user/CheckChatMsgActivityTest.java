/*
 * Seeds 25 messages in the 登山队 chat with 山顶见 at index 2, plus the same text in 骑行队. Opens the
 * search screen through the chat's right icon and then the detail screen's seekmsg. A query with
 * no match shows the empty view, and 山顶 finds only the 登山队 message, so the search covers one chat.
 * Tapping the hit reopens that chat with all 25 messages loaded and the third message scrolled
 * into view.
 */
package com.selrozo.quanliren.activity.user;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selrozo.quanliren.TestSupport;
import com.selrozo.quanliren.activity.R;

import org.junit.Test;

import static com.selrozo.quanliren.TestSupport.nextAfterClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Message search of a chat, from the team detail's seekmsg. */
public class CheckChatMsgActivityTest extends ChatFixture {

    @Test
    public void searchFindsOrShowsEmptyAndTapOpensChatAtMessage() {
        for (int i = 0; i < 25; i++)
            save(teamId, otherId, 1, i == 2 ? "山顶见" : "消息" + i);
        save(team2, otherId, 1, "山顶见");
        Activity s = nextAfterClick(nextAfterClick(open(0), R.id.right_icon), R.id.seekmsg);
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
        ChatActivity_ c = nextChat(s);
        assertEquals(teamId, c.chatId());
        assertEquals("登山队", TestSupport.text(c.findViewById(R.id.title)));
        // All 25 rows load, not just the newest page, so the searched message is in the list.
        assertEquals(25, c.adapter.getCount());
        // Robolectric does no layout on its own, so the list is measured and laid out here to
        // learn which rows are visible.
        int size = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        c.listview.measure(size, size);
        c.listview.layout(0, 0, 800, 800);
        // The searched message (3rd of 25) is in view, not the newest at the bottom.
        assertTrue(c.listview.getFirstVisiblePosition() <= 2 && c.listview.getLastVisiblePosition() >= 2);
    }
}
