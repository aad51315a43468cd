// Stand-in for the Yilan video SDK's channel feed fragment (see VideoFeedFragment).
package com.yilan.sdk.ui.category;

import com.yilan.sdk.ui.VideoFeedFragment;

public class ChannelFragment extends VideoFeedFragment {
    @Override
    protected String pager() {
        return "channel";
    }
}
