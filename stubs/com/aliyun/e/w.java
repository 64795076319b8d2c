// Stands in for the short-video SDK's "video finished" event.
package com.aliyun.e;

import java.io.File;

class w implements Runnable {

    private final String path;
    private final boolean verify;

    w(m recorder, String path, boolean verify) {
        this.path = path;
        this.verify = verify;
    }

    @Override
    public void run() {
        String state = verify && !new File(path).isFile() ? "missing" : "ok";
        com.aliyun.c.c.h.b(y.class.getName()).onEvent("record_finish", path + " " + state);
    }
}
