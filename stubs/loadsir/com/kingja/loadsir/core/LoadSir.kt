// Stand-in for LoadSir (com.kingja.loadsir): keeps the app-wide state callbacks and wraps a view so that
// one of their pages can be shown in its place.
package com.kingja.loadsir.core

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.kingja.loadsir.callback.Callback

class LoadSir private constructor() {
    private var callbacks: List<Callback> = emptyList()

    /** Takes [target]'s place in its parent; [target] goes into the returned service's container. */
    fun register(target: Any): LoadService<Any> {
        val view = target as View
        val container = FrameLayout(view.context)
        (view.parent as? ViewGroup)?.let { parent ->
            val index = parent.indexOfChild(view)
            parent.removeViewAt(index)
            parent.addView(container, index, view.layoutParams)
        }
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return LoadService(container, view, callbacks)
    }

    class Builder internal constructor() {
        private val callbacks = ArrayList<Callback>()
        fun addCallback(callback: Callback) = apply { callbacks.add(callback) }
        fun commit() { default.callbacks = callbacks.toList() }
    }

    companion object {
        private val default = LoadSir()
        @JvmStatic fun getDefault() = default
        @JvmStatic fun beginBuilder() = Builder()
    }
}
