// Stands in for the short-video SDK's recorder listener.
package com.aliyun.e.c;

public interface e {

    void onError(int code);

    void onFinish(String outputPath);
}
