// Stands in for the short-video SDK's native H.264 encoder ids.
package com.a.a;

public enum d {
    ALIVC_CODEC_H264_FFMPEG(0), ALIVC_CODEC_H264_OPENH264(1), ALIVC_CODEC_H264_HARDWARE(2);

    private final int value;

    d(int value) {
        this.value = value;
    }

    public int a() {
        return value;
    }
}
