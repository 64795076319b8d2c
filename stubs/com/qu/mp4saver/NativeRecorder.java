// Stands in for the short-video SDK's native mp4 recorder: handles only, no engine records here.
package com.qu.mp4saver;

import java.util.concurrent.atomic.AtomicLong;

public class NativeRecorder {

    public interface CallBack {
        void onError(int code);
    }

    private static final AtomicLong handles = new AtomicLong();

    public static long init() {
        return handles.incrementAndGet();
    }

    public static void setCallBack(long handle, CallBack callBack) {
    }

    public static void setMaxFrameDiff(long handle, long diff) {
    }

    public static void aSource(long handle, long audioInput) {
    }

    public static void vSource(long handle, long videoInput) {
    }

    public static void setParam(long handle, int key, int value) {
    }

    public static int prepareVideo(long handle, int width, int height, String path) {
        return 0;
    }

    public static void start(long handle) {
    }

    public static void stop(long handle) {
    }

    public static void cancel(long handle) {
    }

    public static void release(long handle) {
    }
}
