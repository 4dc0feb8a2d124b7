/*
 * Counts down from 60 once a second on Mirivo.handler on a round text view, keeping it unclickable
 * until done; onDestroy drops the pending tick on ON_DESTROY.
 */
package com.mirivo.okhttplib.view

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.view.roundview.RoundTextView

class CountDownView(context: Context, attrs: AttributeSet? = null)  :RoundTextView(context,attrs),
    LifecycleObserver {

    private val maxTime = 60
    private var second = maxTime
    private var runnable: Runnable? = null

    fun startCountDown() {
        isClickable = false
        var currentTime = 0L
        val period=1000L
        runnable = object : Runnable {
            override fun run() {
                if (period != 0L) {
                    Mirivo.handler.postDelayed(this, period)
                    currentTime += period
                }
                // Shows then decrements: run 1 shows 60s and run 61, about 60 seconds in, leaves
                // second at -1, so 0s is at once replaced by the reset text.
                text = "${second--}s后重新发送"
                if (second < 0) {
                    isClickable = true
                    text = "重新获取"
                    second = maxTime
                    // The tick this run queued above is removed here, which ends the loop.
                    Mirivo.handler.removeCallbacks(runnable!!)
                }
            }
        }
        Mirivo.handler.postDelayed(runnable!!, 0L)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        runnable?.let { Mirivo.handler.removeCallbacks(it) }
    }
}
