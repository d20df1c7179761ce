package com.obvofen.sardineandroid;

public final class R {
    private R() {
    }
}
