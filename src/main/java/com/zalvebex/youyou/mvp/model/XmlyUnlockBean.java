package com.zalvebex.youyou.mvp.model;

import java.util.List;

/**
 * Unlocked entry ids of an audio album (api/getXmlyUnlockMsg).
 */
public class XmlyUnlockBean {

    private List<String> list;

    public List<String> getList() {
        return list;
    }
}
