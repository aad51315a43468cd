// Stand-in for SmartRefreshLayout 2.x's classic footer: a line of text for the load-more state.
package com.scwang.smart.refresh.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshComponent;

public class ClassicsFooter extends TextView implements RefreshComponent {
    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        onStateChanged(SmartRefreshLayout.STATE_NONE);
    }

    @Override
    public void onStateChanged(int state) {
        // The footer shows text only, with no arrow or progress icon as the library's footer
        // shows.
        setText(state == SmartRefreshLayout.STATE_LOADING ? "正在加载..."
                : state == SmartRefreshLayout.STATE_NO_MORE ? "没有更多数据了"
                : state == SmartRefreshLayout.STATE_RELEASE ? "释放立即加载" : "上拉加载更多");
    }
}
