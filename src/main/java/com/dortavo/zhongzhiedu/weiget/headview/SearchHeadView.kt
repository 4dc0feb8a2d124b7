/*
 * Search header with a search button and a category menu. The search button opens the filter
 * screen. The menu button fetches the top-level categories, shows them in a popup anchored to the
 * header, and loads the first category's subcategories. Picking another category in the popup
 * reloads the subcategory list through the same helper, so both lists live in one lazily created
 * dialog.
 */
package com.dortavo.zhongzhiedu.weiget.headview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ScreenUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseView
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.ui.home.FilterActivity
import com.dortavo.zhongzhiedu.weiget.dialog.ClassifyDialog
import com.lxj.xpopup.XPopup
import com.mirivo.okhttplib.view.roundview.RoundTextView

class SearchHeadView(context: Context, attributeSet: AttributeSet? = null) : BaseView(context, attributeSet) {
    /**
     * Created on first use and then reused, so its adapters keep their data between openings; the
     * callback gets the chosen category id and reloads the right-hand list.
     */
    private val classifyDialog by lazy {
        ClassifyDialog(mContext) { id ->
            rxScope({
                refreshChildData(id)
            }, true)
        }
    }

    override fun inflaterLayout(): Int {
        return R.layout.head_search
    }

    override fun initView(view: View?) {
        super.initView(view)
        val bannerView = findViewById<ConstraintLayout>(R.id.cs_search)
        val layoutParams = findViewById<ConstraintLayout>(R.id.cs_search).layoutParams
        layoutParams.width = ScreenUtils.getScreenWidth()
        bannerView.layoutParams = layoutParams
    }

    override fun initListener() {
        super.initListener()

        // both listeners ignore clicks that come within 1s of the previous one
        var lastSearchClick = 0L
        findViewById<RoundTextView>(R.id.tv_search).setOnClickListener {
            val interval = System.currentTimeMillis() - lastSearchClick
            lastSearchClick = System.currentTimeMillis()
            if (interval < 1000L) return@setOnClickListener
            FilterActivity.startAction(mContext)
        }
        var lastMenuClick = 0L
        findViewById<ImageView>(R.id.iv_menu).setOnClickListener {
            val interval = System.currentTimeMillis() - lastMenuClick
            // As with the search button, the time is saved before the check, so each ignored tap
            // restarts the one-second window.
            lastMenuClick = System.currentTimeMillis()
            if (interval < 1000L) return@setOnClickListener
            rxScope({
                // 分类1 名称
                val classifyLeft = Api.requestIndexClassifyName()
                // The popup opens only after the request returns; an empty result still opens it,
                // showing whatever the lists held before.
                XPopup.Builder(mContext)
                    .atView(findViewById<ConstraintLayout>(R.id.cs_search))
                    .asCustom(classifyDialog)
                    .show()
                if (classifyLeft.list.isNotEmpty()){
                    classifyDialog.leftAdapter.setNewData(classifyLeft.list.apply { this[0].check = true })
                    val first = classifyLeft.list[0]
                    refreshChildData(first.id)
                }
            })
        }
    }

    private suspend fun refreshChildData(id: Int?) {
        // The id may be null and is passed on unchanged; the returned list replaces the right
        // adapter's data.
        val classifyRrightData = Api.requestIndexClassifyChildName(id)
        classifyDialog.rightAdapter.setNewData(classifyRrightData.list)
    }
}
