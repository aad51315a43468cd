// Stand-in for the Yilan video SDK's short-video feed fragment (see VideoFeedFragment).
package com.yilan.sdk.ui.little;

import com.yilan.sdk.ui.VideoFeedFragment;

public class YLLittleVideoFragment extends VideoFeedFragment {
    public static YLLittleVideoFragment newInstance() {
        return new YLLittleVideoFragment();
    }

    /** Reads the feed ahead of time, off the main thread. */
    public static void preloadVideo() {
        new Thread(VideoFeedFragment::videos).start();
    }

    @Override
    protected String pager() {
        return "little_video";
    }
}
