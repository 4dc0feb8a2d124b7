// Stand-in for LoadSir's (com.kingja.loadsir) LoadService: switches a registered view's container between
// the content and a callback's page.
package com.kingja.loadsir.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.kingja.loadsir.callback.Callback

/**
 * Switches pages on the calling thread, whereas LoadSir posts the switch to the main thread when
 * called from any other.
 */
class LoadService<T> internal constructor(
    private val container: FrameLayout,
    private val content: View,
    private val callbacks: List<Callback>
) {
    private val pages = HashMap<Class<*>, View>()

    fun showCallback(callback: Class<out Callback>) {
        val cb = callbacks.firstOrNull { it.javaClass == callback }
            ?: throw IllegalArgumentException("${callback.name} was not added to LoadSir")
        val page = pages.getOrPut(callback) {
            LayoutInflater.from(container.context).inflate(cb.onCreateView(), container, false)
                .also { cb.onAttach(container.context, it) }
        }
        hidePages()
        if (page.parent == null) container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        page.visibility = View.VISIBLE
        content.visibility = View.INVISIBLE
    }

    fun showSuccess() {
        hidePages()
        content.visibility = View.VISIBLE
    }

    private fun hidePages() = pages.values.forEach { it.visibility = View.GONE }
}
