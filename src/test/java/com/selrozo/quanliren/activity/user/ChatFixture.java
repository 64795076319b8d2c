package com.selrozo.quanliren.activity.user;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.selrozo.quanliren.ServerTest;
import com.selrozo.quanliren.TestSupport;
import com.selrozo.quanliren.activity.MainActivity_;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.bean.DfMessage;
import com.selrozo.quanliren.dao.DBHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;

import static com.selrozo.quanliren.TestSupport.post;
import static com.selrozo.quanliren.TestSupport.waitFor;

/** Base of the chat tests: 小王 (logged in) and 小李 in the teams 登山队 and 骑行队, and the chat helpers. */
public abstract class ChatFixture extends ServerTest {
    public String myId, token, otherId, otherToken, teamId, team2;

    @Before
    public void setUp() throws Exception {
        JSONObject other = TestSupport.registerUser("13800000002", "小李");
        otherId = other.getString("id");
        otherToken = other.getString("token");
        JSONObject me = TestSupport.loginAs("13800000001", "小王");
        myId = me.getString("id");
        token = me.getString("token");
        teamId = team("登山队");
        team2 = team("骑行队");
    }

    /** Creates a team of mine that 小李 joined; returns its id. */
    String team(String title) throws Exception {
        String id = TestSupport.createTeam(token, title);
        TestSupport.joinTeam(otherToken, id);
        return id;
    }

    /** Stores a sent message of type from that user in the chat. */
    public DfMessage save(String chatId, String from, int type, String content) {
        DfMessage m = new DfMessage();
        m.setOwnerId(myId);
        m.setUserid(from);
        m.setTeamId(teamId);
        m.setChatId(chatId);
        m.setSendUid(from);
        m.setNickname(from.equals(myId) ? "小王" : "小李");
        m.setType(type);
        m.setContent(content);
        m.setVoiceLength("5");
        m.setMsgid(content + System.nanoTime());
        m.setCtime("2024-05-01 10:00:00");
        m.setSendState(1);
        DBHelper.dfMessageDao.save(m);
        return m;
    }

    /** Main's team list → tap the team at position. */
    public ChatActivity_ open(int position) {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView teams = main.findViewById(R.id.team_list);
        waitFor(() -> teams.getCount() == 2);
        teams.performItemClick(null, position, 0);
        return nextChat(main);
    }

    /** Builds the chat that from started last, once it has loaded. */
    public static ChatActivity_ nextChat(Activity from) {
        ChatActivity_ c = TestSupport.next(from);
        waitFor(() -> c.loading.getVisibility() == View.GONE && c.bean != null);
        return c;
    }

    /** The view of that id in the chat's row i. */
    static View row(ChatActivity c, int i, int id) {
        return c.adapter.getView(i, null, c.listview).findViewById(id);
    }

    /** 小李 sends the text to the chat. */
    public void sendAsOther(String chat, String text) throws Exception {
        post("msg/send_text_msg", "token", otherToken, "msgattr", new JSONObject().put("teamId", chat)
                .put("type", 1).put("content", text).toString());
    }
}
