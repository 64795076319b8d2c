package com.selrozo.quanliren.activity.user;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.selrozo.quanliren.ServerTest;
import com.selrozo.quanliren.TestSupport;
import com.selrozo.quanliren.activity.MainActivity_;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.group.GroupUserListActivity_;
import com.selrozo.quanliren.activity.image.ImageBrowserActivity_;
import com.selrozo.quanliren.application.AppClass_;
import com.selrozo.quanliren.bean.DfMessage;
import com.selrozo.quanliren.dao.DBHelper;
import com.selrozo.quanliren.pull.swipe.SwipeRefreshLayout;
import com.selrozo.quanliren.service.PushService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import static android.os.Looper.getMainLooper;
import static com.selrozo.quanliren.TestSupport.post;
import static com.selrozo.quanliren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen against the stubs/ server, opened from main's team list. */
public class ChatActivityTest extends ServerTest {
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

    String team(String title) throws Exception {
        String id = post("team/editTeam", "token", token, "title", title, "password", "1234")
                .getJSONObject("responses").getString("id");
        post("team/joinTeam", "token", otherToken, "id", id, "password", "1234");
        return id;
    }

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
        return next(main);
    }

    public static ChatActivity_ next(Activity from) {
        ChatActivity_ c = Robolectric.buildActivity(ChatActivity_.class, shadowOf(from).getNextStartedActivity())
                .setup().get();
        waitFor(() -> c.loading.getVisibility() == View.GONE && c.bean != null);
        return c;
    }

    static View row(ChatActivity c, int i, int id) {
        return c.adapter.getView(i, null, c.listview).findViewById(id);
    }

    public void sendAsOther(String chat, String text) throws Exception {
        post("msg/send_text_msg", "token", otherToken, "msgattr", new JSONObject().put("teamId", chat)
                .put("type", 1).put("content", text).toString());
    }

    static ThreadPoolExecutor pool() {
        return (ThreadPoolExecutor) AppClass_.getInstance().finalHttp.getThreadPool();
    }

    /** Runs the main looper until the app's HTTP calls started so far have answered. */
    public static void httpDone(long before) {
        waitFor(() -> pool().getCompletedTaskCount() > before);
        TestSupport.idle();
    }

    @Test
    public void opensHistoryOfEachTypePullsOlderAndCountsOtherChats() {
        for (int i = 0; i < 21; i++)
            save(teamId, otherId, 1, "消息" + i).setIsRead(0);
        save(teamId, myId, 2, "[图片]");
        save(teamId, otherId, 3, "[语音]");
        save(teamId, otherId, 4, "[视频]");
        DfMessage unread = save(team2, otherId, 1, "别处");
        unread.setIsRead(0);
        DBHelper.dfMessageDao.update(unread);
        ChatActivity_ c = open(0);
        assertEquals("登山队", ((TextView) c.findViewById(R.id.title)).getText().toString());
        assertEquals(20, c.adapter.getCount());
        assertEquals("1", c.messagecount.getText().toString());
        waitFor(() -> DBHelper.dfMessageDao.unreadCount(myId, null) == 1);
        assertEquals("消息4", ((TextView) row(c, 0, R.id.chat_text)).getText().toString());
        assertEquals("小李", ((TextView) row(c, 0, R.id.chat_name)).getText().toString());
        assertEquals(View.VISIBLE, row(c, 17, R.id.chat_image).getVisibility());
        assertEquals(View.VISIBLE, row(c, 17, R.id.chat_avatar_right).getVisibility());
        assertEquals(View.GONE, row(c, 17, R.id.chat_text).getVisibility());
        assertEquals("♪ 5\"", ((TextView) row(c, 18, R.id.chat_voice)).getText().toString());
        assertEquals(View.VISIBLE, row(c, 19, R.id.chat_video).getVisibility());
        assertEquals(View.VISIBLE, row(c, 19, R.id.chat_avatar_left).getVisibility());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(c.swipe_layout, "mListener")).onRefresh();
        waitFor(() -> c.adapter.getCount() == 24);
        assertEquals("消息0", c.msgs.get(0).getContent());
    }

    @Test
    public void sendsTextShownSendingThenSentOrFailedAndInsertsEmoji() throws Exception {
        ChatActivity_ c = open(0);
        c.et_chat.setText("你好");
        c.findViewById(R.id.send_btn).performClick();
        assertEquals(0, DBHelper.dfMessageDao.getMsgList(myId, teamId, "你好").get(0).getSendState());
        TestSupport.idle();
        assertEquals("你好", c.msgs.get(0).getContent());
        waitFor(() -> c.msgs.get(0).getSendState() == 1);
        assertEquals(View.GONE, row(c, 0, R.id.chat_failed).getVisibility());
        assertEquals("你好", server.state.messages.get(0).get("content").getAsString());
        server.state.teams.remove(teamId);
        c.et_chat.setText("再见");
        c.findViewById(R.id.send_btn).performClick();
        waitFor(() -> c.msgs.size() == 2 && c.msgs.get(1).getSendState() == 2);
        assertEquals(View.VISIBLE, row(c, 1, R.id.chat_failed).getVisibility());
        assertEquals(2, DBHelper.dfMessageDao.getMsgList(myId, teamId, "").get(0).getSendState());
        c.findViewById(R.id.chat_face_btn).performClick();
        GridView emoji = (GridView) c.getSupportFragmentManager().findFragmentById(R.id.chat_eiv_inputview).getView();
        emoji.performItemClick(null, 0, 0);
        assertEquals(emoji.getAdapter().getItem(0).toString(), c.et_chat.getText().toString());
    }

    @Test
    public void sendsPhotoAndVoice() throws Exception {
        ChatActivity_ c = open(0);
        c.findViewById(R.id.chat_add_btn).performClick();
        ((ListView) c.resize.findViewById(R.id.list)).performItemClick(null, 0, 0);
        Intent album = shadowOf(c).getNextStartedActivity();
        File jpg = new File(c.getCacheDir(), "a.jpg");
        Files.write(jpg.toPath(), new byte[]{1, 2, 3});
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(new Photo("a.jpg", jpg.getPath()));
        shadowOf(c).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", photos));
        waitFor(() -> c.msgs.size() == 1 && c.msgs.get(0).getSendState() == 1);
        assertTrue(c.msgs.get(0).getFileUrl().startsWith("http"));
        row(c, 0, R.id.chat_image).performClick();
        assertEquals(ImageBrowserActivity_.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());

        c.findViewById(R.id.chat_voice_btn).performClick();
        assertEquals(View.VISIBLE, c.chat_radio_btn.getVisibility());
        c.chat_radio_btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, c.chat_radio_panel.getVisibility());
        Files.write(c.voiceFile.toPath(), new byte[]{4, 5}); // what the microphone records
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        c.chat_radio_btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.GONE, c.chat_radio_panel.getVisibility());
        waitFor(() -> c.msgs.size() == 2 && c.msgs.get(1).getSendState() == 1);
        assertEquals("2", c.msgs.get(1).getVoiceLength());
        assertEquals(3, server.state.messages.get(1).get("type").getAsInt());
        c.chat_radio_btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        c.chat_radio_btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        assertFalse(c.voiceFile.exists());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.msgs.get(1).getFileUrl()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        row(c, 1, R.id.chat_voice).performClick();
        TestSupport.idle();
        assertTrue(c.player.isPlaying());
    }

    @Test
    public void atOpensMemberListAndInsertsPickedName() throws Exception {
        post("team/editShowName", "token", otherToken, "id", teamId, "showName", "小李");
        ChatActivity_ c = open(0);
        c.et_chat.getText().append("@");
        Intent pick = shadowOf(c).getNextStartedActivity();
        GroupUserListActivity_ g = Robolectric.buildActivity(GroupUserListActivity_.class, pick).setup().get();
        GridView users = g.findViewById(R.id.gridview);
        waitFor(() -> users.getCount() == 1);
        users.performItemClick(null, 0, 0);
        shadowOf(c).receiveResult(pick, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
        assertEquals("@小李 ", c.et_chat.getText().toString());
    }

    @Test
    public void pushedMessagesShowInOpenChatOrCountAndNotifyUnlessMuted() throws Exception {
        Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        ChatActivity_ c = open(0);
        sendAsOther(teamId, "大家好");
        waitFor(() -> c.msgs.size() == 1);
        assertEquals("大家好", c.msgs.get(0).getContent());
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        sendAsOther(team2, "骑车去");
        waitFor(() -> shadowOf(nm).size() == 1);
        assertEquals("1", c.messagecount.getText().toString());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("骑车去", shadowOf(n).getContentText().toString());
        ActivityController<ChatActivity_> k = Robolectric.buildActivity(ChatActivity_.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup();
        waitFor(() -> k.get().msgs.size() == 1 && k.get().bean != null);
        assertEquals("骑车去", k.get().msgs.get(0).getContent());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, shadowOf(nm).size());
        waitFor(() -> "0".equals(c.messagecount.getText().toString()));
        k.pause().stop().destroy();

        post("team/changeMessagePush", "token", token, "teamId", team2, "isPush", "1");
        long before = pool().getCompletedTaskCount();
        sendAsOther(team2, "静音");
        waitFor(() -> "1".equals(c.messagecount.getText().toString()) && c.msgs.size() == 1);
        httpDone(before);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void pushedMessageNotifiesWithNoChatOpen() throws Exception {
        Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) AppClass_.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        sendAsOther(teamId, "在吗");
        waitFor(() -> shadowOf(nm).size() == 1);
        assertEquals("在吗", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test
    public void subGroupChatFollowsUpdateChatAndTeamLeftClosesChats() throws Exception {
        ChatActivity_ c = open(0);
        assertEquals(View.GONE, c.go_groupChat.getVisibility());
        post("team/createGroup", "token", token, "id", teamId, "groupCount", "1");
        String gid = post("team/groupList", "token", token, "id", teamId).getJSONObject("responses")
                .getJSONArray("groupList").getJSONObject(0).getString("id");
        post("team/joinGroup", "token", token, "groupId", gid);
        c.sendBroadcast(new Intent("com.selrozo.quanliren.ChatActivity.UPDATECHAT"));
        waitFor(() -> c.go_groupChat.getVisibility() == View.VISIBLE);
        c.go_groupChat.performClick();
        ChatActivity_ g = next(c);
        assertEquals(gid, g.chatId());
        assertEquals(View.VISIBLE, g.tv_group_title.getVisibility());
        post("team/leaveTeam", "token", token, "id", teamId, "managerId", otherId);
        c.sendBroadcast(new Intent("com.selrozo.quanliren.MyLeaveMessageActivity.UPDATEDATA"));
        waitFor(() -> c.isFinishing() && g.isFinishing());
    }

    @Test
    public void giftBroadcastPacketResultAndDateCloseUpdateTheList() {
        ChatActivity_ c = open(0);
        c.sendBroadcast(new Intent("com.selrozo.quanliren.ChatActivity.ADDGIFTMSG").putExtra("bean", save(teamId, otherId, 1, "礼物")));
        waitFor(() -> c.msgs.size() == 1);
        c.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("bean", save(teamId, myId, 1, "红包")));
        waitFor(() -> c.msgs.size() == 2);
        save(teamId, otherId, 1, "后来");
        c.onActivityResult(9, Activity.RESULT_OK, null);
        waitFor(() -> c.adapter.getCount() == 3);
        assertEquals("后来", c.msgs.get(2).getContent());
    }

}
