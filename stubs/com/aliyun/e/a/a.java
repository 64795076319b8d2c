// Stands in for the short-video SDK's music dubber (plays music into a recording; no engine here).
package com.aliyun.e.a;

import java.io.File;

public class a {

    public interface Listener {
        void onError(int code);
    }

    private String musicPath;
    private Listener listener;

    public void a(String musicPath, int maxDuration, long start, long duration, float rate, boolean loop) {
        this.musicPath = musicPath;
    }

    public void a(Listener listener) {
        this.listener = listener;
    }

    /** Starts the music; a missing file is reported as -1. */
    public void a() {
        if (!new File(musicPath).isFile()) {
            listener.onError(-1);
        }
    }

    /** Stops the music. */
    public void b() {
    }
}
