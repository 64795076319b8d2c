/*
 * Builds the launcher activity and reads the first activity it starts: login when no user is
 * stored, main after TestSupport.loginAs has stored one, and in that case PushService must also be
 * started.
 */
package com.selrozo.quanliren.activity;

import android.content.Intent;

import com.selrozo.quanliren.ServerTest;
import com.selrozo.quanliren.TestSupport;
import com.selrozo.quanliren.activity.user.LoginActivity_;
import com.selrozo.quanliren.service.PushService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The launcher goes to login without a stored user, to main with one. */
public class WelcomeActivityTest extends ServerTest {

    private String next() {
        // setup() runs the full create-start-resume sequence, so the launcher has already made its
        // choice when the started intent is read.
        WelcomeActivity_ welcome = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void startsOnLoginWithoutUser() {
        assertEquals(LoginActivity_.class.getName(), next());
    }

    @Test
    public void startsOnMainWithStoredUser() throws Exception {
        TestSupport.loginAs("13800000001", "小王");
        assertEquals(MainActivity_.class.getName(), next());
        // Service starts are recorded on the application, not on the activity.
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushService.class.getName(), push.getComponent().getClassName());
    }
}
