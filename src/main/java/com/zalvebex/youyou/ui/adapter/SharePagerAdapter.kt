/*
 * Pages through a fixed list of prebuilt views. Each page's key object is the view itself: it is
 * added to the container when instantiated and removed when destroyed, so isViewFromObject
 * compares the two directly.
 */
package com.zalvebex.youyou.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class SharePagerAdapter(private var views: List<View>) : PagerAdapter() {
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View = views[position]
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        return views.size
    }
}
