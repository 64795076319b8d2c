// Stands in for the short-video SDK's music audio callback: a failing music source falls back to none.
package com.aliyun.e;

import com.duanqu.qupai.audio.NativeAudio;

class n implements NativeAudio.Callback {

    private final m recorder;

    n(m recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onError(int code) {
        recorder.a((String) null, 0L, 0L, false);
        recorder.f(code);
    }
}
