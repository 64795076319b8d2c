// Stands in for the short-video SDK's microphone capture feeding the native audio (no device here).
package com.aliyun.e.b;

import com.duanqu.qupai.audio.NativeAudio;

public class a {

    private NativeAudio target;

    /** The audio the microphone feeds; null while music is dubbed instead. */
    public void a(NativeAudio target) {
        this.target = target;
    }

    /** Opens the capture and runs onReady; nothing to open here, so at once. */
    public void a(Runnable onReady) {
        onReady.run();
    }

    public long a() {
        return target.getInputHandler();
    }

    /** Starts capturing. */
    public void b() {
    }

    /** Stops capturing; keep is false on cancel. */
    public void a(boolean keep) {
    }
}
