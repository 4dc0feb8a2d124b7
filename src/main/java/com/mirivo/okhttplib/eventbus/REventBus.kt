package com.mirivo.okhttplib.eventbus

import android.os.Looper
import com.mirivo.okhttplib.utils.Mirivo
import java.util.concurrent.CopyOnWriteArrayList

/**********************************
 * 文件描述：页面间事件分发，接收方在主线程收到事件
 **********************************/
object REventBus {

    interface Receiver {
        fun receiveEvent(event: Any)
    }

    private val receivers = CopyOnWriteArrayList<Receiver>()

    fun register(receiver: Receiver) {
        receivers.addIfAbsent(receiver)
    }

    fun unregister(receiver: Receiver) {
        receivers.remove(receiver)
    }

    fun sendEvent(event: Any) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            receivers.forEach { it.receiveEvent(event) }
        } else {
            Mirivo.handler.post { sendEvent(event) }
        }
    }
}
