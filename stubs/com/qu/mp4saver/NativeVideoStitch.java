// Stands in for the short-video SDK's native clip stitcher: joins the clip files' bytes (no real muxing).
package com.qu.mp4saver;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class NativeVideoStitch {

    /** -1 when an input file is missing or the output can't be written, else 0. */
    public static int stitchVideo(String[] paths, String output) {
        try (OutputStream out = new FileOutputStream(output)) {
            for (String path : paths) {
                out.write(Files.readAllBytes(Paths.get(path)));
            }
            return 0;
        } catch (IOException e) {
            new java.io.File(output).delete();
            return -1;
        }
    }
}
