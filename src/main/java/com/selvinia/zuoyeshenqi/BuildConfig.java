package com.selvinia.zuoyeshenqi;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
