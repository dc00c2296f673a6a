/*
 * Gives screens a common fragment base: onCreateView builds the root from the subclass's layout
 * id, and the abstract hooks fill it in. The root is kept in mMRootView so showRightPage can show
 * or hide the whole page later.
 */
package com.belrovio.hotel.view.service;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base fragment: onCreateView inflates getLayoutId(), then runs initCustomView, initListener and
 * getData in that order.
 */
public abstract class BaseFragment<P extends BasePresenter, V> extends Fragment
        implements View.OnClickListener, ViewCallBack<V> {
    public static final int PAGE_CONTENT = 1;
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would add it twice.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        initCustomView(mRootView);
        initListener();
        getData();
        return mRootView;
    }

    // 1 (PAGE_CONTENT) 显示内容页，其它值隐藏
    protected void showRightPage(int page) {
        // Before onCreateView has run the root is null, so a call at that point does nothing.
        if (mRootView != null) {
            mRootView.setVisibility(page == PAGE_CONTENT ? View.VISIBLE : View.GONE);
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initCustomView(View view);

    protected abstract void initListener();

    protected abstract void getData();

    protected abstract P initPresenter();
}
