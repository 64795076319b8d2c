// Stands in for the short-video SDK's encoder settings of a recording.
package com.aliyun.struct.recorder;

import com.aliyun.struct.encoder.VideoCodecs;

public class MediaInfo {

    private VideoCodecs videoCodec = VideoCodecs.H264_HARDWARE;
    private int crf = 23;
    private int encoderFps = 30;

    public VideoCodecs getVideoCodec() {
        return videoCodec;
    }

    public int getCrf() {
        return crf;
    }

    public int getEncoderFps() {
        return encoderFps;
    }
}
