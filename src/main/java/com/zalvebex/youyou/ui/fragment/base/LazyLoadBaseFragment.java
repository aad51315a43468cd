package com.zalvebex.youyou.ui.fragment.base;

/**
 * A pager page that loads its data the first time it is shown: onLazyLoad() runs once, when the
 * page is both resumed and visible to the user.
 */
public abstract class LazyLoadBaseFragment extends BaseFragment {

    private boolean lazyLoaded;

    @Override
    public void onResume() {
        super.onResume();
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lazyLoaded = false;
    }

    private void tryLazyLoad() {
        if (!lazyLoaded && isResumed() && getUserVisibleHint() && !isHidden() && getView() != null) {
            lazyLoaded = true;
            onLazyLoad();
        }
    }

    /** Runs once per view, the first time the page is visible. */
    protected void onLazyLoad() {
    }
}
