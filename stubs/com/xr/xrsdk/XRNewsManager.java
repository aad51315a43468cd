// Stand-in for the XR news SDK's manager: adds a news list fragment to the given container.
package com.xr.xrsdk;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

public class XRNewsManager {
    private static final XRNewsManager INSTANCE = new XRNewsManager();
    private String appId;

    public static XRNewsManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
        this.appId = appId;
    }

    public void addNewsFragment(FragmentManager manager, int containerId, String tag, String userId,
                                FinishReadNewsCallBack callBack) {
        if (manager.findFragmentByTag(tag) != null) {
            return;
        }
        NewsListFragment fragment = new NewsListFragment();
        fragment.callBack = callBack;
        manager.beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
    }
}
