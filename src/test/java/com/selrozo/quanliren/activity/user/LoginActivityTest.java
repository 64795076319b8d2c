/*
 * Tests the login screen against the test server: phone login with an SMS code, the input checks,
 * WeChat login through the entry screen, and the user-agreement page. phoneLogin() enters a
 * number, requests a code, checks the countdown text, reads the code the server issued and submits
 * either that code or one that differs from it. It then returns the class of the screen that was
 * started, or null for a wrong code. A new number goes to registration, with the user stored and
 * the push service started; a registered number goes to the main screen.
 */
package com.selrozo.quanliren.activity.user;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.selrozo.quanliren.ServerTest;
import com.selrozo.quanliren.TestSupport;
import com.selrozo.quanliren.activity.MainActivity_;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.wxapi.WXEntryActivity;
import com.selrozo.quanliren.bean.User;
import com.selrozo.quanliren.dao.DBHelper;
import com.selrozo.quanliren.service.PushService;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Phone and WeChat login from the login screen, and the agreement it links. */
public class LoginActivityTest extends ServerTest {
    private LoginActivity_ login;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
    }

    private void type(int id, String text) {
        ((TextView) login.findViewById(id)).setText(text);
    }

    private void click(int id) {
        login.findViewById(id).performClick();
    }

    private String started() {
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda hand out the peeked intent; peeking leaves the
        // intent queued for later getNextStartedActivity calls.
        TestSupport.waitFor(() -> (next[0] = shadowOf(app).peekNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    /** Asks for a code (the button counts down meanwhile) and logs in with it. */
    private String phoneLogin(String mobile, boolean rightCode) {
        type(R.id.phoneNum, mobile);
        click(R.id.getVerCode);
        TextView button = login.findViewById(R.id.getVerCode);
        // The button turns disabled once the code request is made, which starts the countdown.
        TestSupport.waitFor(() -> !button.isEnabled());
        // Advancing exactly one second on the main looper makes the countdown label predictable
        // for the check below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新获取179", button.getText().toString());
        String code = server.state.lastSmsCode(mobile);
        // For a wrong code it uses 000000, or 111111 when 000000 is the real code, so the
        // submitted code always differs.
        type(R.id.verCode, rightCode ? code : code.equals("000000") ? "111111" : "000000");
        click(R.id.btn);
        // A wrong code starts no screen, so there is nothing to wait for.
        return rightCode ? started() : null;
    }

    @Test
    public void phoneLoginOpensRegistrationOrMain() throws Exception {
        assertEquals(UserRegActivity_.class.getName(), phoneLogin("13800000011", true));
        User u = (User) shadowOf(app).getNextStartedActivity().getSerializableExtra("user");
        // IsReg 0 marks a new number that still needs registration.
        assertEquals("0", u.getIsReg());
        assertEquals(u.getToken(), DBHelper.loginUserDao.getUser().getToken());
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(login.isFinishing());

        // Registering first makes the second number an existing user, which goes to the main
        // screen instead.
        TestSupport.registerUser("13800000012", "小李");
        login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        assertEquals(MainActivity_.class.getName(), phoneLogin("13800000012", true));
        assertEquals("13800000012", DBHelper.loginUserDao.getUser().getMobile());
    }

    @Test
    public void wrongCodeOrInvalidMobileStoresNothing() {
        // Ten digits, one short of a mobile number, fail the check on both buttons, each with its
        // own toast.
        type(R.id.phoneNum, "1380000001");
        click(R.id.getVerCode);
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        click(R.id.btn);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // Neither check reached the server.
        assertTrue(server.state.smsCodes.isEmpty());
        phoneLogin("13800000013", false);
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The three toasts are the two format errors and 验证码错误; the code request for the valid
        // number adds none.
        assertEquals(3, ShadowToast.shownToastCount());
        assertNull(DBHelper.loginUserDao.getUser());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wechatLoginThroughEntryActivity() {
        click(R.id.wxlogin);
        // Tapping WeChat login hands off to an activity in WeChat's package.
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // What WeChat sends back to the entry screen after the user signs in.
        Bundle b = new Bundle();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-7";
        resp.toBundle(b);
        // Along with the response bundle, the intent carries the sender extras that the entry
        // screen's SDK handling reads.
        Intent i = new Intent(app, WXEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 0, "com.tencent.mm"));
        // The entry screen finishes as soon as it has handled the response.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, i).setup().get().isFinishing());
        assertEquals(MainActivity_.class.getName(), started());
        // The server created a user from the code wx-7, and that user's token is the one stored
        // locally.
        backend.State.User u = server.state.users.values().iterator().next();
        assertEquals("wx-7", u.wxCode);
        assertEquals(u.token, DBHelper.loginUserDao.getUser().getToken());
        // The login screen also closes after a WeChat login.
        assertTrue(login.isFinishing());
    }

    @Test
    public void agreementPage() throws Exception {
        click(R.id.tv_seek);
        HtmlActivity_ html = Robolectric.buildActivity(HtmlActivity_.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("用户协议", ((TextView) html.findViewById(R.id.title)).getText().toString());
        String url = shadowOf((WebView) html.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/services.html", url);
        String page = new String(html.getAssets().open(url.substring(22)).readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page.contains("登录即表示您同意本协议"));
    }
}
