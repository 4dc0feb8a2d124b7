package com.mirivo.okhttplib.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.tencent.mmkv.MMKV;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

/**********************************
 * 文件描述：自定义View公共父类
 * 构造时：initAttr → 加载布局 → initView → initData → initListener
 * 通过 lifecycle.addObserver(view) 接收 onResume/onPause/onStop/onDestroy
 **********************************/
public abstract class RBaseView extends FrameLayout implements LifecycleEventObserver {

    protected Context mContext;
    //所在页面（ContextWrapper会被解开）
    protected AppCompatActivity mActivity;
    //销毁时取消
    protected Job job;

    public RBaseView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        Context c = context;
        while (c instanceof ContextWrapper && !(c instanceof AppCompatActivity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (c instanceof AppCompatActivity) mActivity = (AppCompatActivity) c;
        initAttr(context, attributeSet);
        Integer layout = inflaterLayout();
        View view = null;
        if (layout != null) {
            view = LayoutInflater.from(context).inflate(layout, this, false);
            addView(view);
        }
        initView(view);
        initData();
        initListener();
    }

    //布局id，返回null时不加载布局
    protected abstract Integer inflaterLayout();

    public abstract void initAttr(Context context, AttributeSet attributeSet);

    public abstract void initView(View view);

    public abstract void initData();

    public abstract void initListener();

    public abstract void showLoading();

    public abstract void dismissLoading();

    //sp存储工具
    public MMKV getMmkv() {
        return MMKV.defaultMMKV();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        if (job != null) job.cancel((CancellationException) null);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_RESUME:
                onResume();
                break;
            case ON_PAUSE:
                onPause();
                break;
            case ON_STOP:
                onStop();
                break;
            case ON_DESTROY:
                source.getLifecycle().removeObserver(this);
                onDestroy();
                break;
            default:
                break;
        }
    }
}
