// Stands in for the short-video SDK's native dubbing (puts music under a video; no engine here: copies the video).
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

    /** -1 when a source file is missing, else 0; the output is the video as it is (no mixing here). */
    public int start(String output) {
        try {
            if (!new File(dub).isFile()) return -1;
            java.nio.file.Files.copy(new File(video).toPath(), new File(output).toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return 0;
        } catch (java.io.IOException e) {
            return -1;
        }
    }

    public void Dispose() {
    }
}
