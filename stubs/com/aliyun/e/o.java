// Stands in for the short-video SDK's native recorder callback: reports recorder errors.
package com.aliyun.e;

import com.qu.mp4saver.NativeRecorder;

class o implements NativeRecorder.CallBack {

    private final m recorder;

    o(m recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onError(int code) {
        v.report(recorder, code);
    }
}
