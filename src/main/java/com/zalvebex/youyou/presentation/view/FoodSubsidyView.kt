/*
 * A screen receives the meal subsidy data through its single renderMeal callback.
 */
package com.zalvebex.youyou.presentation.view

import com.zalvebex.youyou.mvp.model.MealBean

/**
 * 吃饭红包页
 */
interface FoodSubsidyView : BaseView {
    fun renderMeal(data: MealBean)
}
