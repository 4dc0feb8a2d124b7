package com.mirivo.okhttplib.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mirivo.okhttplib.eventbus.REventBus;
import com.tencent.mmkv.MMKV;

/**********************************
 * 文件描述：Fragment公共父类
 * 视图创建后：initView → initData → initListener；第一次可见时 lazyLoad
 **********************************/
public abstract class RBaseFragment extends Fragment implements REventBus.Receiver {

    private boolean isLoaded = false;

    protected abstract int inflaterLayout();

    public abstract void initView(View convertView);

    public abstract void initData();

    public abstract void initListener();

    //第一次可见时调用
    public abstract void lazyLoad();

    public abstract void showLoading();

    public abstract void dismissLoading();

    //sp存储工具，构造时即可使用
    public MMKV getMmkv() {
        return MMKV.defaultMMKV();
    }

    public boolean isRegisterEventBus() {
        return false;
    }

    @Override
    public void receiveEvent(Object event) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(inflaterLayout(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isRegisterEventBus()) REventBus.INSTANCE.register(this);
        initView(view);
        initData();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isLoaded && !isHidden()) {
            isLoaded = true;
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        REventBus.INSTANCE.unregister(this);
        isLoaded = false;
        super.onDestroyView();
    }
}
