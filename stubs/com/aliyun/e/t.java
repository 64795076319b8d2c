// Stands in for the short-video SDK's audio callback: reports native audio errors.
package com.aliyun.e;

import com.duanqu.qupai.audio.NativeAudio;

class t implements NativeAudio.Callback {

    private final m recorder;

    t(m recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onError(int code) {
        v.report(recorder, code);
    }
}
