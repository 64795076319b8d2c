/*
 * Runs one chat: the team chat, or the user's sub-group chat when extraId is set, with chatId
 * choosing between them. Messages come from the local DBHelper store in pages of 20 into msgs and
 * are shown through ChatMessageAdapter. A send first stores and shows the message with state 0,
 * then posts it, and changeSend broadcasts the result so receiverUI can update the row. Voice is
 * recorded while the button is held, photos and videos arrive through activity results, and
 * openChat marks the chat on screen.
 */
package com.selrozo.quanliren.activity.user;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.demo.recorder.AliyunVideoRecorder;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.loopj.android.http.RequestParams;
import com.selrozo.quanliren.activity.MapActivity_;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.base.BaseActivity;
import com.selrozo.quanliren.activity.group.GroupDetailActivity_;
import com.selrozo.quanliren.activity.group.GroupGroupingActivity_;
import com.selrozo.quanliren.activity.group.GroupUserListActivity;
import com.selrozo.quanliren.activity.group.GroupUserListActivity_;
import com.selrozo.quanliren.activity.image.ImageBrowserActivity_;
import com.selrozo.quanliren.adapter.ChatMessageAdapter;
import com.selrozo.quanliren.bean.DfMessage;
import com.selrozo.quanliren.bean.ImageBean;
import com.selrozo.quanliren.bean.TeamDetailBean;
import com.selrozo.quanliren.bean.TeamUser;
import com.selrozo.quanliren.bean.User;
import com.selrozo.quanliren.custom.ChatPlayVideoFragment_;
import com.selrozo.quanliren.custom.emoji.XhsEmoticonsKeyBoardBar;
import com.selrozo.quanliren.dao.DBHelper;
import com.selrozo.quanliren.http.MyJsonHttpResponseHandler;
import com.selrozo.quanliren.pull.swipe.SwipeRefreshLayout;
import com.selrozo.quanliren.service.PushService;
import com.selrozo.quanliren.util.StaticFactory;
import com.selrozo.quanliren.util.URL;
import com.selrozo.quanliren.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * Team chat (teamId) or, with extraId = sub-group id, the chat of the user's sub-group in that team.
 */
@EActivity
public class ChatActivity extends BaseActivity {

    public enum ChatType {
        group
    }

    /**
     * Sent after each send result, with the updated message in the bean extra.
     */
    public static final String CHANGESEND = "com.selrozo.quanliren.ChatActivity.CHANGESEND";
    /**
     * Sent after messages are marked read, so unread counts are read again.
     */
    static final String REFEREMSGCOUNT = "com.selrozo.quanliren.MyLeaveMessageActivity.REFEREMSGCOUNT";

    /**
     * Team id; it is also the chat id unless extraId is set.
     */
    @Extra
    String teamId;
    @Extra
    TeamDetailBean bean;
    @Extra
    ChatType type;
    /**
     * Sub-group id; a non-empty value makes this the sub-group chat.
     */
    @Extra
    String extraId;
    @Extra
    User friend;
    /**
     * Local row id of a message to open at; 0 or less opens at the newest message.
     */
    @Extra
    int msgid;

    @SystemService
    NotificationManager nm;
    @SystemService
    AudioManager audioManager;
    @SystemService
    SensorManager mSensorManager;

    @ViewById
    ImageView right_icon;
    @ViewById
    TextView messagecount;
    @ViewById
    View pop_bg;
    @ViewById
    XhsEmoticonsKeyBoardBar resize;
    @ViewById
    TextView chat_radio_btn;
    @ViewById
    View chat_radio_panel;
    @ViewById(R.id.list)
    ListView listview;
    @ViewById
    SwipeRefreshLayout swipe_layout;
    @ViewById
    ImageView voicesize;
    @ViewById
    View loading;
    @ViewById
    ImageView delete;
    @ViewById
    TextView tv_group_title;
    @ViewById
    View layout_bottom;
    @ViewById
    View chat_add_btn;
    @ViewById
    EditText et_chat;
    @ViewById
    View go_groupChat;
    @ViewById
    View intoMap;

    ChatMessageAdapter adapter;
    final List<DfMessage> msgs = new ArrayList<DfMessage>();
    MediaRecorder recorder;
    /**
     * File of the recording in progress, kept until stopRecord sends or deletes it.
     */
    File voiceFile;
    /**
     * elapsedRealtime at the start of recording, used for the voice length in seconds.
     */
    long recordStart;
    MediaPlayer player;

    final SensorEventListener proximity = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent e) {
            boolean near = e.values[0] < e.sensor.getMaximumRange();
            // Near the ear, audio is routed to the earpiece in communication mode; away from it,
            // back to the speaker.
            audioManager.setMode(near ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(!near);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ChatActivity_ binds the views and calls init() from this call.
        setContentView(R.layout.activity_chat);
    }

    @Override
    public void init() {
        super.init();
        // Provisional title; loadTeam replaces it with the team title.
        title.setText(friend != null ? friend.getNickname() : "");
        tv_group_title.setVisibility(isGroup() ? View.VISIBLE : View.GONE);
        adapter = new ChatMessageAdapter(this, myId(), new ChatMessageAdapter.OnMsgClickListener() {
            @Override
            public void onMsgClick(DfMessage m) {
                msgClick(m);
            }
        });
        listview.setAdapter(adapter);
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOlder();
            }
        });
        resize.setOnKeyBoardBarListener(new XhsEmoticonsKeyBoardBar.OnKeyBoardBarListener() {
            @Override
            public void onSend(String text) {
                sendText(text);
            }
        });
        et_chat.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly one new character at start that is an @ opens the member picker with
                // request code 66.
                if (count == 1 && s.charAt(start) == '@') {
                    GroupUserListActivity_.intent(ChatActivity.this).alt(true).teamId(teamId).groupId(extraId)
                            .type(isGroup() ? GroupUserListActivity.PostType.group : GroupUserListActivity.PostType.team)
                            .startForResult(66);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        chat_radio_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Hold to record, slide onto the delete icon to mark it for cancelling, release to
                // send unless the finger is over the icon.
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecord();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        delete.setSelected(overDelete(e));
                        break;
                    case MotionEvent.ACTION_UP:
                        stopRecord(!overDelete(e));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        stopRecord(false);
                        break;
                }
                return true;
            }
        });
        // updateCount runs before the background clearUnReadMessage finishes; that method's
        // REFEREMSGCOUNT broadcast refreshes the count afterwards.
        loadTeam(false);
        getMsgListInit();
        clearUnReadMessage();
        updateCount();
    }

    boolean isGroup() {
        return !TextUtils.isEmpty(extraId);
    }

    String chatId() {
        return isGroup() ? extraId : teamId;
    }

    String myId() {
        // Requires a logged-in user; every query and send keyed by id depends on it.
        return ac.getLoginUser().getId();
    }

    User me() {
        User u = DBHelper.userTableDao.getUser(myId());
        // Falls back to a User built from the id and two empty strings when the local table has no
        // row for it.
        return u != null ? u : new User(myId(), "", "");
    }

    /** Reads the team detail: sub-group of the user (go_groupChat), and with close, whether the team is still the user's. */
    void loadTeam(final boolean close) {
        ac.finalHttp.post(URL.TEAMDETAIL, getAjaxParams("id", teamId), new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccessRetCode(JSONObject jo) throws Throwable {
                // Replaces the bean extra with the fresh detail, which groupDetail and
                // go_groupChat read.
                bean = Util.jsonToBean(jo.getString("responses"), TeamDetailBean.class);
                String gid = bean.getGroupId() == null ? "" : bean.getGroupId();
                // && binds tighter than ||. The chat closes when close is set and the user is
                // missing from a non-null member list, or, in a sub-group chat, when the team's
                // group id no longer matches extraId.
                if (close && bean.getUserList() != null && !isMember(bean.getUserList())
                        || isGroup() && !gid.equals(extraId)) {
                    finish();
                    return;
                }
                title.setText(bean.getTitle());
                // The sub-group shortcut appears only in the team chat, and only when the user has
                // a sub-group.
                go_groupChat.setVisibility(!isGroup() && gid.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailRetCode(JSONObject jo) {
                super.onFailRetCode(jo);
                // With close, failing to read the team also closes the chat.
                if (close)
                    finish();
            }

            @Override
            public void onFailure() {
                super.onFailure();
                if (close)
                    finish();
            }
        });
    }

    boolean isMember(List<TeamUser> users) {
        for (TeamUser u : users) {
            if (myId().equals(u.getUserId()))
                return true;
        }
        return false;
    }

    @Click
    void groupDetail(View v) {
        // The team chat opens the team detail; the sub-group chat opens the grouping screen once
        // bean has loaded.
        if (!isGroup()) {
            GroupDetailActivity_.intent(this).teamId(teamId).start();
        } else if (bean != null) {
            GroupGroupingActivity_.intent(this).bean(bean).start();
        }
    }

    @Click
    void go_groupChat(View v) {
        if (bean != null && !TextUtils.isEmpty(bean.getGroupId())) {
            // Starts a second ChatActivity for the sub-group on top of this one.
            ChatActivity_.intent(this).type(type).friend(friend).teamId(teamId).extraId(bean.getGroupId()).start();
        }
    }

    @Click
    void intoMap(View v) {
        // gid is empty in the team chat.
        MapActivity_.intent(this).tid(teamId).gid(isGroup() ? extraId : "").start();
    }

    @Receiver(actions = {"com.selrozo.quanliren.ChatActivity.ADDGIFTMSG", REFEREMSGCOUNT,
            PushService.ADDMSG, CHANGESEND, "com.selrozo.quanliren.ChatActivity.UPDATECHAT"})
    void receiver(Intent intent) {
        // All five actions go to receiverUI, which tells them apart by action.
        receiverUI(intent);
    }

    @Receiver(actions = "com.selrozo.quanliren.MyLeaveMessageActivity.UPDATEDATA")
    void onDissolveGroup() {
        // Membership may have changed, so the team is reloaded with close, and the chat closes if
        // the user is gone.
        loadTeam(true);
    }

    @OnActivityResult(9)
    void onDateDetailClose() {
        // Request 9 reloads the message list from the store, whatever the result.
        getMsgListInit();
    }

    @OnActivityResult(10)
    void sendPacketResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && data.getSerializableExtra("bean") != null)
            scrollToLast((DfMessage) data.getSerializableExtra("bean"));
    }

    @OnActivityResult(66)
    void onSelectUserResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null)
            return;
        User u = (User) data.getSerializableExtra("user");
        Editable text = et_chat.getText();
        // Cursor position, or 0 when there is no selection (-1).
        int at = Math.max(0, et_chat.getSelectionStart());
        String name = u.getNickname() + " ";
        // Avoids a double @: right after a typed @ only the nickname and a space are inserted;
        // anywhere else, @ plus the nickname and a space.
        text.insert(at, at > 0 && text.charAt(at - 1) == '@' ? name : "@" + name);
    }

    @OnActivityResult(101)
    void uploadPhoto(int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null)
            return;
        // Each picked photo is sent as its own type 2 message.
        ArrayList<Photo> photos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
        for (Photo p : photos) {
            sendFile(URL.SENDGROUPFILE, new File(p.path), null, 2, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11: the short-video recorder of AliyunVideoUtil.
        String path = data == null ? null : data.getStringExtra(AliyunVideoRecorder.OUTPUT_PATH);
        if (requestCode == 11 && resultCode == RESULT_OK && path != null) {
            File thumb = null;
            try {
                // A mini frame of the video is saved as a JPEG in the cache dir and sent as the
                // thumb; if that fails, the video is sent without one.
                Bitmap bmp = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                if (bmp != null) {
                    thumb = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
                    FileOutputStream out = new FileOutputStream(thumb);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendFile(URL.SENDGROUPVIDEO, new File(path), thumb, 4, 0);
        }
    }

    void sendText(String text) {
        try {
            // Type 1 is plain text; send reads msgid from the object that getMessage builds.
            JSONObject msg = DfMessage.getMessage(me(), 1);
            msg.put("content", text);
            send(URL.SEND_GROUP_MESSAGE, msg, getAjaxParams(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** type 2 image, 3 voice (seconds), 4 video (with thumb). */
    void sendFile(String url, File file, File thumb, int type, int seconds) {
        try {
            JSONObject msg = DfMessage.getMessage(me(), type);
            // Preview text by type: image, voice, otherwise video.
            msg.put("content", type == 2 ? "[图片]" : type == 3 ? "[语音]" : "[视频]");
            if (type == 3)
                msg.put("voiceLength", seconds + "");
            RequestParams params = getAjaxParams();
            params.put("type", type + "");
            params.put("file", file);
            if (thumb != null)
                params.put("thumb", thumb);
            String local = type == 2 ? "file://" + file.getPath() : file.getPath();
            send(url, msg, params, local, type == 2 ? local : thumb != null ? "file://" + thumb.getPath() : "");
        } catch (Exception e) {
            e.printStackTrace();
            showCustomToast("发送失败");
        }
    }

    /** Shows the message at once (sending), stores it and posts it; the answer marks it sent or failed. */
    void send(String url, JSONObject msg, RequestParams params, String fileUrl, String thumb) throws Exception {
        // teamId and chatId are both stored so that the store and the receivers can filter by
        // chat.
        msg.put("teamId", teamId);
        msg.put("groupId", isGroup() ? extraId : "");
        msg.put("chatId", chatId());
        JSONObject jo = new JSONObject();
        jo.put("cmd", "order_sendmessage");
        jo.put("sendUid", myId());
        jo.put("message", msg);
        jo.put("msgid", msg.getString("msgid"));
        // The whole command travels as one msgattr string next to any file fields.
        params.put("msgattr", jo.toString());
        // The local copy is parsed from the same JSON, so it carries the msgid that indexOf later
        // matches.
        final DfMessage dm = Util.jsonToBean(msg.toString(), DfMessage.class);
        dm.setOwnerId(myId());
        dm.setIsRead(1);
        // State 0 is sending; changeSend sets 1 for sent and 2 for failed.
        dm.setSendState(0);
        dm.setFileUrl(fileUrl);
        dm.setThumb(thumb);
        // Saved before posting, so a failed send still stays in the store, marked 2.
        DBHelper.dfMessageDao.save(dm);
        scrollToLast(dm);
        ac.finalHttp.post(url, params, new MyJsonHttpResponseHandler(mContext) {
            @Override
            public void onSuccessRetCode(JSONObject jo) throws Throwable {
                JSONObject res = jo.optJSONObject("responses");
                // For files, the server's URLs replace the local paths; the old thumb stays if
                // none comes back.
                if (res != null && res.has("fileUrl")) {
                    dm.setFileUrl(res.getString("fileUrl"));
                    dm.setThumb(res.optString("thumb", dm.getThumb()));
                }
                changeSend(dm, 1);
            }

            @Override
            public void onFailRetCode(JSONObject jo) {
                super.onFailRetCode(jo);
                changeSend(dm, 2);
            }

            @Override
            public void onFailure() {
                super.onFailure();
                changeSend(dm, 2);
            }
        });
    }

    void changeSend(DfMessage dm, int state) {
        dm.setSendState(state);
        DBHelper.dfMessageDao.update(dm);
        // Other screens and this one's receiver get the new state, and receiverUI swaps the row by
        // msgid.
        sendBroadcast(new Intent(CHANGESEND).putExtra("bean", dm));
    }

    void startRecord() {
        // Voice files go into the chat voice folder, named by start time.
        File dir = new File(StaticFactory.APKCardPathChatVoice);
        dir.mkdirs();
        voiceFile = new File(dir, System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFile.getPath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // Any setup failure frees the recorder and leaves it null, so a later stopRecord does
            // nothing.
            recorder.release();
            recorder = null;
            showCustomToast("无法录音");
            return;
        }
        // Only a recording that started shows the panel and counts time.
        recordStart = SystemClock.elapsedRealtime();
        chat_radio_btn.setText("松开 发送");
        delete.setSelected(false);
        pop_bg.setVisibility(View.VISIBLE);
        chat_radio_panel.setVisibility(View.VISIBLE);
    }

    void stopRecord(boolean send) {
        if (recorder == null)
            return;
        try {
            // If stop throws, the recording is not sent and its file is deleted.
            recorder.stop();
        } catch (RuntimeException e) {
            send = false;
        }
        recorder.release();
        recorder = null;
        chat_radio_btn.setText("按住 说话");
        pop_bg.setVisibility(View.GONE);
        chat_radio_panel.setVisibility(View.GONE);
        // Whole seconds, rounded down: 1.9 s gives 1, and 0.8 s gives 0, which is too short.
        int seconds = (int) ((SystemClock.elapsedRealtime() - recordStart) / 1000);
        if (send && seconds < 1) {
            showCustomToast("说话时间太短");
            send = false;
        }
        if (send)
            sendFile(URL.SENDGROUPFILE, voiceFile, null, 3, seconds);
        else
            voiceFile.delete();
    }

    boolean overDelete(MotionEvent e) {
        int[] location = new int[2];
        delete.getLocationOnScreen(location);
        // Counts only while the panel is shown; the raw screen coordinates are compared with the
        // icon's bounds on screen.
        return chat_radio_panel.getVisibility() == View.VISIBLE && e.getRawX() >= location[0] && e.getRawX() <= location[0] + delete.getWidth()
                && e.getRawY() >= location[1] && e.getRawY() <= location[1] + delete.getHeight();
    }

    void msgClick(DfMessage m) {
        // Type 2 opens the image browser, 3 plays the voice, 4 adds the video fragment on the back
        // stack; other types do nothing.
        if (m.getType() == 2) {
            ArrayList<ImageBean> list = new ArrayList<ImageBean>();
            list.add(new ImageBean(m.getFileUrl()));
            ImageBrowserActivity_.intent(this).mPosition(0).mProfile(list).isUserLogo(false).start();
        } else if (m.getType() == 3) {
            playVoice(m.getFileUrl());
        } else if (m.getType() == 4) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.video_container, ChatPlayVideoFragment_.builder().bean(m).build())
                    .addToBackStack(null).commit();
        }
    }

    void playVoice(String url) {
        // One player at a time: a new tap stops the previous clip.
        releasePlayer();
        try {
            player = new MediaPlayer();
            player.setDataSource(url);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Preparation is asynchronous, and playback starts in onPrepared.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            showCustomToast("播放失败");
        }
    }

    void releasePlayer() {
        if (player != null)
            player.release();
        player = null;
    }

    List<DfMessage> load(long beforeId) {
        // Up to 20 of the user's messages in this chat older than beforeId; Long.MAX_VALUE gives
        // the newest page.
        return DBHelper.dfMessageDao.getChatMsgList(myId(), chatId(), beforeId, 20);
    }

    void loadOlder() {
        if (!msgs.isEmpty()) {
            List<DfMessage> older = load(msgs.get(0).getId());
            // The older page goes in front; selecting its size keeps the previously first message
            // at the top.
            msgs.addAll(0, older);
            show();
            listview.setSelection(older.size());
        }
        swipe_layout.setRefreshing(false);
    }

    void show() {
        adapter.setList(msgs);
        adapter.notifyDataSetChanged();
    }

    void updateCount() {
        long n = DBHelper.dfMessageDao.unreadCount(myId(), chatId());
        // Caps the display, so 150 unread shows 99+.
        messagecount.setText(n > 99 ? "99+" : n + "");
        messagecount.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
    }

    int indexOf(String id) {
        for (int i = 0; i < msgs.size(); i++) {
            // Matched by the msgid string, which the CHANGESEND copies share with the listed row.
            if (TextUtils.equals(msgs.get(i).getMsgid(), id))
                return i;
        }
        return -1;
    }

    /** The chat on screen, whose messages are not notified. */
    public static String openChat;

    /**
     * Runs on the UI thread 200 ms after the call.
     */
    @UiThread(delay = 200)
    public void refresh() {
        show();
        swipe_layout.setRefreshing(false);
    }

    @UiThread
    public void getMsgListInitUI(List<DfMessage> list, List<DfMessage> downlist) {
        // downlist holds the older pages and goes before the newest page.
        msgs.clear();
        msgs.addAll(downlist);
        msgs.addAll(list);
        show();
        loading.setVisibility(View.GONE);
        int sel = msgs.size() - 1;
        // With msgid set, the row whose id equals it is selected; otherwise the last row.
        for (int i = 0; msgid > 0 && i < msgs.size(); i++) {
            if (msgs.get(i).getId() == msgid)
                sel = i;
        }
        listview.setSelection(sel);
    }

    @UiThread
    void receiverUI(Intent intent) {
        String action = intent.getAction();
        if (action.endsWith("UPDATECHAT")) {
            loadTeam(false);
        } else if (action.equals(REFEREMSGCOUNT)) {
            updateCount();
        } else {
            DfMessage m = (DfMessage) intent.getSerializableExtra("bean");
            if (m == null)
                return;
            int i = indexOf(m.getMsgid());
            // A change in send state swaps in the updated copy only if this chat lists it.
            if (action.equals(CHANGESEND)) {
                if (i >= 0) {
                    msgs.set(i, m);
                    refresh();
                }
            } else if (chatId().equals(m.getChatId())) {
                if (i < 0) {
                    scrollToLast(m);
                    clearUnReadMessage();
                }
            } else {
                // A message for another chat only changes the unread count.
                updateCount();
            }
        }
    }

    @UiThread
    void scrollToLast(DfMessage bean) {
        // With null, the list is only shown again and scrolled to the end.
        if (bean != null)
            msgs.add(bean);
        show();
        listview.setSelection(msgs.size() - 1);
    }

    @UiThread(delay = 1000)
    public void cancelNm() {
        // Cancels the notification whose id is chatId().hashCode().
        nm.cancel(chatId().hashCode());
    }

    @Background
    public void getMsgListInit() {
        // Runs on a background thread; the first page holds the newest 20 messages.
        List<DfMessage> list = load(Long.MAX_VALUE);
        List<DfMessage> downlist = new ArrayList<DfMessage>();
        // Older pages until the searched message (msgid) is loaded.
        List<DfMessage> page = list;
        // Stops once the oldest loaded id is at or below msgid, or the store has no older rows.
        while (msgid > 0 && !page.isEmpty() && page.get(0).getId() > msgid) {
            page = load(page.get(0).getId());
            downlist.addAll(0, page);
        }
        getMsgListInitUI(list, downlist);
    }

    @Background
    public void clearUnReadMessage() {
        // Marks the chat read in the store, then broadcasts so that counts refresh.
        DBHelper.dfMessageDao.markRead(myId(), chatId());
        sendBroadcast(new Intent(REFEREMSGCOUNT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // openChat is set on resume and cleared on pause only if it still holds this chat, so a
        // chat opened on top keeps its own value.
        openChat = chatId();
        cancelNm();
        // Proximity switching runs only while the screen is visible; devices without the sensor
        // skip it.
        Sensor s = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (s != null)
            mSensorManager.registerListener(proximity, s, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (chatId().equals(openChat))
            openChat = null;
        mSensorManager.unregisterListener(proximity);
        // Leaving the screen cancels any recording in progress without sending it.
        stopRecord(false);
    }

    @Override
    protected void onDestroy() {
        // Frees the voice player before the base class unregisters its receivers.
        releasePlayer();
        super.onDestroy();
    }
}
