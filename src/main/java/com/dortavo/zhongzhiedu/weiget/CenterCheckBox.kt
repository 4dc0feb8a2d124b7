/*
 * Keeps a check box's left compound drawable horizontally centred when its gravity is exactly
 * CENTER, by resetting that drawable's bounds after the normal draw.
 */
package com.dortavo.zhongzhiedu.weiget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity

import androidx.appcompat.widget.AppCompatCheckBox

class CenterCheckBox(context: Context, attributeSet: AttributeSet) :
        AppCompatCheckBox(context, attributeSet) {
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val drawables = compoundDrawables[0];
        var translationLeft = 0;

        if (gravity == Gravity.CENTER) {
            // Example: a view 100 wide with a 24-pixel-wide drawable gives a left offset of 38.
            translationLeft = (width - drawables.intrinsicWidth) / 2;
        }
        drawables.setBounds(translationLeft, 0, translationLeft + drawables.intrinsicWidth, drawables.intrinsicHeight);

    }
}
