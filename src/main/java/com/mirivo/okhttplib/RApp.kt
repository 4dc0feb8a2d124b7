package com.mirivo.okhttplib

import android.app.Application
import cat.ereza.customactivityoncrash.config.CaocConfig
import com.blankj.utilcode.util.Utils
import com.mirivo.okhttplib.utils.Mirivo
import com.tencent.mmkv.MMKV

/**********************************
 * 文件描述：Application公共父类
 **********************************/
abstract class RApp : Application() {

    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
        Utils.init(this)
        Mirivo.init(this)
        //崩溃后跳转到错误页面
        CaocConfig.Builder.create()
            .errorActivity(CrashActivity::class.java)
            .apply()
        init()
    }

    //子类初始化
    abstract fun init()
}
