/*
 * Replaces the crash path for uncaught exceptions. It shows a short toast, prints the stack trace,
 * schedules the start screen to relaunch through AlarmManager, clears the activity stack and kills
 * the process. handleException starts the toast on its own thread, and uncaughtException then
 * waits a second before the process dies. The previous default handler is used only for a null
 * throwable.
 */
package com.selrozo.quanliren.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.selrozo.quanliren.activity.WelcomeActivity_;
import com.selrozo.quanliren.application.AM;
import com.selrozo.quanliren.application.AppClass;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultUEH;
    AppClass appClass;

    public DefaultExceptionHandler(AppClass appClass) {
        // This is captured at construction, so the object must be built before it is installed as
        // the default handler, or it would record itself.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        this.appClass = appClass;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        if (!handleException(e) && defaultUEH != null) {
            defaultUEH.uncaughtException(t, e);
        } else {

            try {
                // Gives the toast thread time to show its message before the process is killed.
                Thread.sleep(1000);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            System.err.println(sw);
            Intent intent = new Intent(appClass.getApplicationContext(),
                    WelcomeActivity_.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
            );
            PendingIntent restartIntent = PendingIntent
                    .getActivity(appClass.getApplicationContext(), 0, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager mgr = (AlarmManager) appClass.getSystemService(Context.ALARM_SERVICE);
            // RTC at the current time makes the alarm fire at once, and because the system holds
            // the alarm, it outlives the process kill below.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis(),
                    restartIntent); // 立即重启应用

            AM.getActivityManager().popAllActivity();
            android.os.Process.killProcess(android.os.Process.myPid());

        }
    }

    // 自定义错误处理,显示异常提示
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        new Thread() {
            public void run() {

                // A Toast needs a Looper on its thread, and loop() keeps this thread running so
                // the message can display until the process ends.
                Looper.prepare();
                Toast.makeText(appClass.getApplicationContext(),
                        "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_SHORT)
                        .show();
                Looper.loop();//消息循环
            }
        }.start();

        return true;
    }

}
