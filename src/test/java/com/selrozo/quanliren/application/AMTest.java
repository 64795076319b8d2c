/*
 * Checks the app's activity stack AM through real Robolectric lifecycles, with two HtmlActivity_
 * instances and one LoginActivity_ at the start, and more screens built as the test goes on.
 */
package com.selrozo.quanliren.application;

import com.selrozo.quanliren.activity.user.HtmlActivity_;
import com.selrozo.quanliren.activity.user.LoginActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stack of open screens: kept by create/destroy, popped by class name or all at once. */
@RunWith(RobolectricTestRunner.class)
public class AMTest {

    @Test
    public void stackPopsByNameAndAll() {
        AM am = AM.getActivityManager();
        // AM is one shared instance, so it is emptied first. Screens left by earlier tests would
        // otherwise decide the contains checks.
        am.popAllActivity();
        String html = HtmlActivity_.class.getName(), login = LoginActivity_.class.getName();
        HtmlActivity_ h1 = Robolectric.buildActivity(HtmlActivity_.class).setup().get();
        HtmlActivity_ h2 = Robolectric.buildActivity(HtmlActivity_.class).setup().get();
        ActivityController<LoginActivity_> lc = Robolectric.buildActivity(LoginActivity_.class).setup();
        assertTrue(am.contains(html) && am.contains(login));
        am.popActivity(html);
        // Popping by name finishes every entry of that class, not only the newest one.
        assertTrue(h1.isFinishing() && h2.isFinishing() && !lc.get().isFinishing());
        assertFalse(am.contains(html));
        // destroy runs onDestroy, which is expected to drop the screen from the stack with no pop
        // call.
        lc.destroy();
        assertFalse(am.contains(login));
        LoginActivity_ l2 = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        am.popAllActivity();
        assertTrue(l2.isFinishing());
        assertFalse(am.contains(login));
    }
}
