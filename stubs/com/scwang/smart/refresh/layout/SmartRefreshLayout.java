// Stand-in for SmartRefreshLayout 2.x (io.github.scwang90). The registry's build of it is compiled
// against the pre-AndroidX support library and loads only after Android's Jetifier, which this
// build has not; this replacement keeps its names. It holds one content view with a header above
// and a footer below: pulling the content down at its top past the header's height refreshes,
// pushing it up at its bottom past the footer's height loads more (unless there is no more data);
// the header or footer stays open until finishRefresh / finishLoadMore.
package com.scwang.smart.refresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshComponent;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    public static final int STATE_NONE = 0;
    public static final int STATE_RELEASE = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_LOADING = 3;
    public static final int STATE_NO_MORE = 4;

    private final int touchSlop;
    private View header;
    private View footer;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean noMoreData;
    private boolean busy;
    private float downY;
    private int offset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only ClassicsHeader and ClassicsFooter children count as header and footer, while the
        // library accepts any view that implements its RefreshHeader or RefreshFooter interface.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ClassicsHeader) {
                header = child;
            } else if (child instanceof ClassicsFooter) {
                footer = child;
            } else if (content == null) {
                content = child;
            }
        }
        if (header == null) {
            header = new ClassicsHeader(getContext());
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (footer == null) {
            footer = new ClassicsFooter(getContext());
            addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidth, child == content ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (content != null) {
            content.layout(0, offset, width, height + offset);
        }
        if (header != null) {
            header.layout(0, offset - header.getMeasuredHeight(), width, offset);
        }
        if (footer != null) {
            footer.layout(0, height + offset, width, height + offset + footer.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null || busy) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            return dy > touchSlop && refreshListener != null && !content.canScrollVertically(-1)
                    || -dy > touchSlop && canLoadMore() && !content.canScrollVertically(1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (content == null || busy) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) ((ev.getY() - downY) / 2);
                offset = dy > 0 ? (refreshListener != null ? dy : 0) : (canLoadMore() ? dy : 0);
                boolean past = offset >= header.getMeasuredHeight() || -offset >= footer.getMeasuredHeight();
                ((RefreshComponent) (offset > 0 ? header : footer)).onStateChanged(past ? STATE_RELEASE : STATE_NONE);
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return true;
        }
    }

    /**
     * Offsets jump straight to their targets with no animation, while the library animates the
     * content into place.
     */
    private void release() {
        if (offset > 0 && offset >= header.getMeasuredHeight()) {
            busy = true;
            offset = header.getMeasuredHeight();
            ((RefreshComponent) header).onStateChanged(STATE_REFRESHING);
            refreshListener.onRefresh(this);
        } else if (offset < 0 && -offset >= footer.getMeasuredHeight()) {
            busy = true;
            offset = -footer.getMeasuredHeight();
            ((RefreshComponent) footer).onStateChanged(STATE_LOADING);
            loadMoreListener.onLoadMore(this);
        } else {
            offset = 0;
        }
        requestLayout();
    }

    private boolean canLoadMore() {
        return loadMoreListener != null && !noMoreData;
    }

    private RefreshLayout close() {
        busy = false;
        offset = 0;
        if (header != null) {
            ((RefreshComponent) header).onStateChanged(STATE_NONE);
        }
        if (footer != null) {
            ((RefreshComponent) footer).onStateChanged(noMoreData ? STATE_NO_MORE : STATE_NONE);
        }
        requestLayout();
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return close();
    }

    /**
     * The success flag is ignored and the header closes at once, while the library shows a success
     * or failure state before closing.
     */
    @Override
    public RefreshLayout finishRefresh(boolean success) {
        return close();
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return close();
    }

    /**
     * The success flag is ignored here too, while the library's footer shows a finished or failed
     * state first.
     */
    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        return close();
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        noMoreData = true;
        return close();
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return busy ? this : close();
    }
}
