/*
 * Builds a new SparseArray on each call that maps option index 0 to 4 onto the letters A to E.
 */
package com.dortavo.zhongzhiedu.ui.exercise

import android.util.SparseArray

internal val ABCDArrProvider: (() -> SparseArray<String>) = {
    SparseArray<String>().apply {
        put(0, "A")
        put(1, "B")
        put(2, "C")
        put(3, "D")
        put(4, "E")
    }
}
