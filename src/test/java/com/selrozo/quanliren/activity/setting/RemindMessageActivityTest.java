/*
 * Opens the reminder screen from settings, flips its switches, opens a chat through ChatFixture
 * and sends messages into another team as another user. With notification off, the unread count
 * rises and nothing is posted. With notification back on and sound off, exactly one notification
 * appears, and its channel has no sound but vibrates.
 */
package com.selrozo.quanliren.activity.setting;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.CheckBox;

import com.selrozo.quanliren.TestSupport;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.user.ChatFixture;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.selrozo.quanliren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reminder switches decide whether and how an open chat notifies of another chat's message. */
public class RemindMessageActivityTest extends ChatFixture {

    @Test
    public void switchesTurnNotificationAndItsSoundOff() throws Exception {
        SettingActivity_ s = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        TestSupport.click(s, R.id.msg_set);
        Activity r = TestSupport.next(s);
        CheckBox notify = r.findViewById(R.id.cb_msg_notify), sound = r.findViewById(R.id.cb_msg_sound);
        // Both switches start on.
        assertTrue(notify.isChecked() && sound.isChecked());
        notify.performClick();
        TestSupport.startPush();
        Activity c = open(0);
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        sendAsOther(team2, "一");
        // The unread count of 1 proves the message arrived, so the zero notification count that
        // follows is meaningful.
        waitFor(() -> "1".equals(TestSupport.text(c.findViewById(R.id.messagecount))));
        assertEquals(0, shadowOf(nm).size());
        // Turns notification back on and sound off before the second message.
        notify.performClick();
        sound.performClick();
        sendAsOther(team2, "二");
        waitFor(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // Sound and vibration are read from the notification's channel, not from the notification
        // itself.
        NotificationChannel ch = nm.getNotificationChannel(n.getChannelId());
        assertNull(ch.getSound());
        assertTrue(ch.shouldVibrate());
    }
}
