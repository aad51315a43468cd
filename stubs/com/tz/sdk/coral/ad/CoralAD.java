// Stand-in for the Coral (TZ) ad SDK's ad: its texts, and the listener its events go to.
package com.tz.sdk.coral.ad;

import com.tz.sdk.coral.callback.CoralADListener;

public class CoralAD {
    private final String icon;
    private final String title;
    private final String description;
    private final CoralADListener listener;

    public CoralAD(String icon, String title, String description, CoralADListener listener) {
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.listener = listener;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public CoralADListener getListener() {
        return listener;
    }
}
