package com.mirivo.okhttplib.base

import androidx.lifecycle.ViewModel

import com.tencent.mmkv.MMKV

/**********************************
 * 文件描述：viewModel公共父类
 **********************************/
abstract class RBaseViewModel : ViewModel() {

    //sp存储工具
    protected val mmkv by lazy { MMKV.defaultMMKV() }

    //加载中界面
    abstract fun showLoading()

    //恢复UI状态
    abstract fun dismissLoading()

}
