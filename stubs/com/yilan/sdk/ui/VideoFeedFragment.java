// Part of the Yilan video SDK stand-in (no such class in the real SDK): the feed both of its
// fragments show. The videos come from the class-path file videos.json next to this class. The
// current video "plays" for its length: the registered player callback gets start (or resume),
// complete, then a loop-complete each time it loops; pause when the feed is paused, hidden or not
// visible; stop when a tap moves on to the next video. There is no video decoder; the view shows
// the video's title.
package com.yilan.sdk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.yilan.sdk.player.ylplayer.YLPlayerConfig;
import com.yilan.sdk.player.ylplayer.callback.OnPlayerCallBack;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public abstract class VideoFeedFragment extends Fragment {
    private static List<Video> videos;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable loop = this::onLoop;
    private TextView titleView;
    private int current;
    private int loops;
    private boolean started;
    private boolean playing;
    private boolean visible = true;

    /** The name of the page reported to the player callback. */
    protected abstract String pager();

    protected static synchronized List<Video> videos() {
        if (videos == null) {
            try (Reader reader = new InputStreamReader(
                    VideoFeedFragment.class.getResourceAsStream("videos.json"), StandardCharsets.UTF_8)) {
                videos = Arrays.asList(new Gson().fromJson(reader, Video[].class));
            } catch (Exception e) {
                throw new IllegalStateException("videos.json", e);
            }
        }
        return videos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        titleView = new TextView(inflater.getContext());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(Color.BLACK);
        titleView.setOnClickListener(v -> next());
        titleView.setText(videos().get(current).title);
        return titleView;
    }

    @Override
    public void onResume() {
        super.onResume();
        play();
    }

    @Override
    public void onPause() {
        super.onPause();
        pause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        visible = !hidden;
        if (hidden) {
            pause();
        } else if (isResumed()) {
            play();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onHiddenChanged(!isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        pause();
        super.onDestroyView();
    }

    private void play() {
        if (playing || !visible || titleView == null) {
            return;
        }
        playing = true;
        Video video = videos().get(current);
        OnPlayerCallBack callBack = YLPlayerConfig.config().getPlayerCallBack();
        if (callBack != null) {
            if (started) {
                callBack.onResume(pager(), video.id, "");
            } else {
                callBack.onStart(pager(), video.id, "");
            }
        }
        started = true;
        main.postDelayed(loop, video.seconds * 1000L);
    }

    private void pause() {
        if (!playing) {
            return;
        }
        playing = false;
        main.removeCallbacks(loop);
        OnPlayerCallBack callBack = YLPlayerConfig.config().getPlayerCallBack();
        if (callBack != null) {
            callBack.onPause(pager(), "", videos().get(current).id);
        }
    }

    private void onLoop() {
        Video video = videos().get(current);
        OnPlayerCallBack callBack = YLPlayerConfig.config().getPlayerCallBack();
        if (callBack != null) {
            if (loops == 0) {
                callBack.onComplete(pager(), video.id, "");
            }
            callBack.onLoopComplete(pager(), video.id, "", ++loops);
        }
        main.postDelayed(loop, video.seconds * 1000L);
    }

    private void next() {
        boolean wasPlaying = playing;
        main.removeCallbacks(loop);
        OnPlayerCallBack callBack = YLPlayerConfig.config().getPlayerCallBack();
        if (callBack != null && started) {
            callBack.onStop(pager(), "", videos().get(current).id);
        }
        playing = false;
        started = false;
        loops = 0;
        current = (current + 1) % videos().size();
        titleView.setText(videos().get(current).title);
        if (wasPlaying) {
            play();
        }
    }

    protected static class Video {
        String id;
        String title;
        int seconds;
    }
}
