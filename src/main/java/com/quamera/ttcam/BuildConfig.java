package com.quamera.ttcam;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
