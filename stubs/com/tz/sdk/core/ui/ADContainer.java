// Stand-in for the Coral (TZ) ad SDK's ad container view: holds one ad, reports it shown when
// attached and clicked when tapped.
package com.tz.sdk.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tz.sdk.coral.ad.CoralAD;

public class ADContainer extends FrameLayout {
    private CoralAD ad;

    public ADContainer(Context context) {
        super(context);
    }

    public ADContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdModel(CoralAD ad) {
        this.ad = ad;
        if (ad == null) {
            setOnClickListener(null);
            return;
        }
        ad.getListener().onAdShow(ad);
        setOnClickListener(v -> ad.getListener().onAdClicked(ad));
    }
}
