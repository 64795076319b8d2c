// Stands in for the short-video SDK's native video quality levels.
package com.a.a;

public enum b {
    High(1), Super(0), Meidan(2), Low(3), Poor(4), ExtraPoor(5);

    private final int value;

    b(int value) {
        this.value = value;
    }

    public int a() {
        return value;
    }
}
