// Stands in for the short-video SDK's event dispatcher (runs an event somewhere).
package com.aliyun.c.c;

public interface b {
    void a(Runnable event);
}
