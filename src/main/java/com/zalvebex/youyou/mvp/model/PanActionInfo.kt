package com.zalvebex.youyou.mvp.model

/**
 * What the web prize wheel asks the app to open (bridge handler actionPageForType).
 */
class PanActionInfo {
    var actionType: Int = 0
    var coin: Int = 0
}
