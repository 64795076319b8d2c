/*
 * Drives the chat screen, opened from the main screen's team list through the ChatFixture helpers,
 * against the test server and the local message database. Tests seed messages straight into the
 * DAO; send text, photos, voice and emoji through the UI; receive pushes sent as 小李; follow the
 * sub-group chat; and feed gift, red-packet and reload results back in. Much of the work runs off
 * the main thread, so checks on the server or the database are polled with waitFor. Rows are
 * inspected by asking the adapter for a fresh view at a position.
 */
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

import com.selrozo.quanliren.TestSupport;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.group.GroupUserListActivity_;
import com.selrozo.quanliren.activity.image.ImageBrowserActivity_;
import com.selrozo.quanliren.application.AppClass_;
import com.selrozo.quanliren.bean.DfMessage;
import com.selrozo.quanliren.dao.DBHelper;
import com.selrozo.quanliren.pull.swipe.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.selrozo.quanliren.TestSupport.post;
import static com.selrozo.quanliren.TestSupport.text;
import static com.selrozo.quanliren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen against the stubs/ server, opened from main's team list. */
public class ChatActivityTest extends ChatFixture {

    @Test
    public void opensHistoryOfEachTypePullsOlderAndCountsOtherChats() {
        // 21 text messages plus three media messages make 24 in this chat. The screen shows the
        // newest 20, so 消息0 to 消息3 fall out (24 − 20 = 4), row 0 is 消息4, and the image, voice and
        // video messages are rows 17, 18 and 19.
        for (int i = 0; i < 21; i++)
            save(teamId, otherId, 1, "消息" + i).setIsRead(0);
        save(teamId, myId, 2, "[图片]");
        save(teamId, otherId, 3, "[语音]");
        save(teamId, otherId, 4, "[视频]");
        // A message in the other team, stored as unread, counts toward the badge for other chats,
        // not toward this one.
        DfMessage unread = save(team2, otherId, 1, "别处");
        unread.setIsRead(0);
        DBHelper.dfMessageDao.update(unread);
        ChatActivity_ c = open(0);
        assertEquals("登山队", text(c.findViewById(R.id.title)));
        assertEquals(20, c.adapter.getCount());
        // messagecount shows the unread messages of other chats, here the one in 骑行队.
        assertEquals("1", c.messagecount.getText().toString());
        // Once this chat is open, only the 骑行队 message may stay unread for the user.
        waitFor(() -> DBHelper.dfMessageDao.unreadCount(myId, null) == 1);
        assertEquals("消息4", text(row(c, 0, R.id.chat_text)));
        assertEquals("小李", text(row(c, 0, R.id.chat_name)));
        // Row 17 is the image sent by 小王: drawn as a picture with the avatar on the right and no
        // text bubble.
        assertEquals(View.VISIBLE, row(c, 17, R.id.chat_image).getVisibility());
        assertEquals(View.VISIBLE, row(c, 17, R.id.chat_avatar_right).getVisibility());
        assertEquals(View.GONE, row(c, 17, R.id.chat_text).getVisibility());
        // Voice rows show a note sign and the stored voice length of 5 seconds.
        assertEquals("♪ 5\"", text(row(c, 18, R.id.chat_voice)));
        assertEquals(View.VISIBLE, row(c, 19, R.id.chat_video).getVisibility());
        assertEquals(View.VISIBLE, row(c, 19, R.id.chat_avatar_left).getVisibility());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(c.swipe_layout, "mListener")).onRefresh();
        // The four older messages are added at the front, making all 24 present with 消息0 first.
        waitFor(() -> c.adapter.getCount() == 24);
        assertEquals("消息0", c.msgs.get(0).getContent());
    }

    @Test
    public void sendsTextShownSendingThenSentOrFailedAndInsertsEmoji() throws Exception {
        ChatActivity_ c = open(0);
        c.et_chat.setText("你好");
        c.findViewById(R.id.send_btn).performClick();
        // The message is stored locally in send state 0 before any reply; the checks below show
        // that 1 means sent and 2 means failed.
        assertEquals(0, DBHelper.dfMessageDao.getMsgList(myId, teamId, "你好").get(0).getSendState());
        TestSupport.idle();
        assertEquals("你好", c.msgs.get(0).getContent());
        waitFor(() -> c.msgs.get(0).getSendState() == 1);
        assertEquals(View.GONE, row(c, 0, R.id.chat_failed).getVisibility());
        assertEquals("你好", server.state.messages.get(0).get("content").getAsString());
        // Removing the team from the server makes the next send fail.
        server.state.teams.remove(teamId);
        c.et_chat.setText("再见");
        c.findViewById(R.id.send_btn).performClick();
        waitFor(() -> c.msgs.size() == 2 && c.msgs.get(1).getSendState() == 2);
        assertEquals(View.VISIBLE, row(c, 1, R.id.chat_failed).getVisibility());
        // Index 0 holds a failed message while 你好 was sent, so this entry is 再见.
        assertEquals(2, DBHelper.dfMessageDao.getMsgList(myId, teamId, "").get(0).getSendState());
        c.findViewById(R.id.chat_face_btn).performClick();
        // The emoji panel is a fragment whose root view is the grid.
        GridView emoji = (GridView) c.getSupportFragmentManager().findFragmentById(R.id.chat_eiv_inputview).getView();
        emoji.performItemClick(null, 0, 0);
        // Picking the first emoji with an empty input leaves exactly that emoji's text in the
        // input.
        assertEquals(emoji.getAdapter().getItem(0).toString(), c.et_chat.getText().toString());
    }

    @Test
    public void sendsPhotoAndVoice() throws Exception {
        ChatActivity_ c = open(0);
        c.findViewById(R.id.chat_add_btn).performClick();
        ((ListView) c.resize.findViewById(R.id.list)).performItemClick(null, 0, 0);
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), Activity.RESULT_OK, TestSupport.albumResult(c));
        waitFor(() -> c.msgs.size() == 1 && c.msgs.get(0).getSendState() == 1);
        // Once the photo is sent, the message's file URL points to the uploaded file.
        assertTrue(c.msgs.get(0).getFileUrl().startsWith("http"));
        row(c, 0, R.id.chat_image).performClick();
        assertEquals(ImageBrowserActivity_.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());

        c.findViewById(R.id.chat_voice_btn).performClick();
        assertEquals(View.VISIBLE, c.chat_radio_btn.getVisibility());
        // Holding the button down starts recording and shows the recording panel.
        c.chat_radio_btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, c.chat_radio_panel.getVisibility());
        Files.write(c.voiceFile.toPath(), new byte[]{4, 5}); // what the microphone records
        // Advancing two seconds on the main looper makes the recorded length 2, which is checked
        // below as the voice length.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        c.chat_radio_btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.GONE, c.chat_radio_panel.getVisibility());
        waitFor(() -> c.msgs.size() == 2 && c.msgs.get(1).getSendState() == 1);
        assertEquals("2", c.msgs.get(1).getVoiceLength());
        // The type numbers follow the seeded history above: 1 text, 2 image, 3 voice and 4 video.
        assertEquals(3, server.state.messages.get(1).get("type").getAsInt());
        c.chat_radio_btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A cancelled touch discards the recording and deletes the file instead of sending it.
        c.chat_radio_btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        assertFalse(c.voiceFile.exists());
        // Registers a 2000 ms media entry for the voice URL, so the shadow player can prepare and
        // play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.msgs.get(1).getFileUrl()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        row(c, 1, R.id.chat_voice).performClick();
        TestSupport.idle();
        assertTrue(c.player.isPlaying());
    }

    @Test
    public void atOpensMemberListAndInsertsPickedName() throws Exception {
        // The display name set inside the team is what the picker shows and inserts.
        post("team/editShowName", "token", otherToken, "id", teamId, "showName", "小李");
        ChatActivity_ c = open(0);
        // Typing @ by itself opens the member list.
        c.et_chat.getText().append("@");
        GroupUserListActivity_ g = TestSupport.next(c);
        GridView users = g.findViewById(R.id.gridview);
        // The team has 小王 and 小李, but the grid lists only 小李, leaving out the current user.
        waitFor(() -> users.getCount() == 1);
        users.performItemClick(null, 0, 0);
        TestSupport.result(c, g);
        assertEquals("@小李 ", c.et_chat.getText().toString());
    }

    @Test
    public void pushedMessagesShowInOpenChatOrCountAndNotifyUnlessMuted() throws Exception {
        // Starts the push channel, so messages from the server reach the app.
        TestSupport.startPush();
        ChatActivity_ c = open(0);
        sendAsOther(teamId, "大家好");
        waitFor(() -> c.msgs.size() == 1);
        assertEquals("大家好", c.msgs.get(0).getContent());
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message for a chat that is not open raises the badge and posts a notification.
        sendAsOther(team2, "骑车去");
        waitFor(() -> shadowOf(nm).size() == 1);
        assertEquals("1", c.messagecount.getText().toString());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("骑车去", shadowOf(n).getContentText().toString());
        // Opens the chat the way tapping the notification would, by using the intent saved in its
        // PendingIntent.
        ActivityController<ChatActivity_> k = Robolectric.buildActivity(ChatActivity_.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup();
        waitFor(() -> k.get().msgs.size() == 1 && k.get().bean != null);
        assertEquals("骑车去", k.get().msgs.get(0).getContent());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Opening that chat cancels its notification and marks the message read, so the badge in
        // the first chat drops back to 0.
        assertEquals(0, shadowOf(nm).size());
        waitFor(() -> "0".equals(c.messagecount.getText().toString()));
        k.pause().stop().destroy();

        // isPush 1 mutes 骑行队: later messages still raise the count but post no notification.
        post("team/changeMessagePush", "token", token, "teamId", team2, "isPush", "1");
        long before = TestSupport.httpAnswered();
        sendAsOther(team2, "静音");
        waitFor(() -> "1".equals(c.messagecount.getText().toString()) && c.msgs.size() == 1);
        TestSupport.httpDone(before);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void pushedMessageNotifiesWithNoChatOpen() throws Exception {
        TestSupport.startPush();
        // With no activity open, the notification manager is reached through the application.
        NotificationManager nm = (NotificationManager) AppClass_.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        sendAsOther(teamId, "在吗");
        waitFor(() -> shadowOf(nm).size() == 1);
        assertEquals("在吗", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test
    public void subGroupChatFollowsUpdateChatAndTeamLeftClosesChats() throws Exception {
        ChatActivity_ c = open(0);
        assertEquals(View.GONE, c.go_groupChat.getVisibility());
        // Creates one sub-group in the team; 小王 joins it below.
        post("team/createGroup", "token", token, "id", teamId, "groupCount", "1");
        String gid = post("team/groupList", "token", token, "id", teamId).getJSONObject("responses")
                .getJSONArray("groupList").getJSONObject(0).getString("id");
        post("team/joinGroup", "token", token, "groupId", gid);
        // UPDATECHAT makes the open chat reload, which shows the sub-group button now that the
        // user is in a group.
        c.sendBroadcast(new Intent("com.selrozo.quanliren.ChatActivity.UPDATECHAT"));
        waitFor(() -> c.go_groupChat.getVisibility() == View.VISIBLE);
        c.go_groupChat.performClick();
        ChatActivity_ g = nextChat(c);
        // The sub-group chat is keyed by the group's id, not by the team's id.
        assertEquals(gid, g.chatId());
        assertEquals(View.VISIBLE, g.tv_group_title.getVisibility());
        // Leaving hands management to 小李; the UPDATEDATA broadcast then closes both the team chat
        // and its sub-group chat.
        post("team/leaveTeam", "token", token, "id", teamId, "managerId", otherId);
        c.sendBroadcast(new Intent("com.selrozo.quanliren.MyLeaveMessageActivity.UPDATEDATA"));
        waitFor(() -> c.isFinishing() && g.isFinishing());
    }

    @Test
    public void giftBroadcastPacketResultAndDateCloseUpdateTheList() {
        ChatActivity_ c = open(0);
        // A gift message arrives by broadcast, with the message bean as an extra.
        c.sendBroadcast(new Intent("com.selrozo.quanliren.ChatActivity.ADDGIFTMSG").putExtra("bean", save(teamId, otherId, 1, "礼物")));
        waitFor(() -> c.msgs.size() == 1);
        // Request code 10 returns a sent red packet as a bean; request code 9 carries no data and
        // makes the screen reload from the database, which picks up 后来, saved just before.
        c.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("bean", save(teamId, myId, 1, "红包")));
        waitFor(() -> c.msgs.size() == 2);
        save(teamId, otherId, 1, "后来");
        c.onActivityResult(9, Activity.RESULT_OK, null);
        // The count of 3 is the gift, the red packet and 后来.
        waitFor(() -> c.adapter.getCount() == 3);
        assertEquals("后来", c.msgs.get(2).getContent());
    }

}
