// Stands in for the short-video SDK's flash setting.
package com.aliyun.struct.recorder;

public enum FlashType {
    OFF, ON
}
