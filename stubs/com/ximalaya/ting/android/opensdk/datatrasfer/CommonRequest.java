// Stand-in for the Ximalaya open SDK's CommonRequest. The catalogue (categories, albums and their
// tracks) comes from the class-path file catalogue.json next to this class; requests are filtered
// by the ids and paged by "page" (from 1) and "count" as the open API does, read on a worker
// thread and answered on the main looper.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike the real SDK, which signs its requests to the open platform with the app key and secret,
 * init here ignores its context and secret, the stored app key and pack id are never read, and
 * each request reads only the id, page and count parameters it names.
 */
public final class CommonRequest {
    private static final CommonRequest INSTANCE = new CommonRequest();
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final int ERROR_PARAM = 1;
    private static final int ERROR_DATA = 2;
    private static Catalogue catalogue;
    private String appKey;
    private String packId;

    private CommonRequest() {
    }

    public static CommonRequest getInstanse() {
        return INSTANCE;
    }

    public void setAppkey(String appKey) {
        this.appKey = appKey;
    }

    public void setPackid(String packId) {
        this.packId = packId;
    }

    public void init(Context context, String appSecret) {
    }

    /** Drops the loaded catalogue; the next request reads it again. */
    public static synchronized void release() {
        catalogue = null;
    }

    public static void getCategories(Map<String, String> params, IDataCallBack<CategoryList> callBack) {
        request(callBack, () -> {
            CategoryList list = new CategoryList();
            list.setCategories(new ArrayList<>(catalogue().categories));
            return list;
        });
    }

    public static void getAlbumList(Map<String, String> params, IDataCallBack<AlbumList> callBack) {
        request(callBack, () -> {
            long categoryId = Long.parseLong(params.get("category_id"));
            List<Album> albums = new ArrayList<>();
            for (AlbumData album : catalogue().albums) {
                if (album.getCategoryId() == categoryId) {
                    albums.add(album);
                }
            }
            AlbumList list = new AlbumList();
            list.setAlbums(page(albums, params));
            return list;
        });
    }

    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callBack) {
        request(callBack, () -> {
            long albumId = Long.parseLong(params.get("album_id"));
            for (AlbumData album : catalogue().albums) {
                if (album.getId() == albumId) {
                    for (Track track : album.tracks) {
                        track.setCovers(album.getCoverUrlLarge(), album.getCoverUrlMiddle());
                    }
                    return new TrackList(page(album.tracks, params), album.getAlbumTitle(),
                            album.getCoverUrlMiddle());
                }
            }
            throw new IllegalArgumentException("no album " + albumId);
        });
    }

    private static <T> List<T> page(List<T> all, Map<String, String> params) {
        int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
        int count = params.containsKey("count") ? Integer.parseInt(params.get("count")) : 20;
        if (page < 1 || count < 1) {
            throw new IllegalArgumentException("page and count start at 1");
        }
        int from = Math.min((page - 1) * count, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + count, all.size())));
    }

    private static synchronized Catalogue catalogue() throws Exception {
        if (catalogue == null) {
            try (Reader reader = new InputStreamReader(
                    CommonRequest.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)) {
                catalogue = new Gson().fromJson(reader, Catalogue.class);
            }
        }
        return catalogue;
    }

    private static <T> void request(IDataCallBack<T> callBack, Query<T> query) {
        WORKER.execute(() -> {
            try {
                T result = query.run();
                MAIN.post(() -> callBack.onSuccess(result));
            } catch (IllegalArgumentException | NullPointerException e) {
                MAIN.post(() -> callBack.onError(ERROR_PARAM, e.getMessage()));
            } catch (Exception e) {
                MAIN.post(() -> callBack.onError(ERROR_DATA, e.getMessage()));
            }
        });
    }

    private interface Query<T> {
        T run() throws Exception;
    }

    private static class Catalogue {
        List<Category> categories;
        List<AlbumData> albums;
    }

    private static class AlbumData extends Album {
        List<Track> tracks;
    }
}
