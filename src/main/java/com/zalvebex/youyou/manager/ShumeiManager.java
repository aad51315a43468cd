package com.zalvebex.youyou.manager;

import com.zalvebex.youyou.utils.DeviceUuidFactory;

/**
 * The device id sent with logins for anti-fraud checks: this install's stable device id.
 */
public class ShumeiManager {

    private static final ShumeiManager INSTANCE = new ShumeiManager();

    public static ShumeiManager getInstance() {
        return INSTANCE;
    }

    public String getShumeiDeviceId() {
        return new DeviceUuidFactory().getDeviceUuid().toString();
    }
}
