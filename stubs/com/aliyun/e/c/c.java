// Stands in for the short-video SDK's camera-side callback type the recorder holds (unused here).
package com.aliyun.e.c;

public interface c {
}
