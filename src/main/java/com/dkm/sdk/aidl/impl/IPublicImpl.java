package com.dkm.sdk.aidl.impl;

import android.os.Binder;

/**
 * The SDK's public binder, registered with RePlugin for its plugins.
 */
public class IPublicImpl extends Binder {
}
