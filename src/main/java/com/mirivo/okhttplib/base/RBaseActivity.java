package com.mirivo.okhttplib.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.mirivo.okhttplib.eventbus.REventBus;
import com.tencent.mmkv.MMKV;

/**********************************
 * 文件描述：Activity公共父类
 * 顺序：设置布局 → initView → initData → initListener
 **********************************/
public abstract class RBaseActivity extends AppCompatActivity implements REventBus.Receiver {

    //布局id，返回null时不设置布局
    protected abstract Integer inflaterLayout();

    public abstract void initView(@Nullable Bundle savedInstanceState);

    public abstract void initData();

    public abstract void initListener();

    //加载中界面
    public abstract void showLoading();

    //恢复UI状态
    public abstract void dismissLoading();

    //sp存储工具，构造时即可使用
    public MMKV getMmkv() {
        return MMKV.defaultMMKV();
    }

    //是否接收REventBus事件
    public boolean isRegisterEventBus() {
        return false;
    }

    @Override
    public void receiveEvent(Object event) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Integer layout = inflaterLayout();
        if (layout != null) setContentView(layout);
        if (isRegisterEventBus()) REventBus.INSTANCE.register(this);
        initView(savedInstanceState);
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        REventBus.INSTANCE.unregister(this);
        super.onDestroy();
    }
}
