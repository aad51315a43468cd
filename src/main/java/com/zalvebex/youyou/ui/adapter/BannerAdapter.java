/*
 * Binds each banner entry's image URL into the pageImage view of item_banner for the banner pager.
 */
package com.zalvebex.youyou.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zalvebex.youyou.R;
import com.zalvebex.youyou.mvp.model.BannerBean;

import java.util.List;

import common.ui.image.util.ImageLoader;

public class BannerAdapter extends BannerBaseAdapter<BannerBean.ListBean> {

    private Context context;

    public BannerAdapter(Context context, List<BannerBean.ListBean> items, OnBannerTouchListener<BannerBean.ListBean> listener) {
        super(context, items, listener);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_banner;
    }

    @Override
    protected void bindItemView(View currentView, BannerBean.ListBean item) {
        // An empty URL sets resource 0, which clears the image and records the view for
        // destroyItem to release; otherwise ImageLoader fills it, with ic_banner_none passed in
        // both fallback slots.
        if (TextUtils.isEmpty(item.getImgUrl())) {
            setImageResourceById(R.id.pageImage, 0);
        } else {
            ImageLoader.load(context, item.getImgUrl(), findItemView(R.id.pageImage), R.mipmap.ic_banner_none, R.mipmap.ic_banner_none);
        }
    }
}
