// Stand-in for the Ximalaya open SDK's TrackList: one page of an album's tracks.
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;

public class TrackList {
    private List<Track> tracks;
    private String albumTitle;
    private String coverUrlMiddle;

    public TrackList(List<Track> tracks, String albumTitle, String coverUrlMiddle) {
        this.tracks = tracks;
        this.albumTitle = albumTitle;
        this.coverUrlMiddle = coverUrlMiddle;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }
}
