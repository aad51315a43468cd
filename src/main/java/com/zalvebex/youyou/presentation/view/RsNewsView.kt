/*
 * Adds nothing to BaseView, so an implementing screen only offers loading and toast.
 */
package com.zalvebex.youyou.presentation.view

interface RsNewsView : BaseView
