/*
 * Banner header that fills each page in one of two ways. If a page has a nonzero local drawable,
 * the image is shown and a tap passes the page position to the callback registered through
 * setClickListener. Otherwise the image is loaded from a URL, and a tap opens either a web page or
 * a music detail screen, chosen by pathType. Both kinds of tap are throttled to one per second.
 * The host must forward pause, resume and destroy events so the banner follows its lifecycle.
 */
package com.dortavo.zhongzhiedu.weiget.headview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.SizeUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseView
import com.dortavo.zhongzhiedu.model.bean.Course
import com.dortavo.zhongzhiedu.model.bean.IndexBannerBean
import com.dortavo.zhongzhiedu.ui.home.WebViewActivity
import com.dortavo.zhongzhiedu.ui.music.MusicDetailsActivity
import com.dortavo.zhongzhiedu.utils.getDefault
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.glide
import com.zalrerex.sdk.config.MtConfig
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class BannerHeadView constructor(context: Context, attributeSet: AttributeSet? = null) : BaseView(context, attributeSet) {
    /**
     * This stays null until initView runs. Every later member uses safe calls, so they do nothing
     * before then.
     */
    private var banner:BannerViewPager<IndexBannerBean>? = null
    override fun inflaterLayout(): Int? = R.layout.head_music

    override fun initView(view: View?) {
        super.initView(view)
        banner = view?.findViewById(R.id.banner)
        banner?.apply {
            getDefault(this)
            setIndicatorMargin(0, 0, 0, SizeUtils.dp2px(10f))
            adapter = object : BaseBannerAdapter<IndexBannerBean>() {
                override fun getLayoutId(viewType: Int): Int = R.layout.item_banner_image
                override fun bindData( holder: BaseViewHolder<IndexBannerBean>?, data: IndexBannerBean, position: Int, pageSize: Int ) {
                    val view = holder?.findViewById<ImageView>(R.id.banner_image)
                    // A local resource takes precedence over imgUrl. Both null and 0 count as no
                    // local image.
                    if (data.localpic != null && data.localpic != 0){
                        view?.setImageResource(data.localpic!!)
                        view?.setOnClickListener( object : View.OnClickListener {
                            // Each binding creates a new listener, so its timestamp starts at 0
                            // and the first tap always passes.
                            var lastClick = 0L
                            override fun onClick(v: View?) {
                                // ignore repeated clicks within one second
                                val interval = System.currentTimeMillis() - lastClick
                                // The timestamp is updated even when a tap is rejected. For
                                // example, taps every 800 ms are all dropped after the first,
                                // because each interval is under 1000.
                                lastClick = System.currentTimeMillis()
                                if (interval < 1000)
                                    return
                                // If no callback has been set, the tap is consumed and nothing
                                // happens.
                                onClick?.invoke(position)
                            }

                        } )
                    } else {
                        view?.run {
                            glide(data.imgUrl)
                            setOnClickListener( object :View.OnClickListener{
                                var lastClick = 0L
                                override fun onClick(v: View?) {
                                    val time = System.currentTimeMillis() - lastClick
                                    lastClick = System.currentTimeMillis()
                                    if (time < 1000)
                                        return
                                    // A pathType of "0" opens jumpUrl in the web view. Any other
                                    // value treats jumpUrl as a numeric id for the music detail
                                    // screen.
                                    if (data.pathType == "0") WebViewActivity.startAction(this@BannerHeadView.mContext,data.jumpUrl)
                                    else try {
                                        // If jumpUrl is not numeric, toInt throws, and the catch
                                        // ends the tap without opening anything.
                                        MusicDetailsActivity.startAction(this@BannerHeadView.mContext, Course(data.imgUrl, data.createTime, "", 0, data.jumpUrl?.toInt(), data.name, 0, 0, "", "", "", 0, MtConfig.playType, false))
                                    } catch (e: Exception) {
                                    }
                                }
                            } )
                        }
                    }
                }
            }
            // This is called after the adapter and indicator margin are set, so the banner is
            // built with them.
            create()
        }
    }

    /**
     * This returns null if read before initView.
     */
    val bannerView get() = banner

    fun setBannerHeight(height:Int){
        banner?.apply {
            // The argument goes through Mirivo.getDimension before it is used as the height.
            // Reassigning layoutParams makes the view lay itself out again, and a null
            // layoutParams leaves the height unchanged.
            layoutParams?.height = Mirivo.getDimension(height).toInt()
            layoutParams = layoutParams
        }
    }

    private var onClick:((Int)->Unit) ?= null

    fun setClickListener(onClick:((Int)->Unit)){
        this.onClick = onClick
    }


    /**
     * The pause, destroy and resume overrides each call the base class first and then pass the
     * event on to the banner.
     */
    override fun onPause() {
        super.onPause()
        banner?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        banner?.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        banner?.onResume()
    }
}
