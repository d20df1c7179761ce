package com.thegrizzlylabs.sardineandroid;

public final class R {
    private R() {
    }
}
