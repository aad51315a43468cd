/*
 * Holds the simple class name of TaskCpdFragment as a static tag.
 */
package com.zalvebex.youyou.ui.fragment

object TaskCpdFragmentTag {
    @JvmStatic
    val tag: String = TaskCpdFragment::class.java.simpleName
}
