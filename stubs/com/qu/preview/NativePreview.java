// Stands in for the short-video SDK's native camera preview (no engine here).
package com.qu.preview;

public class NativePreview {

    public static void setRate(long preview, float rate) {
    }
}
