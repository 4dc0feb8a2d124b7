/*
 * Header for the home screen: it stretches its root container to the full screen width at setup,
 * then fills the banner inside it with the index banner request's result.
 */
package com.dortavo.zhongzhiedu.weiget.headview

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.blankj.utilcode.util.ScreenUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseView
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.viewmodel.HomeViewModel

class HomeHeadView(context: Context) : BaseView(context) {
    private val viewModel by lazy {
        ViewModelProvider(mActivity as ViewModelStoreOwner).get(HomeViewModel::class.java)
    }


    override fun inflaterLayout(): Int {
        return R.layout.head_home
    }

    override fun initView(view: View?) {
        super.initView(view)
        val bannerView = findViewById<ConstraintLayout>(R.id.cs)
        val layoutParams = findViewById<ConstraintLayout>(R.id.cs).layoutParams
        // Assigning the params back, not only changing the field, makes the container lay out
        // again at screen width.
        layoutParams.width = ScreenUtils.getScreenWidth()
        bannerView.layoutParams = layoutParams

    }

    override fun initData() {
        super.initData()
        rxScope({
            val indexBanner = Api.requestIndexBanner(0)
            // Page 0 is requested, and the safe call skips the refresh while the nested banner is
            // null.
            findViewById<BannerHeadView>(R.id.bannerView).bannerView?.refreshData(indexBanner.list)
        })
    }

}
