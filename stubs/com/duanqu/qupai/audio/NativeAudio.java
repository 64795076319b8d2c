// Stands in for the short-video SDK's native audio mixer (no engine here).
package com.duanqu.qupai.audio;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

public class NativeAudio {

    public interface Callback {
        void onError(int code);
    }

    private static final AtomicLong handles = new AtomicLong();
    private final long inputHandler = handles.incrementAndGet();

    public void setCallback(Callback callback) {
    }

    public long getInputHandler() {
        return inputHandler;
    }

    /** -1 when the music file is missing, else 0. */
    public int addSource(String path, long outStart, long start, long duration, boolean loop) {
        return new File(path).isFile() ? 0 : -1;
    }

    public void init() {
    }

    public void setTempo(long input, float tempo) {
    }

    public void pause() {
    }

    public void release() {
    }

    public void Dispose() {
    }
}
