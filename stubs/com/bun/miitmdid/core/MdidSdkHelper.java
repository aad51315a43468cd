// Stand-in for the MSA OAID SDK. No device vendor's OAID service is present, so the helper answers
// as the SDK does on an unsupported device: not supported, no supplier, and the matching code.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public final class MdidSdkHelper {
    /** The SDK's "device not supported" result. */
    private static final int DEVICE_NOSUPPORT = 1008612;

    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        listener.OnSupport(false, null);
        return DEVICE_NOSUPPORT;
    }
}
