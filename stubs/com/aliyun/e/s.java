// Stands in for the short-video SDK's recorder error event.
package com.aliyun.e;

class s implements Runnable {

    private final m recorder;
    private final int code;
    private final com.aliyun.c.c.a channel;

    s(m recorder, int code, com.aliyun.c.c.a channel) {
        this.recorder = recorder;
        this.code = code;
        this.channel = channel;
    }

    @Override
    public void run() {
        channel.onEvent("record_error", code + " " + recorder.q);
    }
}
