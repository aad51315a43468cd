/*
 * Singleton that loads an express ad off the main thread and keeps the result for getLayout.
 * preload posts the code id as a message to a HandlerThread, and that thread's handler calls
 * loadAd. loadAd builds a new FrameLayout, starts a load 340 wide with height 0, and replaces
 * layout with whatever the load listener reports. release tears down the loader, thread and
 * handler, and a later preload rebuilds all three through init.
 */
package com.zalvebex.youyou.config;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.zalvebex.youyou.ZalvebexApplication;
import com.zalvebex.youyou.manager.AdLoader;

public class AdPreloader {
    private static AdPreloader instance;

    public static AdPreloader getInstance() {
        if (instance == null) {
            instance = new AdPreloader();
        }
        return instance;
    }

    private AdPreloader() {
        init();
    }

    private AdLoader adLoader;
    private HandlerThread thread;
    private Handler handler;
    /**
     * Tags preload messages; handleMessage ignores any message with another what value.
     */
    private int messageWhat = 52704308;


    private FrameLayout layout;
    public FrameLayout getLayout() {
        return layout;
    }


    private void init() {
        adLoader = new AdLoader();
        adLoader.setAutoShow(false);

        thread = new HandlerThread("TTPreLoadHandlerThread");
        thread.start();
        // Bound to the thread's looper, so loadAd runs on that background thread rather than on
        // the caller's.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == messageWhat) {
                    String codeId = (String) msg.obj;
                    loadAd(codeId);
                }
            }
        };
    }

    private void loadAd(String codeId) {
        ZalvebexApplication app = ZalvebexApplication.getInstance();

        // Cleared first so that a failure building the frame leaves null rather than the previous
        // ad; until the listener fires, getLayout returns the new empty frame.
        layout = null;
        try {
            layout = new FrameLayout(app);
            adLoader.loadExpressAd(codeId, layout, 340, 0);
            adLoader.setLoadListener(loadedLayout -> {
                try {
                    if (loadedLayout != null) {
                        layout = loadedLayout;
                    } else {
                        layout = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    layout = null;
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void preload(String codeId) {
        // Built by the constructor, and again only after release.
        if (thread == null) {
            init();
        }

        if (handler != null) {
            Message message = Message.obtain();
            message.what = messageWhat;
            message.obj = codeId;
            handler.sendMessage(message);
        }
    }


    /**
     * Nulls all three fields, so the next preload sees thread as null and rebuilds them through
     * init; removeCallbacksAndMessages drops any code id still queued.
     */
    public void release() {
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }

        if (thread != null) {
            thread.quit();
            thread = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
