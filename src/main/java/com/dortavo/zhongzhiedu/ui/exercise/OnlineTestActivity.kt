/*
 * Shows an online test screen where the user picks a course package and sees its test time and
 * pass mark. On first load, refreshChildData fetches the package list and passes the first entry
 * to the filter dialog's selection callback. That callback stores coursePackageId, writes the name
 * into tv_fliter and calls refreshOnlineEvaluation. Searches typed in the dialog rerun
 * refreshChildData without selecting anything.
 */
package com.dortavo.zhongzhiedu.ui.exercise

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.android.peiwan.baseview.BaseTitleActivity
import com.blankj.utilcode.util.SpanUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.weiget.dialog.ExerciseFilterDialog
import com.lxj.xpopup.XPopup
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.view.roundview.RoundTextView
import com.wuyr.activitymessenger.putExtras

class OnlineTestActivity : BaseTitleActivity() {

    companion object {
        fun startAction(context: Context) {
            context.startActivity(Intent(context, OnlineTestActivity::class.java).putExtras())
        }
    }

    /**
     * Set only by the dialog's selection callback, so it stays 0 until the first list load or a
     * user pick selects a package.
     */
    var coursePackageId = 0

    override fun inflaterLayout() = R.layout.activity_online_test

    override fun initData() {
        super.initData()
        rxScope({ refreshChildData(null, true) }, true)
    }

    /**
     * A null name is sent as an empty string. With isFirst, a non-empty list selects and checks
     * item 0, while an empty list leaves coursePackageId unchanged. Otherwise the result only
     * replaces the dialog's rows.
     */
    private suspend fun refreshChildData(name: String?, isFirst: Boolean = false) {
        val packages = Api.requestList(
            1,
            name = name ?: ""
        )
        if (isFirst) {
            if (packages.list.isNotEmpty()) {
                // Uses the same callback as a user pick, so the first package's evaluation loads
                // at once.
                classifyDialog.mRightClick.invoke(packages.list[0].id, packages.list[0].name)
                classifyDialog.rightAdapter.setNewData(packages.list.apply { this[0].isCheck = true })
            }
        } else {
            classifyDialog.rightAdapter.setNewData(packages.list)
        }
    }

    /**
     * Created on first use, which is the first list load or a filter tap. The !! on id throws if
     * the dialog passes a null id.
     */
    val classifyDialog: ExerciseFilterDialog by lazy {
        ExerciseFilterDialog(this, { name ->
            rxScope({
                refreshChildData(name)
            }, true)
        }, { id, name ->
            coursePackageId = id!!
            findViewById<TextView>(R.id.tv_fliter).text = name
            refreshOnlineEvaluation()
        })
    }

    /**
     * For example, minute 30, questionNum 50 and qualifiedNum 60 render "测评时间：30分钟，50题" and
     * "合格标准：60分及格". Only the minute and pass-mark numbers take the accent color.
     */
    fun refreshOnlineEvaluation() {
        rxScope({
            val onlineEvaluation = Api.requestOnlineEvaluation(coursePackageId)
            SpanUtils
                .with(findViewById(R.id.tv_time))
                .append("测评时间：")
                .append(onlineEvaluation.minute.toString())
                .setForegroundColor(Mirivo.getColor(R.color.colorAccent))
                .appendLine("分钟，${onlineEvaluation.questionNum}题")
                .append("合格标准：")
                .append(onlineEvaluation.qualifiedNum.toString())
                .setForegroundColor(Mirivo.getColor(R.color.colorAccent))
                .appendLine("分及格")
                .create()
        }, true)
    }

    override fun initListener() {
        super.initListener()
        // The stamp updates even on ignored taps, so steady tapping under a second apart keeps
        // being dropped. The first tap always passes because the stamp starts at 0.
        var confirmLastClick = 0L
        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            val interval = System.currentTimeMillis() - confirmLastClick
            confirmLastClick = System.currentTimeMillis()
            if (interval < 1000L) return@setOnClickListener
            OnlineExerciseActivity.startAction(this, null, "1")
        }

        var filterLastClick = 0L
        findViewById<TextView>(R.id.tv_fliter).setOnClickListener {
            val interval = System.currentTimeMillis() - filterLastClick
            filterLastClick = System.currentTimeMillis()
            // Ignore repeated taps within one second
            if (interval < 1000L) return@setOnClickListener
            XPopup.Builder(this)
                .atView(findViewById(R.id.tv_fliter))
                .asCustom(classifyDialog)
                .show()
        }
    }

    override fun setTitle() = "在线测试"
}
