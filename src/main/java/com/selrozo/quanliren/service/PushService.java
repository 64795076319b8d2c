/*
 * Keeps one long-lived push socket per logged-in token. connect runs on start and on each
 * CHECKCONNECT broadcast: it stops the service when no token is stored, does nothing while a
 * socket for the same token is open, and otherwise closes the old socket and starts a reader
 * thread. The thread sends the login line, then passes each non-blank line to handle until the
 * stream ends, an outline arrives or an error occurs. New chat messages are checked for duplicates
 * by msgid, stored under a local owner and chat id, and broadcast; for chats not on screen they
 * become a notification when settings and the team's push flag allow it.
 */
package com.selrozo.quanliren.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.selrozo.quanliren.activity.MapActivity;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.user.ChatActivity;
import com.selrozo.quanliren.activity.user.ChatActivity_;
import com.selrozo.quanliren.application.AppClass;
import com.selrozo.quanliren.application.AppClass_;
import com.selrozo.quanliren.bean.DfMessage;
import com.selrozo.quanliren.bean.LoginUser;
import com.selrozo.quanliren.dao.DBHelper;
import com.selrozo.quanliren.http.MyJsonHttpResponseHandler;
import com.selrozo.quanliren.util.URL;
import com.selrozo.quanliren.util.Util;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Push connection: one JSON object per line over TLS to URL.IP:URL.PORT, logged in with the
 * stored token. Incoming messages are stored and broadcast.
 */
public class PushService extends Service {

    private static final String TAG = "PushService";
    /**
     * Receiving this action makes the service run connect again.
     */
    public static final String CHECKCONNECT = "com.selrozo.quan.service.checkconnect";
    /**
     * Broadcast when the server ends this login.
     */
    public static final String OUTLINE = "com.selrozo.quan.service.outline";
    /**
     * Broadcast for each stored chat message, with the DfMessage as the extra "bean".
     */
    public static final String ADDMSG = "com.selrozo.quanliren.ChatActivity.ADDMSG";
    /**
     * Broadcast with the server's text as the extra "msg" when a jointeam line arrives.
     */
    public static final String JOINTEAM = "com.selrozo.quanliren.activity.base.BaseActivity";

    /**
     * Socket of the current reader thread; connect and close replace it while holding the
     * service's lock.
     */
    private Socket socket;
    /**
     * Token that the current socket logged in with, used to tell a new login from a repeated
     * connect call.
     */
    private String token;

    private final BroadcastReceiver checkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            connect();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(checkReceiver, new IntentFilter(CHECKCONNECT));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        connect();
        // START_STICKY makes the system recreate the service after it is killed, and
        // onStartCommand then connects again.
        return START_STICKY;
    }

    /**
     * Opens a new connection unless one for the current login is open; stops when nobody is
     * logged in.
     */
    private synchronized void connect() {
        LoginUser user = DBHelper.loginUserDao.getUser();
        if (user == null || TextUtils.isEmpty(user.getToken())) {
            // Without a token there is nothing to log in with, so the service ends itself.
            stopSelf();
            return;
        }
        // A closed socket, or one opened for a different token after a new login, falls through
        // and is replaced.
        if (socket != null && !socket.isClosed() && user.getToken().equals(token)) {
            return;
        }
        close();
        final Socket s = new Socket();
        // Assigned before the thread starts, so a later close() can stop a connect that is still
        // in progress.
        socket = s;
        token = user.getToken();
        final String userId = user.getId();
        final String loginToken = token;
        // Each thread gets its own socket and token, so the thread of a replaced socket ends
        // without touching the new one.
        new Thread(() -> run(s, userId, loginToken), TAG).start();
    }

    private void run(Socket s, String userId, String loginToken) {
        try {
            s.connect(new InetSocketAddress(URL.IP, URL.PORT), 15000);
            // Wraps the already connected plain socket; autoClose true means closing the TLS layer
            // closes s as well.
            SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(s, URL.IP, URL.PORT, true);
            // The server's certificate must name URL.IP.
            SSLParameters check = tls.getSSLParameters();
            check.setEndpointIdentificationAlgorithm("HTTPS");
            tls.setSSLParameters(check);
            OutputStream out = tls.getOutputStream();
            JSONObject login = new JSONObject().put("cmd", "login").put("token", loginToken);
            // The login is one JSON line, the same framing the read loop expects from the server.
            out.write((login + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(tls.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().length() > 0 && !handle(line, userId)) {
                    break;
                }
            }
        } catch (Exception e) {
            // A closed socket means close() ended it on purpose, so only an unexpected drop is
            // logged.
            if (!s.isClosed()) {
                Log.w(TAG, "connection lost", e);
            }
        } finally {
            // Closing here marks the socket closed, so the next connect call opens a fresh one.
            try {
                s.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Handles one line from the server; false ends the connection.
     */
    private boolean handle(String line, String userId) throws Exception {
        JSONObject jo = new JSONObject(line);
        String cmd = jo.optString("cmd");
        if ("outline".equals(cmd)) {
            // The server dropped this login's token: forget it, the screen goes to login.
            sendBroadcast(new Intent(OUTLINE));
            AppClass_.getInstance().dispose();
            // false ends the read loop, and run then closes the socket.
            return false;
        } else if ("order_sendmessage".equals(cmd)) {
            DfMessage bean = Util.jsonToBean(jo.getJSONObject("message").toString(), DfMessage.class);
            // A position (type 11) is for the map, not a chat message.
            if (bean.getType() == 11) {
                sendBroadcast(new Intent(MapActivity.USER_LOCATION_UPDATE).putExtra("bean", bean));
                return true;
            }
            // A msgid already stored for this owner is skipped, so the same message is neither
            // saved nor notified twice.
            if (bean.getMsgid() != null && DBHelper.dfMessageDao.getByMsgid(userId, bean.getMsgid()) != null) {
                return true;
            }
            // The server's id is dropped before saving, and the DAO's queries order and page by
            // local ids.
            bean.setId(0);
            bean.setOwnerId(userId);
            // Group messages are filed under their group id and others under their team id;
            // postNotification relies on this to tell them apart.
            bean.setChatId(TextUtils.isEmpty(bean.getGroupId()) ? bean.getTeamId() : bean.getGroupId());
            bean.setIsRead(0);
            bean.setSendState(1);
            DBHelper.dfMessageDao.save(bean);
            sendBroadcast(new Intent(ADDMSG).putExtra("bean", bean));
            // No notification for the chat the user has open, whose id ChatActivity.openChat
            // holds.
            if (!bean.getChatId().equals(ChatActivity.openChat)) {
                // Posted to the main thread, whose Looper the response handler created in
                // notifyMsg uses for its callbacks.
                new Handler(Looper.getMainLooper()).post(() -> notifyMsg(bean));
            }
        } else if ("jointeam".equals(cmd)) {
            sendBroadcast(new Intent(JOINTEAM).putExtra("msg", jo.optString("msg")));
        }
        return true;
    }

    /** Notifies when the reminder switch is on and the message's team has push on for the user (isPush 0). */
    private void notifyMsg(final DfMessage m) {
        final AppClass ac = AppClass_.getInstance();
        // Checked when the post runs, so a logout in between stops the notification.
        if (!ac.cs.isMsgNotify() || ac.getLoginUser() == null)
            return;
        RequestParams params = new RequestParams();
        params.put("token", ac.getLoginUser().getToken());
        // The team detail request uses the message's team id, even for group messages.
        params.put("id", m.getTeamId());
        ac.finalHttp.post(URL.TEAMDETAIL, params, new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccessRetCode(JSONObject jo) throws Throwable {
                if (jo.getJSONObject("responses").optInt("isPush") == 0)
                    postNotification(ac, m);
            }
        });
    }

    private void postNotification(AppClass ac, DfMessage m) {
        String cid = m.getChatId();
        // extraId stays null for a team chat, where chatId equals teamId, and carries the group id
        // otherwise.
        Intent i = ChatActivity_.intent(this).type(ChatActivity.ChatType.group).teamId(m.getTeamId())
                .extraId(cid.equals(m.getTeamId()) ? null : cid).get();
        // The chat id's hash is both request code and notification id, so each chat has one
        // notification, replaced by its newest message.
        PendingIntent pi = PendingIntent.getActivity(this, cid.hashCode(), i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From Android 8 a channel, not the defaults, sets sound and vibration: one channel per switch pair.
        String ch = "chat" + ac.cs.isMsgSound() + ac.cs.isMsgVibrate();
        // ch reads like "chattruefalse" for sound on and vibration off; a channel's settings
        // cannot change once it is created, so each combination needs its own id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel c = new NotificationChannel(ch, "聊天消息", NotificationManager.IMPORTANCE_DEFAULT);
            if (!ac.cs.isMsgSound())
                c.setSound(null, null);
            c.enableVibration(ac.cs.isMsgVibrate());
            nm.createNotificationChannel(c);
        }
        // Before Android 8 these defaults choose the sound and vibration instead of a channel.
        nm.notify(cid.hashCode(), new NotificationCompat.Builder(this, ch).setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(m.getNickname()).setContentText(m.getContent()).setAutoCancel(true)
                .setDefaults((ac.cs.isMsgSound() ? Notification.DEFAULT_SOUND : 0)
                        | (ac.cs.isMsgVibrate() ? Notification.DEFAULT_VIBRATE : 0))
                .setContentIntent(pi).build());
    }

    private synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
            // Nulling it lets connect see that no live socket exists.
            socket = null;
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(checkReceiver);
        close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
