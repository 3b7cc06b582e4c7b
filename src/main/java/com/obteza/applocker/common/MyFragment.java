/*
 * Base fragment typed by its host activity. onAttach stores the host, onCreateView inflates
 * getLayoutId, and onViewCreated runs initView then initData, so views exist before data loading
 * starts. It also offers view lookup on the inflated root, a click helper that routes to onClick,
 * delayed posts on a main-thread Handler cleared in onDestroy, and toast shortcuts.
 */
package com.obteza.applocker.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hjq.toast.ToastUtils;

/**
 *    desc   : 业务 Fragment 基类
 */
public abstract class MyFragment<A extends MyActivity> extends Fragment implements View.OnClickListener {

    private A activity;
    private View rootView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttach(@NonNull android.content.Context context) {
        super.onAttach(context);
        // The cast is checked only against MyActivity, the bound of A, so a host that is not a
        // MyActivity throws here.
        activity = (A) requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    /** 延迟执行，Fragment 销毁时取消 */
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        // Returns the Handler's result; runnables still pending at onDestroy are dropped.
        return handler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback and message of this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    /** 获取绑定的 Activity */
    public A getAttachActivity() {
        return activity;
    }

    public <V extends View> V findViewById(int id) {
        // Valid only after onCreateView; before that rootView is null.
        return rootView.findViewById(id);
    }

    /** 是否在 Fragment 使用沉浸式 */
    public boolean isStatusBarEnabled() {
        return false;
    }

    public void setOnClickListener(View... views) {
        for (View view : views) {
            // Null views are skipped, so optional views can be passed directly.
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {}

    /** 在宿主 Activity 的主线程队列中执行 */
    public boolean post(Runnable r) {
        // Uses the host's post rather than this fragment's handler, so these runnables are not
        // cancelled in onDestroy.
        return activity.post(r);
    }

    public void toast(CharSequence text) {
        ToastUtils.show(text);
    }

    public void toast(int id) {
        ToastUtils.show(id);
    }

    public void toast(Object object) {
        ToastUtils.show(object);
    }
}
