// Stand-in for the Yilan video SDK's player callback.
package com.yilan.sdk.player.ylplayer.callback;

public interface OnPlayerCallBack {
    void onStart(String pager, String videoId, String playId);

    void onPause(String pager, String msg, String videoId);

    void onStop(String pager, String msg, String videoId);

    void onError(String pager, String msg, String videoId);

    void onComplete(String pager, String videoId, String playId);

    void onResume(String pager, String videoId, String playId);

    void onLoopComplete(String pager, String videoId, String playId, int loopNum);

    void onStuckStart(String pager, String msg, String videoId);

    void onStuckEnd(String pager, String msg, String videoId);
}
