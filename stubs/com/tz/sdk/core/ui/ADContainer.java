// Stand-in for the Coral (TZ) ad SDK's ad container view: holds one ad, reports it shown when
// set and clicked when tapped; when the app does not take the click itself (onAdClicked false), an
// app-download ad's download is handed to the app's listener as a DownloadProcess.
package com.tz.sdk.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tz.sdk.coral.ad.CoralAD;
import com.tz.sdk.coral.callback.h5.DownloadProcess;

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
        setOnClickListener(v -> {
            if (!ad.getListener().onAdClicked(ad) && !ad.getDownloadUrl().isEmpty()) {
                ad.getListener().download(new DownloadProcess(ad, ad.getDownloadUrl(), ad.getPackageName()));
            }
        });
    }
}
