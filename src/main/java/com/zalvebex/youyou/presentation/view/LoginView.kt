package com.zalvebex.youyou.presentation.view

/**
 * The WeChat login, phone login and bind-phone screens share LoginPresenter; each overrides the
 * callbacks of its own flow.
 */
interface LoginView : BaseView {
    fun onLoginSuccess() {}
    fun onLoginFailed() {}
    fun onBindSuccess() {}
    fun onCodeSent() {}
    fun onCodeSendFailed() {}
    fun onVoiceCodeSent() {}
    fun mergeAccount(mobile: String, wxOpenId: String, key: String)
}
