/*
 * Hands a fixed set of prebuilt RecyclerView pages to a ViewPager, one per title, and uses each
 * page view itself as the key object the pager tracks. The titles and pages lists are read at the
 * same position, so pages needs at least as many entries as titles.
 */
package com.zalvebex.youyou.ui.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

class FriendsPagerAdapter(titleList: MutableList<String>, pageList: List<RecyclerView>) : PagerAdapter() {

    private val titles = titleList
    private val pages = pageList

    override fun isViewFromObject(view: View, obj: Any): Boolean {

        return view == obj
    }

    override fun getCount(): Int {

        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence? {

        return titles[position]
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val recy = pages[position]

        container.addView(pages[position])

        return recy
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {

        // Only detaches the view from the container; the page stays in the pages list and is added
        // again when instantiated later.
        container.removeView(obj as View)
    }

    override fun getItemPosition(obj: Any): Int {

        // With POSITION_NONE, ViewPager destroys and re-creates every page on
        // notifyDataSetChanged.
        return POSITION_NONE
    }
}
