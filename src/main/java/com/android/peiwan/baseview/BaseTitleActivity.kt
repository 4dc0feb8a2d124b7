/*
 * Activity base that lays a styled title bar over the content view. The bar is built lazily on
 * first access: it reads setTitle() once, takes its colours and sizes from resources, shows the
 * back icon only when isShowBackIcon() is true and finishes the activity on a left click. initView
 * adds it to the content frame, and setTraslateTitle switches it to a transparent bar with white
 * text under a transparent status bar.
 */
package com.android.peiwan.baseview

import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseActivity
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.R as rb
import com.just.agentweb.R as agentR

abstract class BaseTitleActivity : BaseActivity() {

    abstract fun setTitle():String?
    open fun isShowBackIcon() =true
    val titleBar by lazy {  TitleBar(this).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Mirivo.getDimension(rb.dimen.titleHeight).toInt())
            // The dimension is converted from px to sp because the unit passed is SP, while the
            // right view below takes the raw px value.
            setTitleSize(TypedValue.COMPLEX_UNIT_SP, SizeUtils.px2sp(Mirivo.getDimension(rb.dimen.sp_18)).toFloat())
            setBackgroundColor(Mirivo.getColor(R.color.colorPrimary))
            setTitleColor(Mirivo.getColor(R.color.m333333))
            setLineVisible(false)
            setLeftColor(Mirivo.getColor(R.color.m333333))
            setLeftSize(TypedValue.COMPLEX_UNIT_SP,SizeUtils.px2sp(Mirivo.getDimension(rb.dimen.sp_14)).toFloat())
            rightView.setTextColor(Mirivo.getColor(R.color.m333333))
            rightView.setTextSize(TypedValue.COMPLEX_UNIT_PX,Mirivo.getDimension(rb.dimen.sp_14))
            setLeftBackground(null)
            if (isShowBackIcon()){
                setLeftIcon(R.drawable.ic_title_back)
            }else{
                setLeftIcon(null)
            }

            // The subclass title is read only here, when the bar is first built, and is not read
            // again.
            setTitle(this@BaseTitleActivity.setTitle())
            setTitleStyle(Typeface.DEFAULT_BOLD)
            setOnTitleBarListener(object : OnTitleBarListener {
                override fun onLeftClick(v: View) {
                    this@BaseTitleActivity.finish()
                }

                override fun onTitleClick(v: View) {
                }

                override fun onRightClick(v: View) {
                }
            })
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val layout = findViewById<FrameLayout>(android.R.id.content)
        // Clears any tint on the back icon, since setTraslateTitle applies a white SRC_ATOP filter
        // to it. A screen without the back icon has none to clear.
        titleBar.leftIcon?.colorFilter = null
        // Added last to the content FrameLayout, so it draws above the page at the top edge
        // without pushing the page down; the !! throws if the content frame is not found.
        layout!!.addView(titleBar)
    }


    fun setTraslateTitle(){
        titleBar.setBackgroundColor(Mirivo.getColor(rb.color.transparent))
        titleBar.titleView.setTextColor(Mirivo.getColor(agentR.color.white))
        titleBar.leftIcon?.setColorFilter(Mirivo.getColor(agentR.color.white), PorterDuff.Mode.SRC_ATOP)
        BarUtils.transparentStatusBar(this)
        BarUtils.setStatusBarLightMode(this,false)
        // Moves the bar down by the status bar height so it sits below the now transparent status
        // bar.
        BarUtils.addMarginTopEqualStatusBarHeight(titleBar)
    }

}
