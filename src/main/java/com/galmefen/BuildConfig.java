package com.galmefen;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
