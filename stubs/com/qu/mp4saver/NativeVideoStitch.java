// Stands in for the short-video SDK's native clip stitcher: checks the inputs, joins nothing.
package com.qu.mp4saver;

import java.io.File;

public class NativeVideoStitch {

    /** -1 when an input file is missing, else 0. */
    public static int stitchVideo(String[] paths, String output) {
        for (String path : paths) {
            if (!new File(path).isFile()) {
                return -1;
            }
        }
        return 0;
    }
}
