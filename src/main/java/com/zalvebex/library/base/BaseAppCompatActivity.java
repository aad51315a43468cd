package com.zalvebex.library.base;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvebex.library.net.netstatus.NetUtils;
import com.zalvebex.youyou.R;

/**
 * The activities' skeleton: reads the intent extras, sets the layout, then runs initViews() and
 * initData(); applies the enter/exit transition, full screen, swipe-back and reports network
 * changes to onNetworkConnected/onNetworkDisconnected.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    public enum TransitionMode {
        BOTTOM, SCALE
    }

    private GestureDetector swipeBackDetector;

    private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky broadcast delivered on registration is the current state, not a change.
            if (isInitialStickyBroadcast()) {
                return;
            }
            if (NetUtils.isNetworkAvailable(context)) {
                onNetworkConnected(NetUtils.getNetType(context));
            } else {
                onNetworkDisconnected();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isOverridePendingTransition()) {
            overrideTransition(true);
        }
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            readExtras(extras);
        }
        if (isFullscreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (isApplyTranslucency()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(netReceiver);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        if (isOverridePendingTransition()) {
            overrideTransition(false);
        }
    }

    private void overrideTransition(boolean enter) {
        TransitionMode mode = getTransitionMode();
        if (mode == null) {
            return;
        }
        switch (mode) {
            case BOTTOM:
                overridePendingTransition(enter ? R.anim.transition_bottom_in : 0,
                        enter ? 0 : R.anim.transition_bottom_out);
                break;
            case SCALE:
                overridePendingTransition(enter ? R.anim.transition_scale_in : 0,
                        enter ? 0 : R.anim.transition_scale_out);
                break;
        }
    }

    /**
     * A fast swipe to the right that starts at the left edge closes the page when
     * isSwipeBackEnabled() is true.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isSwipeBackEnabled()) {
            if (swipeBackDetector == null) {
                final float edge = 48 * getResources().getDisplayMetrics().density;
                swipeBackDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        if (e1 != null && e1.getX() < edge && velocityX > 1000
                                && Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
                            finish();
                            return true;
                        }
                        return false;
                    }
                });
            }
            swipeBackDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    protected abstract int getLayoutId();

    /** Finds the views and sets their listeners; runs after setContentView. */
    protected void initViews() {
    }

    /** Loads the page's data; runs after initViews(). */
    protected void initData() {
    }

    /** The intent's extras, before the layout is set; not called when there are none. */
    protected void readExtras(Bundle extras) {
    }

    protected boolean isFullscreen() {
        return false;
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    protected abstract void onNetworkConnected(NetUtils.NetType netType);

    protected abstract void onNetworkDisconnected();

    protected abstract TransitionMode getTransitionMode();

    protected abstract boolean isApplyTranslucency();

    protected abstract boolean isOverridePendingTransition();

    public Application getBaseApplication() {
        return getApplication();
    }

    /**
     * Colours the status bar; a plain colour drawable gives its colour.
     */
    protected void setSystemBarTintDrawable(Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(((ColorDrawable) drawable).getColor());
        }
    }

    public void openActivity(Class<?> clazz) {
        openActivity(clazz, null);
    }

    public void openActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Tells the user that the named permission was refused and the feature needs it.
     */
    public void onPermissionDenied(String permissionName) {
        Toast.makeText(this, getString(R.string.permission_denied, permissionName), Toast.LENGTH_SHORT).show();
    }
}
