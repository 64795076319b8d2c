/*
 * Runs the push channel end to end. After login and team creation, the main screen opens and push
 * starts. A second user then joins the team, and the join notice must appear as a toast. Next, a
 * raw TLS socket logs in with a fresh token for the same account, and the server answers by
 * sending outline to the app's earlier connection and closing it.
 */
package com.selrozo.quanliren.service;

import com.selrozo.quanliren.ServerTest;
import com.selrozo.quanliren.TestSupport;
import com.selrozo.quanliren.activity.MainActivity_;
import com.selrozo.quanliren.activity.user.LoginActivity_;
import com.selrozo.quanliren.dao.DBHelper;
import com.selrozo.quanliren.util.URL;

import org.json.JSONObject;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLSocketFactory;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The push connection: a join notice shows on the open screen; a login elsewhere brings back the login screen. */
public class PushServiceTest extends ServerTest {

    @Test
    public void joinNoticeThenOutlineToLogin() throws Exception {
        String mobile = "13800000041";
        JSONObject me = TestSupport.loginAs(mobile, "甲");
        String team = TestSupport.createTeam(me.getString("token"), "登山队", "availableDays", "7");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        TestSupport.startPush();

        TestSupport.joinTeam(TestSupport.registerUser("13800000042", "乙").getString("token"), team);
        // The expected text is built from the joiner's nickname and the team name given above.
        TestSupport.waitFor(() -> "乙加入了团队\"登山队\"".equals(ShadowToast.getTextOfLatestToast()));

        // The same user logs in on another device, which opens its own push connection.
        String token = TestSupport.smsLogin(mobile).getString("token");
        // The server reads one JSON object per line. A login line with a valid token replaces that
        // user's current connection, so the app's connection gets {"cmd":"outline"}. The socket
        // stays open until the main screen finishes.
        try (Socket elsewhere = SSLSocketFactory.getDefault().createSocket(URL.IP, URL.PORT)) {
            elsewhere.getOutputStream().write(("{\"cmd\":\"login\",\"token\":\"" + token + "\"}\n")
                    .getBytes(StandardCharsets.UTF_8));
            TestSupport.waitFor(main::isFinishing);
        }
        // After outline, the app is expected to start the login screen and clear the stored login
        // user.
        assertTrue(TestSupport.startedCount(LoginActivity_.class) > 0);
        assertNull(DBHelper.loginUserDao.getUser());
    }
}
