package com.mellelia.android.ladyshoes;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
