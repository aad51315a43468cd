/*
 * Supplies the shared base for the app's activities: it fills the library base class's hooks with
 * defaults, sets orientation, status bar and tint in onCreate, and runs one loading dialog for the
 * BaseView calls. A local "package.exit" broadcast finishes each instance between its onCreate and
 * its onDestroy.
 */
package com.zalvebex.youyou.ui.activitys.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.zalvebex.library.base.BaseAppCompatActivity;
import com.zalvebex.library.net.netstatus.NetUtils;
import com.zalvebex.youyou.R;
import com.zalvebex.youyou.ZalvebexApplication;
import com.zalvebex.youyou.presentation.view.BaseView;
import com.zalvebex.youyou.ui.widgets.LoadingDialog;
import com.zalvebex.youyou.utils.StatusBarUtils;
import com.zalvebex.youyou.utils.ToastUtils;

public abstract class BaseActivity extends BaseAppCompatActivity implements BaseView{

	/**
	 * Built lazily by showLoading and set back to null by hideLoading; null means no dialog
	 * exists.
	 */
	protected LoadingDialog loadingDialog;




	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("package.exit")) {
				finish();
			}
		}
	};

	private void registerExitReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("package.exit");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		ZalvebexApplication.getLocalBroadcastManager().registerReceiver(exitReceiver, filter);
	}

	private void unregisterExitReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("package.exit");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		ZalvebexApplication.getLocalBroadcastManager().unregisterReceiver(exitReceiver);
	}





	/**
	 * Acts only while the dialog is showing. Returning true for the back key consumes both its
	 * down and up events, so the dialog stays up; other keys return false and get default
	 * handling.
	 */
	public final void blockBackKey() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
									 KeyEvent event) {
					return keyCode == KeyEvent.KEYCODE_BACK;
				}
			});
		}
	}

	/**
	 * Governs only touches outside the dialog, since blockBackKey handles the back key. Does
	 * nothing before the dialog is built.
	 */
	public void setLoadingCancelable(boolean cancelable) {
		if (loadingDialog != null)
			loadingDialog.setCanceledOnTouchOutside(cancelable);
	}


	/**
	 * 是否自定义toolbar
	 */
	protected abstract boolean isToolbarVisible();

	//网络变化监听,子类可以重写
	@Override
	protected void onNetworkConnected(NetUtils.NetType netType) {

	}

	@Override
	protected void onNetworkDisconnected() {
		showToast(getString(R.string.netfail));
	}


	protected boolean isBindEventBus() {
		return false;
	}


	@Override
	protected void readExtras(Bundle outState) {

	}

	@Override
	protected BaseAppCompatActivity.TransitionMode getTransitionMode() {
		return null;
	}


	@Override
	protected boolean isApplyTranslucency() {
		return false;
	}

	@Override
	protected boolean isOverridePendingTransition() {
		return true;
	}

	public Context getActivityContext(){
		return this;
	}

	@Override
	public ZalvebexApplication getBaseApplication() {
		// The cast holds only while getApplication() returns a ZalvebexApplication; otherwise a
		// ClassCastException is thrown.
		return (ZalvebexApplication) getApplication();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every API level except 26 is locked to portrait; on 26 the requested orientation is left
		// unchanged.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			//强制竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		try {
			// Matched on the exact simple class name, so only classes named SplashActivity or
			// GuideActivity go fullscreen; a rename moves them to the translucent, light status
			// bar branch.
			if (TextUtils.equals(getClass().getSimpleName(), "SplashActivity")
					|| TextUtils.equals(getClass().getSimpleName(), "GuideActivity")) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				StatusBarUtils.setTranslucent(this);
				StatusBarUtils.setLightMode(this);
			}
		} catch (Exception e) {
			// Failures in the window setup are printed and swallowed, so the tint and exit
			// receiver below still get set up.
			e.printStackTrace();
		}
		if (isToolbarVisible()) {
			Drawable drawable = ContextCompat.getDrawable(this, R.drawable.sr_primary);
			setSystemBarTintDrawable(drawable);
		}

		registerExitReceiver();
	}


	@Override
	protected void onDestroy() {
		unregisterExitReceiver();
		super.onDestroy();
	}


	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	public void showLoading(String msg) {
		// Skipped once the activity is finishing or has no window, so no dialog is attached to a
		// page that is going away.
		if (getWindow() != null && !isFinishing()) {
			// The message is applied only when the dialog is built; a second call before
			// hideLoading keeps the first text.
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this);
				loadingDialog.setLoadText(msg);
			}
			loadingDialog.show();
			// Both locks come after show, because blockBackKey installs its listener only on a
			// showing dialog.
			setLoadingCancelable(false);
			blockBackKey();
		}
	}

	/**
	 * The reference is always dropped, even when dismiss throws, so the next showLoading builds a
	 * fresh dialog. A finishing page dismisses it too, so its window does not outlive the page.
	 */
	@Override
	public void hideLoading() {
		try {
			if (getWindow() != null) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			loadingDialog = null;
		}
	}

	@Override
	public void showToast(String msg) {
		// Null or empty messages are dropped; the toast uses the application instance, not this
		// activity.
		if (!TextUtils.isEmpty(msg)) {
			ToastUtils.show(ZalvebexApplication.getInstance(), msg);
		}
	}




}
