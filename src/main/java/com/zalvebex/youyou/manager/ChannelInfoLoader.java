package com.zalvebex.youyou.manager;

import android.content.Context;
import android.text.TextUtils;

/**
 * Hands the signed-in user's id, once there is one, to the listener.
 */
public class ChannelInfoLoader {

    public interface OnChannelLoadedListener {
        void onChannelLoaded(String userId);
    }

    private final OnChannelLoadedListener listener;

    public ChannelInfoLoader(OnChannelLoadedListener listener) {
        this.listener = listener;
    }

    public void load(Context context) {
        String userId = UserManager.getInstance().getUserID();
        if (!TextUtils.isEmpty(userId)) {
            listener.onChannelLoaded(userId);
        }
    }
}
