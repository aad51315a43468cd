/*
 * Builds the pages of a banner pager: each page is inflated from the subclass layout, bound to its
 * item through bindItemView, and given a touch listener that reports presses to an
 * OnBannerTouchListener and turns a quick release into an item click. currentView holds the page
 * being built, so findItemView and setImageResourceById reach the right page only while
 * bindItemView runs inside instantiateItem.
 */
package com.zalvebex.youyou.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.viewpager.widget.PagerAdapter;

import com.zalvebex.youyou.ui.widgets.BannerView;

import java.util.List;

public abstract class BannerBaseAdapter<T> extends PagerAdapter {
    private Context context;
    private OnBannerTouchListener listener;
    /**
     * Shared by every page: the time of the latest down or move event on any of them.
     */
    private long lastTouchTime;
    private View currentView;
    private List<T> items;
    /**
     * The last view set through setImageResourceById; destroyItem clears its drawable and forgets
     * it, whichever page is being removed.
     */
    private ImageView imageView;
    private BannerView bannerView;

    public BannerBaseAdapter(Context context, List<T> items, OnBannerTouchListener<T> listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public interface OnBannerTouchListener<T> {

        void onItemClick(int position, T itemT);

        //banner被按下事件
        void onTouchDown();

        //banner被抬起事件
        void onTouchUp();
    }

    protected abstract int getLayoutId();

    protected <K extends View> K findItemView(@IdRes int id) {
        View view = currentView.findViewById(id);
        return (K) view;
    }

    protected abstract void bindItemView(View currentView, T t);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (imageView != null) {
            imageView.setImageDrawable(null);
            imageView = null;
        }
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        if (items == null || items.size() == 0) {
            return 0;
        }
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 获取对应position的item数据T的对象
     */
    public T getItem(int position) {
        // Positions past the end fall back to the first item; an empty list still throws
        // IndexOutOfBoundsException.
        if (position >= items.size()) {
            return items.get(0);
        }
        return items.get(position);
    }

    public void setBannerView(BannerView bannerView) {
        this.bannerView = bannerView;
    }

    protected BannerBaseAdapter setImageResourceById(int id, int resourceId) {
        imageView = findItemView(id);
        imageView.setImageResource(resourceId);
        return this;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        currentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        // Being clickable makes the view consume ACTION_DOWN, so later move and up events keep
        // reaching the listener below even though it returns false.
        currentView.setClickable(true);
        int realPosition = position;
        if (!(items == null || items.size() == 0)) {
            // Wraps positions onto the list; for example, 3 items and position 4 give index 1. An
            // empty or null list keeps the raw position.
            realPosition = position % (items.size());
        }
        if (items != null) {
            bindItemView(currentView, getItem(realPosition));
        }

        final int index = realPosition;

        currentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        //记录touch的时间
                        lastTouchTime = System.currentTimeMillis();
                        if (listener != null)
                            listener.onTouchDown();
                        break;
                    case MotionEvent.ACTION_UP:

                        // Move events refresh lastTouchTime, so the 500 ms click window counts
                        // from the last move, not the first press: a release 300 ms after the last
                        // move is a click even after a long drag.
                        long currentTouchTime = System.currentTimeMillis();
                        if (listener != null)
                            listener.onTouchUp();
                        //间隔在500毫秒内，判定为click
                        if (currentTouchTime - lastTouchTime < 500) {
                            if (listener != null && getItem(index) != null) {
                                listener.onItemClick(index, getItem(index));
                            }
                        }
                        break;
                }
                // Not consuming the event lets the view's own touch handling run as well.
                return false;
            }
        });
        container.addView(currentView);
        return currentView;
    }
}
