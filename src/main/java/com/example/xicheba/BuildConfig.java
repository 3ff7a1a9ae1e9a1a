package com.example.xicheba;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
