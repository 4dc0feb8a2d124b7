/*
 * A SeekBar whose touch dragging can be switched off; it starts disabled, so setDisable(false)
 * must be called before users can drag it.
 */
package com.dortavo.zhongzhiedu.weiget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.SeekBar

class SlideSeekBar(context: Context, attributeSet: AttributeSet) :
    SeekBar(context, attributeSet) {

    private var isDisable = true

    /**
     * 设置是否禁止触摸拖动seekbar
     */
    public fun setDisable(isDisable: Boolean) {
        this.isDisable = isDisable
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (!isDisable) {
            return super.onTouchEvent(event)
        }
        // Returning false leaves the touch unconsumed.
        return false
    }
}
