package com.selrozo.quanliren;

import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrozo.quanliren.bean.LoginUser;
import com.selrozo.quanliren.dao.DBHelper;
import com.selrozo.quanliren.util.Util;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the backend server of stubs/ in-process, its set-up calls, and waiting for async-http answers. */
public final class TestSupport {

    private TestSupport() {
    }

    public static backend.Server startServer() throws java.io.IOException {
        return backend.Server.start(Integer.parseInt(Util.getPropertiesValue("port")),
                Integer.parseInt(Util.getPropertiesValue("socket")));
    }

    /** Stops the server and the singletons that outlive a test. */
    public static void tearDown(backend.Server server) {
        if (server != null) {
            server.stop();
        }
        ImageLoader.getInstance().destroy();
        com.selrozo.quanliren.application.AM.getActivityManager().popAllActivity();
        // Screens are never paused here: the chat a test left open would silence notifications.
        com.selrozo.quanliren.activity.user.ChatActivity.openChat = null;
    }

    /** Posts a form to the server as the app would and returns the envelope. */
    public static JSONObject post(String path, String... keyValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < keyValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new java.net.URL(com.selrozo.quanliren.util.URL.URL
                    + "/client/" + path + ".shtml").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Signs a user in through the server's SMS login and registration; returns the user JSON with its token. */
    public static JSONObject registerUser(String mobile, String nickname) throws Exception {
        post("reg/valiUserMobile", "mobile", mobile);
        String code = backend.Server.current().state.lastSmsCode(mobile);
        JSONObject user = post("reg/valiAuthCode", "mobile", mobile, "authcode", code).getJSONObject("responses");
        post("user/editInfo", "token", user.getString("token"), "nickname", nickname, "sex", "1",
                "birthday", "1990-05-03", "content", "签名");
        return user;
    }

    /** Registers a user on the server and stores it as the app's login user. */
    public static JSONObject loginAs(String mobile, String nickname) throws Exception {
        JSONObject user = registerUser(mobile, nickname);
        DBHelper.loginUserDao.clearTable();
        DBHelper.loginUserDao.create(new LoginUser(user.getString("id"), mobile, "", user.getString("token")));
        return user;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (async-http answers arrive through it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
