// Stands in for the short-video SDK's registry of event channels, keyed by component class name.
package com.aliyun.c.c;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class h {

    private static final Map<String, a> channels = new ConcurrentHashMap<>();

    public static void a(String name, a channel) {
        channels.put(name, channel);
    }

    public static a b(String name) {
        return channels.get(name);
    }
}
