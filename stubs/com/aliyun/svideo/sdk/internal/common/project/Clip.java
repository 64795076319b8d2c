// Stands in for the short-video SDK's recorded clip (one part file).
package com.aliyun.svideo.sdk.internal.common.project;

public class Clip {

    private final String path;

    public Clip(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
