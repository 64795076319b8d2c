// Stands in for the short-video SDK's camera choice.
package com.aliyun.struct.recorder;

public enum CameraType {
    BACK, FRONT
}
