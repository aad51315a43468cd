// Stand-in for ShareSDK's Platform. The stand-in acts as the platform's client itself: showUser
// signs in one account per process (a fresh open id and a name made from it) and answers the
// listener with it on the main looper, as the user-info action; share reports completion.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_TEXT = 1;

    private final Handler main = new Handler(Looper.getMainLooper());
    private PlatformActionListener listener;
    private String openId;

    public abstract String getName();

    /** The stand-in is the client, so it is always there. */
    public boolean isClientValid() {
        return true;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        if (openId == null) {
            openId = "o" + UUID.randomUUID().toString().replace("-", "");
        }
        HashMap<String, Object> result = new HashMap<>();
        result.put("openid", openId);
        result.put("unionid", openId);
        result.put("nickname", getName() + "_" + openId.substring(openId.length() - 6));
        result.put("headimgurl", "");
        result.put("sex", 0);
        main.post(() -> {
            if (listener != null) {
                listener.onComplete(this, ACTION_USER_INFOR, result);
            }
        });
    }

    public void share(ShareParams params) {
        main.post(() -> {
            if (listener != null) {
                listener.onComplete(this, ACTION_SHARE, new HashMap<>());
            }
        });
    }

    /** What to share; the stand-in sends it nowhere. */
    public static class ShareParams {
        private int shareType;
        private String title;
        private String text;
        private String imageUrl;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
