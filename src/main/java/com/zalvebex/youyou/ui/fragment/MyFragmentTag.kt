/*
 * Holds the simple class name of MyFragment as a static tag.
 */
package com.zalvebex.youyou.ui.fragment

object MyFragmentTag {
    @JvmStatic
    val tag: String = MyFragment::class.java.simpleName
}
