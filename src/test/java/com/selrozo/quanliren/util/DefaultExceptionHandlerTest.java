/*
 * Calls the process-wide default uncaught-exception handler directly on the test thread, then
 * inspects the result through Robolectric shadows. The next alarm's PendingIntent must target
 * WelcomeActivity_, the current process must be marked as killed, and the crash toast must appear.
 */
package com.selrozo.quanliren.util;

import android.app.AlarmManager;
import android.os.Process;

import com.selrozo.quanliren.TestSupport;
import com.selrozo.quanliren.activity.WelcomeActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A crash tells the user, schedules the launcher through AlarmManager and ends the process. */
@RunWith(RobolectricTestRunner.class)
public class DefaultExceptionHandlerTest {

    @Test
    public void crashSchedulesRestart() {
        Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
        // The test never installs the handler, so it must already be in place once the application
        // has started under Robolectric.
        assertTrue(h instanceof DefaultExceptionHandler);
        h.uncaughtException(Thread.currentThread(), new IllegalStateException("test crash"));
        AlarmManager am = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(WelcomeActivity_.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // waitFor lets the toast appear after uncaughtException has returned.
        TestSupport.waitFor(() -> "很抱歉,程序出现异常,即将退出.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
