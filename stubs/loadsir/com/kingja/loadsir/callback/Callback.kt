// Stand-in for LoadSir's (com.kingja.loadsir) Callback: one state page (loading, empty, ...) given by a layout id.
package com.kingja.loadsir.callback

import android.content.Context
import android.view.View

abstract class Callback {
    abstract fun onCreateView(): Int

    /** Called once, when the state page has been inflated. */
    open fun onAttach(context: Context, view: View) {}
}
