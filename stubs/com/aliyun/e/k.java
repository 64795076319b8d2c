// Stands in for the short-video SDK's clip manager of a recording.
package com.aliyun.e;

import android.content.Context;

import com.aliyun.svideo.sdk.internal.common.project.Clip;

import java.util.ArrayList;
import java.util.List;

class k {

    private final List<Clip> clips = new ArrayList<>();
    private int maxDuration;

    k(Context context) {
    }

    void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    /** Max duration in ms. */
    int a() {
        return maxDuration;
    }

    List<Clip> h() {
        return clips;
    }
}
