/*
 * Base for the app's fragments: it inflates getLayoutId in onCreateView, calls initView, and runs
 * onNetLoad once per created view, at the first moment the fragment is visible to the user. It
 * also turns setUserVisibleHint, onResume, onPause and onHiddenChanged into onVisible and onHidden
 * callbacks, tracking the last reported state in isVisible. EventBus registration follows the view
 * lifecycle: it is made in onCreateView and undone in onDestroyView when regEvent returns true.
 */
package com.elsavan.battery.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elsavan.battery.event.EventBusUtils;
import com.elsavan.battery.event.EventMessage;
import com.elsavan.battery.utils.ToastUtils;
import com.elsavan.battery.view.LoadingDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment {
    public View rootView;
    public Context mContext;
    public LoadingDialog loadingDialog;
    // 是否第一次加载
    private boolean isFirst = false;
    /**
     * 标志fragment当前是否对用户可见
     */
    protected boolean isVisible = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    //当Fragment中的setUserVisibleHint方法被调用的时候会执行
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isFirst is true only between onCreateView and the first load, so a hint that arrives
        // before the view exists or after onDestroyView does not call onNetLoad; onCreateView
        // covers the hint-already-true case itself.
        if (isFirst && isVisibleToUser) {
            onNetLoad();
            isFirst = false;
        }
        // isVisible suppresses repeats: onVisible or onHidden fires only when the state differs
        // from the last one reported.
        if (getUserVisibleHint()) {
            if (isVisible) {
                return;
            }
            isVisible = true;
            onVisible();
        } else {
            if (isVisible) {
                isVisible = false;
                onHidden();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        //设置此fragment有选项菜单
        setHasOptionsMenu(true);
        initView();
        // Set after initView, and loadingDialog is also created after initView, so on the first
        // onCreateView the dialog is still null inside initView; showLoading and hideLoading check
        // for null.
        isFirst = true;
        loadingDialog = new LoadingDialog(getActivity());
        if (getUserVisibleHint()) {
            onNetLoad();
            isFirst = false;
        }
        if (regEvent()) {
            EventBusUtils.register(this);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden or detached fragments, pager pages not shown to the user, and pages already
        // reported visible do not report onVisible on resume.
        if (!isAdded() || isHidden() || !getUserVisibleHint() || isVisible) {
            return;
        }
        onVisible();
        isVisible = true;
    }


    @Override
    public void onPause() {
        // Checks both the framework's isVisible() and the tracked flag, so onHidden fires if
        // either says the page was showing.
        if (isVisible() || isVisible) {
            onHidden();
            isVisible = false;
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so a visibility hint while the view is gone does not trigger onNetLoad; the next
        // onCreateView sets it again.
        isFirst = false;
        if (regEvent()) {
            EventBusUtils.unregister(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Unlike setUserVisibleHint and onResume, this path calls onVisible or onHidden without
        // comparing against the previous state.
        if (!hidden) {
            onVisible();
            isVisible = true;
        } else {
            onHidden();
            isVisible = false;
        }
    }

    /**
     * 是否注册事件分发
     *
     * @return true绑定false不绑定
     */
    protected boolean regEvent() {
        return false;
    }

    /**
     * Empty subscriber so EventBus accepts registration when regEvent is true; subclasses override
     * it to handle messages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventMessage message) {

    }

    /**
     * 返回页面布局
     */
    public abstract int getLayoutId();

    /**
     * 初始化页面
     */
    public abstract void initView();

    /**
     * 首次对用户可见时加载数据
     */
    public abstract void onNetLoad();

    /**
     * 页面变为可见时回调
     */
    protected void onVisible() {

    }

    /**
     * 页面变为不可见时回调
     */
    protected void onHidden() {

    }

    public void showLoading() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 请求失败后
     *
     * @param msg 提示信息
     */
    public void onError(String msg) {
        ToastUtils.showToast(msg);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so mContext is null whenever the fragment is not attached.
        mContext = null;
    }
}
