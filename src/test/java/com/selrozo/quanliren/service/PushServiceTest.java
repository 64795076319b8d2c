package com.selrozo.quanliren.service;

import android.app.Application;
import android.content.Intent;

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

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push connection: a join notice shows on the open screen; a login elsewhere brings back the login screen. */
public class PushServiceTest extends ServerTest {

    @Test
    public void joinNoticeThenOutlineToLogin() throws Exception {
        String mobile = "13800000041";
        JSONObject me = TestSupport.loginAs(mobile, "甲");
        String team = TestSupport.post("team/editTeam", "token", me.getString("token"), "title", "登山队",
                "password", "1234", "availableDays", "7").getJSONObject("responses").getString("id");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        String id = me.getString("id");
        TestSupport.waitFor(() -> server.online(id));

        String other = TestSupport.registerUser("13800000042", "乙").getString("token");
        TestSupport.post("team/joinTeam", "token", other, "id", team, "password", "1234");
        TestSupport.waitFor(() -> "乙加入了团队\"登山队\"".equals(ShadowToast.getTextOfLatestToast()));

        // The same user logs in on another device, which opens its own push connection.
        TestSupport.post("reg/valiUserMobile", "mobile", mobile);
        String token = TestSupport.post("reg/valiAuthCode", "mobile", mobile, "authcode",
                server.state.lastSmsCode(mobile)).getJSONObject("responses").getString("token");
        try (Socket elsewhere = new Socket(URL.IP, URL.PORT)) {
            elsewhere.getOutputStream().write(("{\"cmd\":\"login\",\"token\":\"" + token + "\"}\n")
                    .getBytes(StandardCharsets.UTF_8));
            TestSupport.waitFor(main::isFinishing);
        }
        Application app = RuntimeEnvironment.getApplication();
        boolean login = false;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            login |= LoginActivity_.class.getName().equals(i.getComponent().getClassName());
        assertTrue(login);
        assertNull(DBHelper.loginUserDao.getUser());
    }
}
