// Stands in for the short-video SDK's audio codec ids (native values).
package com.a.a;

public enum a_2 {
    SoftAAC(86018);

    private final int value;

    a_2(int value) {
        this.value = value;
    }

    public int a() {
        return value;
    }
}
