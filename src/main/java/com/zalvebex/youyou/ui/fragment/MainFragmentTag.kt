/*
 * Holds the simple class name of MainFragment as a static tag.
 */
package com.zalvebex.youyou.ui.fragment

object MainFragmentTag {
    @JvmStatic
    val tag: String = MainFragment::class.java.simpleName
}
