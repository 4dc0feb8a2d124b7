/*
 * Draws a filled ellipse centered on the view's top edge, so only its lower half shows, as a
 * curved background. onSizeChanged stores the view height, and both onDraw and setShader read it.
 * setShader replaces the plain accent fill with a two-color diagonal gradient. Because setShader
 * reads the stored height, calling it before the first size change builds the gradient with a
 * height of 0.
 */
package com.dortavo.zhongzhiedu.weiget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.withTranslation
import com.blankj.utilcode.util.ScreenUtils
import com.dortavo.zhongzhiedu.R
import com.mirivo.okhttplib.utils.Mirivo

class OvalBgView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) :
    View(context, attributeSet) {
    private val mPaint: Paint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Mirivo.getColor(R.color.colorAccent)
            style = Paint.Style.FILL_AND_STROKE
            isDither = true
        }

    private var mHeight = 0

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val mWidth = ScreenUtils.getScreenWidth()
        // The width comes from the screen, not this view. With a 1080 px screen, the origin moves
        // to x 540 and the oval spans x -180 to 1260 and y -h to h.
        canvas?.withTranslation(mWidth * 0.5f, 0f) {
            drawOval(
                RectF(
                    -mWidth * 2f / 3,
                    -mHeight.toFloat(),
                    mWidth * 2f / 3,
                    mHeight.toFloat()
                ), mPaint
            )

        }
    }

    fun setShader() {
        mPaint.shader = LinearGradient(
            -ScreenUtils.getScreenWidth() * 2f / 3,
            -mHeight.toFloat(),
            ScreenUtils.getScreenWidth() * 2f / 3,
            mHeight.toFloat(),
            Color.parseColor("#2970F3"),
            Color.parseColor("#D34AC5"), Shader.TileMode.CLAMP
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mHeight = h
    }
}
