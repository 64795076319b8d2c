// Stands in for the short-video SDK's music cutter (writes a music segment to a file).
package com.aliyun.e.b;

public class d {

    /** No decoder here: nothing is cut, so the dub reads the source itself. */
    public boolean a(String source, String dest, long start, long duration) {
        return false;
    }

    /** Releases the decoder. */
    public void a() {
    }
}
