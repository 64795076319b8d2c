// Stands in for the short-video SDK's native dubbing (puts music under a video; no engine here).
package com.duanqu.qupai.audio;

import java.io.File;

public class NativeVideoDub {

    private String video;
    private String dub;

    public void setVideoSource(String path) {
        video = path;
    }

    public void setDubSource(String path, long start, long duration, boolean loop) {
        dub = path;
    }

    /** -1 when a source file is missing, else 0; nothing is written. */
    public int start(String output) {
        return new File(video).isFile() && new File(dub).isFile() ? 0 : -1;
    }

    public void Dispose() {
    }
}
