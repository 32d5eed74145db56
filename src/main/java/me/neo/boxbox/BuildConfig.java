package me.neo.boxbox;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
