// Stands in for the short-video SDK's audio-ready step: starts the recording.
package com.aliyun.e;

class u implements Runnable {

    private final m recorder;

    u(m recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        recorder.h();
    }
}
