package org.dralato;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
