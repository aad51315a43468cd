// Stand-in for the resource ids of the Yilan ad library. In an Android build a library's R is
// regenerated with the app's values; here the id is looked up in the app's own R class.
package com.yilan.sdk.ylad;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int tv_title = appId("tv_title");

        private id() {
        }

        private static int appId(String name) {
            try {
                return Class.forName("com.zalvebex.youyou.R$id").getField(name).getInt(null);
            } catch (ReflectiveOperationException e) {
                return 0;
            }
        }
    }
}
