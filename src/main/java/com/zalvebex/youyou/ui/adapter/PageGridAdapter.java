/*
 * Shows one page of a shared banner list in a grid: the zero-based page and pageSize pick the
 * slice, and each cell shows that entry's image and title from item_list_my.
 */
package com.zalvebex.youyou.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvebex.youyou.R;
import com.zalvebex.youyou.mvp.model.BannerBean;

import common.ui.image.util.ImageLoader;

import java.util.List;

public class PageGridAdapter extends BaseAdapter {
    private List<BannerBean.ListBean> list;
    private Activity activity;
    // 当前页
    private int page;
    private int pageSize;

    public PageGridAdapter(Activity activity, List<BannerBean.ListBean> list, int page, int pageSize) {
        this.list = list;
        this.activity = activity;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public int getCount() {
        // Full pages report pageSize and the last page reports the remainder: 10 entries with
        // pageSize 8 give 8 on page 0 and 10 - 8 = 2 on page 1.
        return list.size() <= ((page + 1) * pageSize) ?
                (list.size() - (page * pageSize)) : pageSize;
    }

    @Override
    public Object getItem(int position) {
        // Position is local to the page, and adding page * pageSize maps it into the full list, so
        // position 1 on page 1 with pageSize 8 reads entry 9.
        return list.get(position + page * pageSize);
    }

    @Override
    public long getItemId(int position) {
        // Ids are global list indexes, so they are unique across pages.
        return position + page * pageSize;
    }

    @SuppressLint("WrongViewCast")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated once and reused, with their ViewHolder kept in the tag, which saves
        // repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_list_my, null);
            holder = new ViewHolder();
            holder.iconContainer = convertView.findViewById(R.id.fl_my_icon);
            holder.icon = convertView.findViewById(R.id.ic_my_icon);
            holder.title = convertView.findViewById(R.id.tv_my_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 每一页的position
        final int pos = position + page * pageSize;
        // 之后每个页面显示的是第几个图片
        BannerBean.ListBean entity = list.get(pos);
        // A null entry leaves the cell's views as they were.
        if (entity != null) {
            ImageLoader.load(activity, entity.getImgUrl(), holder.icon);
            holder.title.setText(entity.getTitle());
        }

        return convertView;
    }

    class ViewHolder {
        public ImageView icon;
        public TextView title;
        public FrameLayout iconContainer;
    }
}
