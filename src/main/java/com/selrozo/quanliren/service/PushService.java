package com.selrozo.quanliren.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.selrozo.quanliren.activity.MapActivity;
import com.selrozo.quanliren.activity.user.ChatActivity;
import com.selrozo.quanliren.bean.DfMessage;
import com.selrozo.quanliren.bean.LoginUser;
import com.selrozo.quanliren.dao.DBHelper;
import com.selrozo.quanliren.util.URL;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Push connection: one JSON object per line over TCP to URL.IP:URL.PORT, logged in with the
 * stored token. Incoming messages are stored and broadcast.
 */
public class PushService extends Service {

    private static final String TAG = "PushService";
    public static final String CHECKCONNECT = "com.selrozo.quan.service.checkconnect";
    public static final String OUTLINE = "com.selrozo.quan.service.outline";
    public static final String ADDMSG = "com.selrozo.quanliren.ChatActivity.ADDMSG";
    public static final String JOINTEAM = "com.selrozo.quanliren.activity.base.BaseActivity";

    private Socket socket;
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
        IntentFilter filter = new IntentFilter(CHECKCONNECT);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(checkReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(checkReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        connect();
        return START_STICKY;
    }

    /**
     * Opens a new connection unless one for the current login is open; stops when nobody is
     * logged in.
     */
    private synchronized void connect() {
        LoginUser user = DBHelper.loginUserDao.getUser();
        if (user == null || TextUtils.isEmpty(user.getToken())) {
            stopSelf();
            return;
        }
        if (socket != null && !socket.isClosed() && user.getToken().equals(token)) {
            return;
        }
        close();
        final Socket s = new Socket();
        socket = s;
        token = user.getToken();
        final String userId = user.getId();
        final String loginToken = token;
        new Thread(() -> run(s, userId, loginToken), TAG).start();
    }

    private void run(Socket s, String userId, String loginToken) {
        try {
            s.connect(new InetSocketAddress(URL.IP, URL.PORT), 15000);
            OutputStream out = s.getOutputStream();
            JSONObject login = new JSONObject().put("cmd", "login").put("token", loginToken);
            out.write((login + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().length() > 0 && !handle(line, userId)) {
                    break;
                }
            }
        } catch (Exception e) {
            if (!s.isClosed()) {
                Log.w(TAG, "connection lost", e);
            }
        } finally {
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
            sendBroadcast(new Intent(OUTLINE));
            stopSelf();
            return false;
        } else if ("order_sendmessage".equals(cmd)) {
            DfMessage bean = new Gson().fromJson(jo.getJSONObject("message").toString(), DfMessage.class);
            if (bean.getMsgid() != null && DBHelper.dfMessageDao.getByMsgid(userId, bean.getMsgid()) != null) {
                return true;
            }
            bean.setId(0);
            bean.setUserid(userId);
            bean.setChatId(TextUtils.isEmpty(bean.getGroupId()) ? bean.getTeamId() : bean.getGroupId());
            bean.setIsRead(0);
            bean.setSendState(1);
            DBHelper.dfMessageDao.save(bean);
            sendBroadcast(new Intent(ADDMSG).putExtra("bean", bean));
            if (bean.getType() != 11 && !bean.getChatId().equals(ChatActivity.openChat)) {
                new Handler(Looper.getMainLooper()).post(() -> ChatActivity.notifyMsg(this, bean));
            }
            if (bean.getType() == 11) {
                sendBroadcast(new Intent(MapActivity.USER_LOCATION_UPDATE).putExtra("bean", bean));
            }
        } else if ("jointeam".equals(cmd)) {
            sendBroadcast(new Intent(JOINTEAM).putExtra("msg", jo.optString("msg")));
        }
        return true;
    }

    private synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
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
