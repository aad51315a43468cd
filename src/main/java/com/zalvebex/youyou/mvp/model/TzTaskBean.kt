package com.zalvebex.youyou.mvp.model

import com.tz.sdk.coral.ad.CoralAD

/**
 * One row of the try-play task lists (TaskAdapter, TaskCpdHistoryAdapter).
 * state: 0 to download, 1 to try, 2 to claim, 3 done, 4 to go on trying.
 */
class TzTaskBean(
    var icon: String?,
    var title: String?,
    var description: String?,
    var isShCpd: Boolean,
    var coin: Int,
    var state: Int,
    var downLoadPkgName: String?
) {
    /** Coral (SH) ad behind an isShCpd row. */
    var coralAd: CoralAD? = null
    /** Download address of a CPD row. */
    var app_url: String? = null
    var trackerBean: CpdModelBean.TrackerBean? = null
    /** Package found installed for this task; the app opened for the trial. */
    var currentPkgName: String? = null
    var aid: String? = null

    /**
     * A task for an app already installed (TaskCpdHistoryFragment): name, coin, state, package, id.
     */
    constructor(icon: String?, title: String?, coin: Int, state: Int, pkg: String?, aid: String?) :
            this(icon, title, null, false, coin, state, pkg) {
        this.currentPkgName = pkg
        this.aid = aid
    }
}
