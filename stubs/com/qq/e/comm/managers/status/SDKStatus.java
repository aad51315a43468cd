// Stand-in for the GDT (Tencent Ads) SDK's SDKStatus; the app only probes that this class exists.
package com.qq.e.comm.managers.status;

public final class SDKStatus {
    private SDKStatus() {
    }
}
