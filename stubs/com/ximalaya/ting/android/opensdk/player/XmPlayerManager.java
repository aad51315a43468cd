// Stand-in for the Ximalaya open SDK's XmPlayerManager: plays a list of tracks from their URLs
// through android.media.MediaPlayer in this process and reports to the status listeners on the
// main looper (buffering, prepared, start, progress each second, pause, complete, switch, error;
// a switch away from a playing sound first reports its stop).
// The player "service" is in-process, so connect listeners are answered at once. While a sound
// plays, the notification given to init() is shown.
package com.ximalaya.ting.android.opensdk.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.advertis.IXmAdsStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl.PlayMode;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub never plays sound ads, so listeners given to addAdsStatusListener are kept but never
 * called, whereas the real SDK reports its sound-ad playback to them.
 */
public class XmPlayerManager {
    private static XmPlayerManager instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final List<IXmPlayerStatusListener> listeners = new ArrayList<>();
    private final List<IXmAdsStatusListener> adsListeners = new ArrayList<>();
    private final List<Track> playList = new ArrayList<>();
    private final Runnable progress = this::reportProgress;
    private PlayMode playMode = PlayMode.PLAY_MODEL_LIST;
    private MediaPlayer player;
    private boolean prepared;
    private int index = -1;
    private int notificationId;
    private Notification notification;

    private XmPlayerManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized XmPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmPlayerManager(context);
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.stopPlayer();
            instance.listeners.clear();
            instance.adsListeners.clear();
            instance = null;
        }
    }

    public void init(int notificationId, Notification notification) {
        this.notificationId = notificationId;
        this.notification = notification;
    }

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePlayerStatusListener(IXmPlayerStatusListener listener) {
        listeners.remove(listener);
    }

    public void addAdsStatusListener(IXmAdsStatusListener listener) {
        adsListeners.add(listener);
    }

    public void addOnConnectedListerner(IConnectListener listener) {
        main.post(listener::onConnected);
    }

    public void removeOnConnectedListerner(IConnectListener listener) {
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(PlayMode playMode) {
        this.playMode = playMode;
    }

    public void playList(List<Track> tracks, int startIndex) {
        playList.clear();
        playList.addAll(tracks);
        playIndex(startIndex);
    }

    public int getPlayListSize() {
        return playList.size();
    }

    public PlayableModel getCurrSound() {
        return index >= 0 && index < playList.size() ? playList.get(index) : null;
    }

    public boolean hasPreSound() {
        return index > 0;
    }

    public boolean hasNextSound() {
        return index >= 0 && index < playList.size() - 1;
    }

    public void playPre() {
        if (hasPreSound()) {
            playIndex(index - 1);
        }
    }

    public void playNext() {
        if (hasNextSound()) {
            playIndex(index + 1);
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            main.removeCallbacks(progress);
            for (IXmPlayerStatusListener l : copy()) {
                l.onPlayPause();
            }
        }
    }

    public void play() {
        if (player != null && prepared) {
            start();
        } else if (index >= 0) {
            playIndex(index);
        }
    }

    public void seekToByPercent(float percent) {
        if (player != null && prepared) {
            player.seekTo((int) (player.getDuration() * percent));
        }
    }

    private void playIndex(int newIndex) {
        if (newIndex < 0 || newIndex >= playList.size()) {
            return;
        }
        PlayableModel last = getCurrSound();
        boolean wasPlaying = isPlaying();
        stopPlayer();
        if (wasPlaying) {
            for (IXmPlayerStatusListener l : copy()) {
                l.onPlayStop();
            }
        }
        index = newIndex;
        for (IXmPlayerStatusListener l : copy()) {
            l.onSoundSwitch(last, playList.get(index));
            l.onBufferingStart();
        }
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        mp.setOnPreparedListener(p -> {
            prepared = true;
            for (IXmPlayerStatusListener l : copy()) {
                l.onBufferingStop();
                l.onSoundPrepared();
            }
            start();
        });
        mp.setOnBufferingUpdateListener((p, percent) -> {
            for (IXmPlayerStatusListener l : copy()) {
                l.onBufferProgress(percent);
            }
        });
        mp.setOnCompletionListener(p -> onComplete());
        mp.setOnErrorListener((p, what, extra) -> {
            fail(new XmPlayerException(what, extra));
            return true;
        });
        try {
            mp.setDataSource(playList.get(index).getPlayUrl());
            mp.prepareAsync();
        } catch (Exception e) {
            fail(new XmPlayerException(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        }
    }

    private void start() {
        player.start();
        if (notification != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
        }
        for (IXmPlayerStatusListener l : copy()) {
            l.onPlayStart();
        }
        main.removeCallbacks(progress);
        main.post(progress);
    }

    private void onComplete() {
        main.removeCallbacks(progress);
        for (IXmPlayerStatusListener l : copy()) {
            l.onSoundPlayComplete();
        }
        if (playMode == PlayMode.PLAY_MODEL_SINGLE_LOOP) {
            player.seekTo(0);
            start();
        } else if (hasNextSound() && playMode != PlayMode.PLAY_MODEL_SINGLE) {
            playIndex(index + 1);
        } else if (playMode == PlayMode.PLAY_MODEL_LIST_LOOP) {
            playIndex(0);
        } else {
            stopPlayer();
            for (IXmPlayerStatusListener l : copy()) {
                l.onPlayStop();
            }
        }
    }

    private void fail(XmPlayerException e) {
        stopPlayer();
        for (IXmPlayerStatusListener l : copy()) {
            l.onError(e);
        }
    }

    private void reportProgress() {
        if (isPlaying()) {
            for (IXmPlayerStatusListener l : copy()) {
                l.onPlayProgress(player.getCurrentPosition(), player.getDuration());
            }
            main.postDelayed(progress, 1000);
        }
    }

    private void stopPlayer() {
        main.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        if (notification != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        }
    }

    private List<IXmPlayerStatusListener> copy() {
        return new ArrayList<>(listeners);
    }

    public interface IConnectListener {
        void onConnected();
    }
}
