package common.ui.image.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zalvebex.youyou.ZalvebexApplication;

/**
 * Loads images through Glide.
 */
public class ImageLoader {

    public interface ImageLoadCallback {
        void onLoaded(Bitmap bitmap);
    }

    public static void load(Context context, String url, ImageView view) {
        if (context == null || view == null) {
            return;
        }
        Glide.with(context).load(url).into(view);
    }

    /**
     * Shows placeholder while loading and error when the url is empty or fails.
     */
    public static void load(Context context, String url, ImageView view, int placeholder, int error) {
        if (context == null || view == null) {
            return;
        }
        Glide.with(context).load(url).placeholder(placeholder).error(error).fallback(error).into(view);
    }

    /**
     * Loads the url into a bitmap; the callback runs on the main thread once it has loaded.
     */
    public static void load(String url, final ImageLoadCallback callback) {
        Glide.with(ZalvebexApplication.getInstance()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                callback.onLoaded(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
