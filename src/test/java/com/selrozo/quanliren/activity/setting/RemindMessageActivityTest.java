package com.selrozo.quanliren.activity.setting;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.CheckBox;

import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.user.ChatActivityTest;
import com.selrozo.quanliren.service.PushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.selrozo.quanliren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reminder switches decide whether and how an open chat notifies of another chat's message. */
@RunWith(RobolectricTestRunner.class)
public class RemindMessageActivityTest {
    final ChatActivityTest f = new ChatActivityTest();

    @Before
    public void setUp() throws Exception {
        f.startServer();
        f.setUp();
    }

    @After
    public void tearDown() {
        f.stopServer();
    }

    @Test
    public void switchesTurnNotificationAndItsSoundOff() throws Exception {
        SettingActivity_ s = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        s.findViewById(R.id.msg_set).performClick();
        Activity r = Robolectric.buildActivity(RemindMessageActivity_.class, shadowOf(s).getNextStartedActivity()).setup().get();
        CheckBox notify = r.findViewById(R.id.cb_msg_notify), sound = r.findViewById(R.id.cb_msg_sound);
        assertTrue(notify.isChecked() && sound.isChecked());
        notify.performClick();
        Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        Activity c = f.open(0);
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        f.sendAsOther(f.team2, "一");
        waitFor(() -> "1".equals(((android.widget.TextView) c.findViewById(R.id.messagecount)).getText().toString()));
        assertEquals(0, shadowOf(nm).size());
        notify.performClick();
        sound.performClick();
        f.sendAsOther(f.team2, "二");
        waitFor(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        NotificationChannel ch = nm.getNotificationChannel(n.getChannelId());
        assertNull(ch.getSound());
        assertTrue(ch.shouldVibrate());
    }
}
