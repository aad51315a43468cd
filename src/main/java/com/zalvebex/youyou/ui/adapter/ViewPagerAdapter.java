/*
 * Pages a fixed list of prebuilt views: pages are attached and detached but never recreated, so
 * each view keeps its state between visits.
 */
package com.zalvebex.youyou.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter{

    private List<View> views;

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //页卡被切换出后清除资源
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        //页卡总数
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //初始化页卡
        View view = views.get(position);
        // The view must have no parent here, or addView throws IllegalStateException; the removal
        // in destroyItem keeps that true.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        //判断View和object是否是一个连接
        return view == object;
    }
}
