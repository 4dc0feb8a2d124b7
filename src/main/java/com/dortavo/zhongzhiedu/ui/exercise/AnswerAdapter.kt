/*
 * Binds one answer option per row, marking it right, wrong or highlighted from the bean's id,
 * right, status, isChecked and isFinish values and from the fragment's mode. Each bind first
 * resets the row, then branches on single versus multiple choice, and then on mode 0 versus any
 * other mode. Binding also shows the owning fragment's footer and shows or hides its confirm view,
 * so those views reflect the rows bound most recently. The footer is only ever set to visible
 * here.
 */
package com.dortavo.zhongzhiedu.ui.exercise

import android.text.Html
import android.view.View

import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.weiget.NumView
import com.mirivo.okhttplib.utils.Mirivo

import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class AnswerAdapter(private var fragment: OnlineExerciseActivity.OnlineExerciseFragment) :
    BaseRecyclerAdapter<OnlineExerciseActivity.OnlineExerciseFragment.AnswerBean>(R.layout.item_online_exercise) {
    override fun bindView(
        holder: BaseByViewHolder<OnlineExerciseActivity.OnlineExerciseFragment.AnswerBean>,
        bean: OnlineExerciseActivity.OnlineExerciseFragment.AnswerBean,
        position: Int
    ) {
        // The id is the circle's label and is set again on every bind, so a recycled row that
        // showed √ or × gets its id back.
        val numView = holder.getView<NumView>(R.id.numView)
        numView.text = bean.id
        holder.setText(R.id.tv_answer, Html.fromHtml(bean.title))

        // Rows are recycled, so the marker and the text colour go back to the normal style and
        // m666666 before any branch runs; a branch that matches nothing keeps this look.
        numView.setNormal()
        holder.setTextColor(
            R.id.tv_answer,
            Mirivo.getColor(R.color.m666666)
        )
        if (bean.isSignleSelect){//单选
            if (fragment.mode == 0) {//练习模式
                if (bean.isFinish) {
                    fragment.onlineExerciseAnswerFootView.visibility = View.VISIBLE//显示答案解析按钮
                    // This match is applied first and the status check below runs after it, so
                    // status "1" turns even a matching row to ×, while any other status keeps the
                    // earlier marking.
                    if (bean.id==bean.right){
                        numView.setRight()
                        numView.text = "√"
                        holder.setTextColor(
                            R.id.tv_answer,
                            Mirivo.getColor(R.color.colorAccent)
                        )
                    }
                    if (bean.status == "0") {
                        numView.setRight()
                        numView.text = "√"
                        holder.setTextColor(
                            R.id.tv_answer,
                            Mirivo.getColor(R.color.colorAccent)
                        )
                    } else if (bean.status == "1") {
                        numView.setError()
                        numView.text = "×"
                        holder.setTextColor(
                            R.id.tv_answer,
                            Mirivo.getColor(R.color.app_red)
                        )
                    }
                }
            }else{
                // Outside mode 0, every option is judged straight away by exact comparison with
                // right, so each row ends as either √ or ×.
                fragment.onlineExerciseAnswerFootView.visibility = View.VISIBLE//显示答案解析按钮
                if (bean.id==bean.right){
                    numView.setRight()
                    numView.text = "√"
                    holder.setTextColor(
                        R.id.tv_answer,
                        Mirivo.getColor(R.color.colorAccent)
                    )
                }else{
                    numView.setError()
                    numView.text = "×"
                    holder.setTextColor(
                        R.id.tv_answer,
                        Mirivo.getColor(R.color.app_red)
                    )
                }
            }
        }else{
            if (fragment.mode == 0) {//练习模式
                // In mode 0 the confirm view stays visible until the row is finished; a checked
                // row takes the right style but keeps its id text.
                fragment.onConfirmView?.visibility = View.VISIBLE
                if (bean.isChecked) {//自己选的
                    numView.setRight()
                } else {
                    numView.setNormal()
                }
                if (bean.isFinish) {
                    fragment.onlineExerciseAnswerFootView.visibility = View.VISIBLE//显示答案解析按钮
                    fragment.onConfirmView?.visibility = View.GONE
                    // right is a comma-separated list. With right = "A,C", the row with id "C"
                    // turns yellow before the status is applied, and a null right highlights
                    // nothing.
                    if (bean.right?.split(",")?.contains(bean.id) == true){//属于正确答案 橙色显示
                        numView.setWaring()
                        holder.setTextColor(
                            R.id.tv_answer,
                            Mirivo.getColor(R.color.app_yellow)
                        )
                    }
                    // status is applied last: "0" gives √, "1" gives ×, "2" gives yellow, and null
                    // restores the default look, even over the yellow above; any other value keeps
                    // the earlier marking.
                    when (bean.status) {
                        "0" -> {
                            numView.setRight()
                            numView.text = "√"
                            holder.setTextColor(
                                R.id.tv_answer,
                                Mirivo.getColor(R.color.colorAccent)
                            )
                        }
                        "1" -> {
                            numView.setError()
                            numView.text = "×"
                            holder.setTextColor(
                                R.id.tv_answer,
                                Mirivo.getColor(R.color.app_red)
                            )
                        }
                        "2" -> {
                            numView.setWaring()
                            holder.setTextColor(
                                R.id.tv_answer,
                                Mirivo.getColor(R.color.app_yellow)
                            )

                        }
                        null -> {
                            numView.setNormal()
                            holder.setTextColor(
                                R.id.tv_answer,
                                Mirivo.getColor(R.color.m666666)
                            )
                        }
                    }

                }
            } else {//背题模式
                fragment.onConfirmView?.visibility=View.GONE
                fragment.onlineExerciseAnswerFootView.visibility=View.VISIBLE
                // Here right is matched as a substring, not split. With right = "A,C", ids "A" and
                // "C" get √ and every other row gets ×, and a null right makes every row ×.
                if (bean.right?.contains(bean.id.toString()) == true) {//正确
                    numView.setRight()
                    numView.text = "√"
                    holder.setTextColor(
                        R.id.tv_answer,
                        Mirivo.getColor(R.color.colorAccent)
                    )
                } else {//错误
                    numView.setError()
                    numView.text = "×"
                    holder.setTextColor(
                        R.id.tv_answer,
                        Mirivo.getColor(R.color.app_red)
                    )
                }
            }
        }
    }
}
