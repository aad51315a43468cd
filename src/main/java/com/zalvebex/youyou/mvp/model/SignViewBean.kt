/*
 * Holds the sign-in status of a seven-day card in seven separate Int fields, one per day, each
 * starting at 0.
 */
package com.zalvebex.youyou.mvp.model

/**
 * 七日签到卡片每天的签到状态（0 未签到，非 0 已签到）
 */
class SignViewBean {
    var firstStatus = 0
    var twoStatus = 0
    var threeStatus = 0
    var fourStatus = 0
    var fiveStatus = 0
    var sixStatus = 0
    var sevenStatus = 0
}
