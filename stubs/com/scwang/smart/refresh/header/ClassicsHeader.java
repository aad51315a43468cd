// Stand-in for SmartRefreshLayout 2.x's classic header: a line of text for the refresh state.
package com.scwang.smart.refresh.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshComponent;

public class ClassicsHeader extends TextView implements RefreshComponent {
    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        onStateChanged(SmartRefreshLayout.STATE_NONE);
    }

    @Override
    public void onStateChanged(int state) {
        // The header shows text only, while the library's header also shows an arrow, a progress
        // icon and the last update time.
        setText(state == SmartRefreshLayout.STATE_REFRESHING ? "正在刷新..."
                : state == SmartRefreshLayout.STATE_RELEASE ? "释放立即刷新" : "下拉可以刷新");
    }
}
