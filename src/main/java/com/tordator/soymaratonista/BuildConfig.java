package com.tordator.soymaratonista;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
