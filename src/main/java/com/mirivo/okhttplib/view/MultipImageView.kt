/*
 * Shows a list of picked images or one video that ends in an upload tile, and reports the chosen
 * paths to an OnSelectListener. initView builds the adapter and seeds it with that tile, an entry
 * whose id is the ic_image_upload drawable. Picks and setImages insert at index 0, so the tile
 * stays last, and each report takes the sublist that leaves it out. Tapping the tile, once storage
 * and camera permission are granted, opens PictureSelector, and tapping a delete icon removes that
 * entry. The isSelectVideo and isOpenVideo flags, shared by both paths, block further picks once a
 * video leads the list and exclude video once images are picked.
 */
package com.mirivo.okhttplib.view

import android.Manifest
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.DateUtils
import com.permissionx.guolindev.PermissionX
import com.mirivo.okhttplib.R
import com.mirivo.okhttplib.base.RBaseView
import com.mirivo.okhttplib.utils.getDefault
import com.mirivo.okhttplib.utils.glide
import com.mirivo.okhttplib.utils.toast
import com.mirivo.okhttplib.utils.Mirivo
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class MultipImageView (context: Context, attributeSet: AttributeSet) :
    RBaseView(context, attributeSet) {
    /**
     * Set when the first listed entry is a video; while set, tapping the upload tile only shows a
     * toast.
     */
    private var isSelectVideo = false
    /**
     * Passed to the picker as its third argument; cleared once images are picked and restored from
     * isHostOpenVideo when the list empties.
     */
    private var isOpenVideo = false
    // Whether video may be picked once every item is deleted: allowed unless the host turned it
    // off through isOpenVideo().
    private var isHostOpenVideo = true
    private var onSelectListener: OnSelectListener? = null
    /**
     * Assigned in initView, so calling setImages before initView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: BaseRecyclerAdapter<LocalMedia>
    override fun initAttr(context: Context, attributeSet: AttributeSet?) {

    }

    override fun inflaterLayout(): Int? = R.layout.view_multip_image

    override fun initView(view: View?) {
        // The picker is bound to whichever activity Mirivo.currentActivity held when the view was
        // set up.
        val selector = PictureSelector.create(Mirivo.currentActivity)
        findViewById<ByRecyclerView>(R.id.byRecyclerView)?.run {
            mAdapter = object : BaseRecyclerAdapter<LocalMedia>(R.layout.item_icon) {
                override fun bindView(
                    holder: BaseByViewHolder<LocalMedia>?,
                    bean: LocalMedia,
                    position: Int,
                ) {
                    val imageView = holder?.getView<ImageView>(R.id.iv_icon)
                    // Videos show their formatted duration and load from realPath; other entries
                    // load from compressPath.
                    if (bean.mimeType==PictureMimeType.ofMP4()) {
                        holder?.setGone(R.id.tv_duration, true)
                        holder?.setText(R.id.tv_duration,
                            DateUtils.formatDurationTime(bean.duration))
                        imageView?.glide(bean.realPath, true)
                    } else {
                        holder?.setGone(R.id.tv_duration, false)
                        if (!bean.compressPath.isNullOrBlank()) {
                            imageView?.glide(bean.compressPath, true)
                        }else{
                            // The upload tile has no compressPath, so it lands here and its id is
                            // drawn as a drawable resource.
                            imageView?.setImageDrawable(Mirivo.getDrawable(bean.id.toInt()))
                        }
                    }
                    // The upload tile has no delete icon, which keeps it last in the list.
                    holder?.setVisible(R.id.iv_del,bean.id!=R.drawable.ic_image_upload.toLong())
                    holder?.addOnClickListener(R.id.iv_del)
                    holder?.addOnClickListener(R.id.iv_icon)
                }
            }
            adapter = mAdapter
            setOnItemChildClickListener { v, position ->
                when (v?.id) {
                    R.id.iv_icon -> {
                        // Requires the top activity to be a FragmentActivity; the cast fails
                        // otherwise.
                        PermissionX.init(ActivityUtils.getTopActivity() as FragmentActivity)
                            .permissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA
                            )
                            .explainReasonBeforeRequest()
                            .onExplainRequestReason { scope, deniedList ->
                                scope.showRequestReasonDialog(deniedList,
                                    "${AppUtils.getAppName()}意见反馈需要您授权以下权限",
                                    "确定",
                                    "取消")

                            }
                            .request { allGranted, grantedList, deniedList ->
                                if (allGranted) {
                                    // Tapping an already picked entry does nothing after
                                    // permission; only the upload tile opens the picker.
                                    if (mAdapter.getItemData(position).id == R.drawable.ic_image_upload.toLong()){
                                        if (isSelectVideo){
                                            toast("最多只能选择一个视频")
                                            return@request
                                        }
                                        selector.getDefault(
                                            2,
                                            9-mAdapter.itemCount+1,
                                            isOpenVideo
                                        ).forResult(object : OnResultCallbackListener<LocalMedia> {
                                            override fun onResult(result: MutableList<LocalMedia>) {
                                                // Inserting at index 0 keeps the upload tile last,
                                                // so the sublist up to lastIndex excludes it.
                                                mAdapter.addData(0,result)
                                                val data=mAdapter.data.subList(0,mAdapter.data.lastIndex)
                                                // Only the first entry is checked: if it is an MP4,
                                                // only its path is reported.
                                                val urls=if (data[0]?.mimeType == PictureMimeType.ofMP4()){isSelectVideo=true
                                                    listOf(data[0]?.realPath) }
                                                else {
                                                    isSelectVideo = false
                                                    // Once images are picked, later picks exclude video.
                                                    isOpenVideo=false
                                                    data.map {
                                                        it?.compressPath
                                                    }
                                                }
                                                onSelectListener?.onSelect(urls)
                                            }

                                            override fun onCancel() {
                                            }

                                        })
                                    }
                                }

                            }
                    }
                    R.id.iv_del -> {
                        mAdapter.removeData(position)
                        // Same sublist as after a pick: every entry except the trailing upload
                        // tile.
                        val data=mAdapter.data.subList(0,mAdapter.data.lastIndex)
                        if (data.isEmpty()){
                            isSelectVideo = false
                            // With nothing left, video picking is allowed again, unless the host
                            // turned it off.
                            isOpenVideo=isHostOpenVideo
                            // The listener receives an empty list here rather than no call.
                            onSelectListener?.onSelect(arrayListOf())
                        }else{
                            val urls=if (data[0]?.mimeType == PictureMimeType.ofMP4()){ listOf(data[0]?.realPath) }else {
                                // The video, if any, is gone: the picker opens again.
                                isSelectVideo = false
                                data.map {
                                    it?.compressPath
                                }
                            }
                            onSelectListener?.onSelect(urls)
                        }
                    }
                }
            }
        }
        // The initial list holds only the upload tile; picked entries are later inserted before
        // it.
        mAdapter.setNewData(arrayListOf(LocalMedia().apply {
            id = R.drawable.ic_image_upload.toLong()
        }))
    }

    override fun initData() {

    }

    /**
     * Each url becomes a JPEG entry with that compressPath, inserted before the upload tile; the
     * listener gets only these urls, not the entries already shown.
     */
    fun setImages(urls: List<String>){
        val temp=ArrayList<LocalMedia>()
        urls.forEach {
            temp.add(LocalMedia().apply {
                compressPath=it
                mimeType= PictureMimeType.ofJPEG()
            })
        }
        mAdapter.addData(0,temp)
        onSelectListener?.onSelect(urls)
    }

    override fun initListener() {

    }

    /**
     * Sets both the current flag and isHostOpenVideo, the value restored when every entry is
     * deleted.
     */
    fun isOpenVideo(isOpenVideo:Boolean){
        this.isOpenVideo=isOpenVideo
        isHostOpenVideo=isOpenVideo
    }

    override fun showLoading() {

    }

    override fun dismissLoading() {

    }
    fun setOnSelectListener(onSelectListener: OnSelectListener){
        this.onSelectListener=onSelectListener
    }

    /**
     * Receives compressPath values for images or the realPath of one video; entries may be null.
     */
    interface OnSelectListener{
        fun onSelect(urls: List<String?>)
    }
}
