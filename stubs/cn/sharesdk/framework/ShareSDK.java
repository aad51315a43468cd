// Stand-in for ShareSDK's entry point: one Platform object per WeChat platform name (chat, moments,
// favourites); other names are not set up and give null.
package cn.sharesdk.framework;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.sharesdk.wechat.friends.Wechat;

public final class ShareSDK {
    private static final List<String> WECHAT_PLATFORMS = Arrays.asList(Wechat.NAME, "WechatMoments", "WechatFavorite");
    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    private ShareSDK() {
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null && WECHAT_PLATFORMS.contains(name)) {
            platform = Wechat.NAME.equals(name) ? new Wechat() : new Platform() {
                @Override
                public String getName() {
                    return name;
                }
            };
            PLATFORMS.put(name, platform);
        }
        return platform;
    }
}
