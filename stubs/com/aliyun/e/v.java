// Stands in for the short-video SDK's dubber listener: reports music errors.
package com.aliyun.e;

class v implements com.aliyun.e.a.a.Listener {

    private final m recorder;

    v(m recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onError(int code) {
        report(recorder, code);
    }

    /** Ends the recording with the error and tells the recorder's listener. */
    static void report(m recorder, int code) {
        recorder.f(code);
        if (recorder.j != null) {
            recorder.j.onError(code);
        }
    }
}
