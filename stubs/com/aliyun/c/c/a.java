// Stands in for the short-video SDK's event channel of one component: a dispatcher and a log.
package com.aliyun.c.c;

import android.util.Log;

public class a {

    private final b dispatcher;

    public a(b dispatcher) {
        this.dispatcher = dispatcher;
    }

    public b b() {
        return dispatcher;
    }

    public void onEvent(String name, String value) {
        Log.i("AliyunEvent", name + ": " + value);
    }
}
