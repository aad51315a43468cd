package com.zalvebex.youyou.manager;

import android.content.Context;

import com.zalvebex.youyou.ZalvebexApplication;

/**
 * Keeps the consumer id the server assigns once the device report is accepted.
 */
public class ConsumerManager {

    private static final ConsumerManager INSTANCE = new ConsumerManager();

    public static ConsumerManager getInstance() {
        return INSTANCE;
    }

    public void saveConsumerId(String consumerId) {
        ZalvebexApplication.getInstance().getSharedPreferences("consumer", Context.MODE_PRIVATE)
                .edit().putString("consumer_id", consumerId).apply();
    }
}
