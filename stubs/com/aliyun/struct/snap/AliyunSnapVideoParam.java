// Stands in for the short-video SDK's recording screen settings.
package com.aliyun.struct.snap;

import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;

import java.io.Serializable;

public class AliyunSnapVideoParam implements Serializable {

    private int resolutionMode;
    private int ratioMode;
    /**
     * recordMode, needClip and sortMode are stored, but no getter returns them in this stub,
     * unlike the SDK's class, which has getters for them.
     */
    private int recordMode;
    private int beautyLevel;
    private boolean beautyStatus;
    private CameraType cameraType = CameraType.BACK;
    private FlashType flashType = FlashType.OFF;
    private boolean needClip;
    private int maxDuration;
    private int minDuration;
    private int videoBitrate;
    private int sortMode;

    /** 0..3: 360, 480, 540, 720 px wide. */
    public int getResolutionMode() {
        return resolutionMode;
    }

    /** 0 is 3:4, 1 is 1:1, 2 is 9:16. */
    public int getRatioMode() {
        return ratioMode;
    }

    public int getBeautyLevel() {
        return beautyLevel;
    }

    public boolean getBeautyStatus() {
        return beautyStatus;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public FlashType getFlashType() {
        return flashType;
    }

    /** Milliseconds. */
    public int getMaxDuration() {
        return maxDuration;
    }

    public int getMinDuration() {
        return minDuration;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public static class Builder {

        private final AliyunSnapVideoParam p = new AliyunSnapVideoParam();

        public Builder setResulutionMode(int mode) {
            p.resolutionMode = mode;
            return this;
        }

        public Builder setRatioMode(int mode) {
            p.ratioMode = mode;
            return this;
        }

        public Builder setRecordMode(int mode) {
            p.recordMode = mode;
            return this;
        }

        public Builder setBeautyLevel(int level) {
            p.beautyLevel = level;
            return this;
        }

        public Builder setBeautyStatus(boolean on) {
            p.beautyStatus = on;
            return this;
        }

        public Builder setCameraType(CameraType type) {
            p.cameraType = type;
            return this;
        }

        public Builder setFlashType(FlashType type) {
            p.flashType = type;
            return this;
        }

        public Builder setNeedClip(boolean needClip) {
            p.needClip = needClip;
            return this;
        }

        public Builder setMaxDuration(int ms) {
            p.maxDuration = ms;
            return this;
        }

        public Builder setMinDuration(int ms) {
            p.minDuration = ms;
            return this;
        }

        public Builder setVideoBitrate(int bitrate) {
            p.videoBitrate = bitrate;
            return this;
        }

        public Builder setSortMode(int mode) {
            p.sortMode = mode;
            return this;
        }

        public AliyunSnapVideoParam build() {
            return p;
        }
    }
}
