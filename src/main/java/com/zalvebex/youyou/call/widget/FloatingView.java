/*
 * Inflates the overlay layout into itself and routes the answer and reject buttons to the listener
 * set through setListener. show() adds the view to the WindowManager as a full-screen window. The
 * showing flag pairs show() with dismiss(): show() returns early while it is set and dismiss()
 * returns early while it is clear, so between dismissals the view is added at most once and never
 * removed while detached.
 */
package com.zalvebex.youyou.call.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.zalvebex.youyou.R;

/**
 * The call-show overlay: plays the chosen video over the screen with answer and reject buttons.
 */
public class FloatingView extends FrameLayout {
    public interface CallActionListener {
        void onAnswer();

        void onReject();
    }

    private final WindowManager windowManager;
    private final VideoView videoView;
    private CallActionListener listener;
    private boolean showing = false;

    public FloatingView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.view_call_floating, this, true);
        videoView = findViewById(R.id.call_video);
        // The ringtone plays the sound, so the video runs muted and looped.
        videoView.setOnPreparedListener(mp -> {
            mp.setVolume(0f, 0f);
            mp.setLooping(true);
            mp.start();
        });
        findViewById(R.id.call_answer).setOnClickListener(v -> {
            // Clicks that arrive before setListener is called are ignored.
            if (listener != null) listener.onAnswer();
        });
        findViewById(R.id.call_reject).setOnClickListener(v -> {
            if (listener != null) listener.onReject();
        });
    }

    public void setListener(CallActionListener listener) {
        this.listener = listener;
    }

    public void show(String videoPath) {
        // Does nothing without overlay permission or with an empty path. It is also a no-op while
        // already showing, so a second call does not switch the video.
        if (showing || TextUtils.isEmpty(videoPath) || !Settings.canDrawOverlays(getContext())) return;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(this, params);
        // The flag is set only after addView returns, so if adding throws, a later show() can try
        // again.
        showing = true;
        // The path is set once the window is attached; playback then starts from the prepared
        // listener in the constructor.
        videoView.setVideoPath(videoPath);
    }

    public void dismiss() {
        if (!showing) return;
        // Playback is stopped before the window is removed.
        videoView.stopPlayback();
        windowManager.removeView(this);
        showing = false;
    }
}
