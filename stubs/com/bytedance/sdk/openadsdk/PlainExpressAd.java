// Stand-in for the Pangle (ByteDance) ad SDK's express ad: render() reports, on the main looper,
// render success with a plain "AD" view of the slot's size, then the ad shown; a tap is a click.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Unlike Pangle's express ads, which render the ad's own creative, render here only builds a
 * centred "AD" text view, sized from the slot's dp width and height.
 */
class PlainExpressAd implements TTNativeExpressAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final float widthDp;
    private final float heightDp;
    private ExpressAdInteractionListener listener;
    private TextView view;

    PlainExpressAd(Context context, float widthDp, float heightDp) {
        this.context = context;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    @Override
    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void render() {
        main.post(() -> {
            if (listener == null) {
                return;
            }
            float density = context.getResources().getDisplayMetrics().density;
            view = new TextView(context);
            view.setText("AD");
            view.setGravity(Gravity.CENTER);
            view.setLayoutParams(new FrameLayout.LayoutParams(
                    widthDp > 0 ? Math.round(widthDp * density) : ViewGroup.LayoutParams.MATCH_PARENT,
                    heightDp > 0 ? Math.round(heightDp * density) : ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setOnClickListener(v -> listener.onAdClicked(v, TTAdConstant.INTERACTION_TYPE_BROWSER));
            listener.onRenderSuccess(view, widthDp, heightDp);
            listener.onAdShow(view, TTAdConstant.INTERACTION_TYPE_BROWSER);
        });
    }

    @Override
    public void destroy() {
        listener = null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
