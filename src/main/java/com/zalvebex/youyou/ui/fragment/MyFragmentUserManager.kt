package com.zalvebex.youyou.ui.fragment

import com.zalvebex.youyou.manager.UserManager

// ==================== Manager ====================
private val userManager by lazy { UserManager.getInstance() }
