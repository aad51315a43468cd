package com.zalvebex.youyou.mvp.model

/**
 * A CPD (download-and-try) ad answer: the materials, each an app to download with its trackers.
 */
class CpdModelBean {
    var data: DataBean? = null

    class DataBean {
        var materials: List<MaterialsBean> = ArrayList()
    }

    class MaterialsBean {
        var app_apk_name: String? = null
        var app_url: String? = null
        var icons: String? = null
        var title: String? = null
        var description: String? = null
        var tracker: TrackerBean? = null
    }

    /**
     * The report addresses of one material, per event.
     */
    class TrackerBean {
        var show: List<String> = ArrayList()
        var clikc: List<String> = ArrayList()
        var download_start: List<String> = ArrayList()
        var download_finish: List<String> = ArrayList()
        var install_start: List<String> = ArrayList()
        var install_finish: List<String> = ArrayList()
        var activation: List<String> = ArrayList()
    }
}
