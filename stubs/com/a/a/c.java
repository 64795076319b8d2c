// Stands in for the short-video SDK's native recorder parameter keys.
package com.a.a;

public enum c {
    AudioCodecIdKey(0), VideoCodecIdKey(1), VideoCrfKey(2), VideoGopSizeKey(3), VideoBpsKey(4),
    VideoQualityKey(5), VideoRotateKey(6), VideoFpsKey(7);

    private final int value;

    c(int value) {
        this.value = value;
    }

    public int a() {
        return value;
    }
}
