/*
 * Lists the files attached to the item held in the activity-wide MusicDetailsViewModel and lets
 * the user download and share one. A refresh asks the Api for the file list of the current item's
 * id and hands the result to the adapter. Tapping a row runs a chain: storage permission, a
 * confirm dialog, a request for the file's download path, then a streamed download into the public
 * Downloads folder with a percent display. When the download reaches 100%, the file is offered to
 * other apps through a FileProvider share chooser.
 */
package com.dortavo.zhongzhiedu.ui.music

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.view.View
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.android.peiwan.baseview.BaseFragment
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.FileBean
import com.dortavo.zhongzhiedu.model.viewmodel.MusicDetailsViewModel
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.lxj.xpopup.XPopup
import com.permissionx.guolindev.PermissionX
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.toast
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter
import rxhttp.RxHttp
import rxhttp.toDownload
import java.io.File

class FileFragment : BaseFragment() {
    /**
     * Scoped to the host activity rather than this fragment, so it is the instance other screens
     * of that activity fill; the item whose files are listed comes from its data.
     */
    private val viewModel by lazy {
        ViewModelProvider(requireActivity()).get(MusicDetailsViewModel::class.java)
    }

    private val mAdapter by lazy {
        object : BaseRecyclerAdapter<FileBean>(R.layout.item_file) {
            override fun bindView(holder: BaseByViewHolder<FileBean>, bean: FileBean, position: Int) {
                // A row shows only the name; the id needed for the download is read back from the
                // adapter's data by position when the row is tapped.
                holder.setText(R.id.textView81, bean.name)
            }
        }
    }


    /**
     * The list is set up in order: decoration, refresh listener, click listener, adapter, and last
     * the refreshing state.
     */
    override fun initView(view: View) {
        super.initView(view)
        requireView().findViewById<ByRecyclerView>(R.id.byRecyclerView)?.apply {

            addItemDecoration(Mirivo.getItemDecoration())
            setOnRefreshListener {
                rxScope({
                    val data = viewModel.data.value
                    // The list request is keyed by the current item's id, turned into a string.
                    val requestFileList = Api.requestFileList(data?.id.toString())
                    mAdapter.finishRefreshLoadMore(requestFileList, 1)
                })
            }
            setOnItemClickListener { view, position ->
                val topActivity = ActivityUtils.getTopActivity() as FragmentActivity
                // The reason dialog comes before the system prompt; only the allGranted branch
                // acts, so a refusal ends the tap with nothing downloaded.
                PermissionX.init(topActivity)
                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .explainReasonBeforeRequest()
                    .onExplainRequestReason { scope, deniedList ->
                        scope.showRequestReasonDialog(
                            deniedList,
                            "${AppUtils.getAppName()}下载文件需要您授权以下权限",
                            "确定",
                            "取消"
                        )
                    }
                    .request { allGranted, grantedList, deniedList ->
                        //授权成功后的处理
                        if (allGranted) {
                            XPopup.Builder(requireActivity())
                                .asConfirm(
                                    "提示", "确定下载【${mAdapter.data[position].name}】课件？"
                                ) {
                                    rxScope({
                                        val requestFile =
                                            Api.requestFile(mAdapter.data[position].id.toString())
                                        // The loading view appears only after the file record has
                                        // arrived, starting at 0%.
                                        showLoading("0%")
                                        val path = requestFile.path
                                        // file name lies between the last "/" and the query string, if any
                                        val queryIndex = path.indexOf("?")
                                        val filePath =
                                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path +
                                                    "/zhongzhi/" +
                                                    path.substring(
                                                        path.lastIndexOf("/") + 1,
                                                        if (queryIndex < 0) path.length else queryIndex
                                                    ).replace("-", "_")
                                        // Any file already at this path is deleted first, so a
                                        // repeated download overwrites the old copy. If the file
                                        // cannot be recreated, nothing is fetched and the user is
                                        // told the download failed.
                                        if (FileUtils.createFileByDeleteOldFile(filePath))
                                            RxHttp.get(path)
                                                .toDownload(filePath) {
                                                    // Each progress report replaces the loading text
                                                    // with the current percentage.
                                                    showLoading("${it.progress}%")
                                                    // The finishing steps run only on a report of 100 or
                                                    // more.
                                                    if (it.progress >= 100) {
                                                        dismissLoading()
                                                        toast("下载完成，文件目录${filePath}")
                                                        val file = File(filePath)
                                                        // The authority string must match a FileProvider
                                                        // declared for this app, or getUriForFile throws;
                                                        // the content URI lets other apps read the file.
                                                        val uriForFile =
                                                            FileProvider.getUriForFile(
                                                                requireActivity(),
                                                                "com.dortavo.zhongzhiedu.provider",
                                                                file
                                                            )
                                                        val intent = Intent()
                                                        intent.action = Intent.ACTION_SEND
                                                        intent.putExtra(
                                                            Intent.EXTRA_STREAM,
                                                            uriForFile
                                                        )
                                                        //根据文件获取类型
                                                        intent.type = when {
                                                            // The MIME type comes from the saved name's
                                                            // extension, case-sensitive: report.pdf gives
                                                            // application/pdf, REPORT.PDF falls to the wildcard
                                                            // type, and both .doc and .docx map to
                                                            // application/msword.
                                                            filePath.endsWith(".jpg") || filePath.endsWith(
                                                                ".jpeg"
                                                            ) -> "image/jpeg"
                                                            filePath.endsWith(".png") -> "image/png"
                                                            filePath.endsWith(".pdf") -> "application/pdf"
                                                            filePath.endsWith(".doc") || filePath.endsWith(
                                                                ".docx"
                                                            ) -> "application/msword"
                                                            else -> "*/*"
                                                        }
                                                        // The chooser lets the user pick which app receives
                                                        // the file.
                                                        startActivity(
                                                            Intent.createChooser(
                                                                intent,
                                                                "分享文件"
                                                            )
                                                        )
                                                    }
                                                }
                                                .await()
                                        else {
                                            // This branch closes the loading view that was opened
                                            // at 0%, since no download callback will do it.
                                            dismissLoading()
                                            toast("下载失败")
                                        }

                                    })
                                }.show()
                        }
                    }


            }
            setAdapter(mAdapter)
            // Refreshing is switched on only after the listener and adapter are in place.
            setRefreshing(true)
        }
    }

    override fun inflaterLayout() = R.layout.fragment_file

    companion object {


        /**
         * Takes no arguments; the fragment gets its item from the shared view model instead.
         */
        fun getInstance(): FileFragment {
            return FileFragment()
        }
    }
}
