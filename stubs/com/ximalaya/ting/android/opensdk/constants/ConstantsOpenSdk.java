// Stand-in for the Ximalaya open SDK's constants.
package com.ximalaya.ting.android.opensdk.constants;

public final class ConstantsOpenSdk {
    public static boolean isDebug;

    private ConstantsOpenSdk() {
    }
}
