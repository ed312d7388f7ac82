// Stand-in for RePlugin's host library build flags (not on Maven Central).
package com.qihoo360.mobilesafe.core;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
