package com.zalvebex.youyou.mvp.model

/**
 * A spin result of the web prize wheel (bridge handler getTurnResult).
 */
class TurntableBean {
    var coin: Int = 0
    var key: String? = null
}
