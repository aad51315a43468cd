package com.zalvebex.youyou.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * 轮播图容器，页面由 BannerBaseAdapter 提供
 */
class BannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs)
