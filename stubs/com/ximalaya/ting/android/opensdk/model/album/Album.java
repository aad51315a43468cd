// Stand-in for the Ximalaya open SDK's Album.
package com.ximalaya.ting.android.opensdk.model.album;

/**
 * Read-only in this stub and filled only by Gson from the catalogue, while the real Album also has
 * setters.
 */
public class Album {
    private long id;
    private long categoryId;
    private String albumTitle;
    private String recommendReason;
    private long playCount;
    private String coverUrlLarge;
    private String coverUrlMiddle;

    public long getId() {
        return id;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public long getPlayCount() {
        return playCount;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }
}
