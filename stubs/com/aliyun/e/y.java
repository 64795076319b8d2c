// Stands in for the short-video SDK's recorder: builds the project's m and drives it.
package com.aliyun.e;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.c.c.b;
import com.aliyun.c.c.h;
import com.aliyun.e.c.e;

public class y {

    private final m recorder;

    public y(Context context) {
        final Handler main = new Handler(Looper.getMainLooper());
        h.a(y.class.getName(), new com.aliyun.c.c.a(new b() {
            @Override
            public void a(Runnable event) {
                main.post(event);
            }
        }));
        recorder = new m(context, new com.aliyun.e.a.a());
    }

    public void setOutputPath(String path) {
        recorder.a(path);
    }

    public void setVideoSize(int width, int height) {
        recorder.a(width);
        recorder.b(height);
    }

    public void setVideoBitrate(int bitrate) {
        recorder.d(bitrate);
    }

    public void setMaxDuration(int ms) {
        recorder.e().setMaxDuration(ms);
    }

    public void setRecordCallback(e listener) {
        recorder.a(listener);
    }

    /** Refused with -600002 through the callback while there is no licence. */
    public void startRecording() {
        recorder.a();
    }

    public void destroy() {
        recorder.f();
    }
}
