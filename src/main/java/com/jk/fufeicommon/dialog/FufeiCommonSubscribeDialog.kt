/*
 * Shows a centered subscription dialog that lays out trial terms: today's date, the trial end
 * date, the trial price and length, the renewal price per period, and when the charge notice
 * applies. Callers construct it, then call setCurrentDate with one plan before showing it, since
 * only that call fills the text views. The binding is created once in init and reused by every
 * later setCurrentDate call.
 */
package com.jk.fufeicommon.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import com.jk.fufeicommon.R
import com.jk.fufeicommon.bean.FufeiCommonPlanBean
import com.jk.fufeicommon.databinding.FufeicommonDialogSubscribeBinding
import com.jk.fufeicommon.utils.FufeiCommonUtil
import com.qxq.utils.QxqUtils
import java.text.SimpleDateFormat
import java.util.Calendar

class FufeiCommonSubscribeDialog(context: Context) : Dialog(context, R.style.MyDialog) {

    /**
     * Lazy inflation runs on the first access, which is setContentView in init, so later calls
     * write to the views already on screen.
     */
    private val viewBinding: FufeicommonDialogSubscribeBinding by lazy {
        FufeicommonDialogSubscribeBinding.inflate(layoutInflater)
    }

    init {
        setContentView(viewBinding.root)
        setCancelable(true) //可以取消
        setCanceledOnTouchOutside(true)//可以点外取消
        val window = window
        // Width is 84% of the screen, e.g. 1080 px gives 907; window!! throws if the dialog has no
        // window.
        window!!.attributes.width = (QxqUtils.getWidth(context) * 4.2 / 5).toInt()
        window.attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes.gravity = Gravity.CENTER
        window.setWindowAnimations(R.style.bottomToTopAnim)

        viewBinding.close.setOnClickListener {
            dismiss()
        }
    }

    fun setCurrentDate(currentData: FufeiCommonPlanBean.PlanData) {
        viewBinding.apply {
            tvStartTime.text = QxqUtils.getTime("yyyy.MM.dd")
            tvEndTime.text = getFutureDate(currentData.trial_days)
            // When trial_days is 0, the trial is shown in hours instead, e.g. 12 hours gives
            // "…元开启12小时试用体验".
            tvSubscribeOne.text =
                "${FufeiCommonUtil.getFloat(currentData.trial_price)}元开启${if (currentData.trial_days > 0) {
                    "${currentData.trial_days}天"
                } else {
                    "${currentData.trial_hours}小时"
                }}试用体验"
            // Examples: 12 months gives "年", 24 gives "2年", 1 gives "月", 3 gives "3月", 26 gives "2月".
            // Zero or negative months give "日".
            val unit: String = if (currentData.months > 0) {

                val year = currentData.months / 12
                val month = currentData.months % 12

                if (month == 0) {
                    if (year == 1 || year == 0) {
                        "年"
                    } else {
                        "${year}年"
                    }
                } else {
                    if (month == 1) {
                        "月"
                    } else {
                        "${month}月"
                    }
                }
            } else {
                "日"
            }
            // The unit and the formatted price fill the string resource's placeholders in that
            // order, so the resource must expect them that way.
            tvPrice.text =
                String.format(
                    context.getString(R.string.str_subscribe_four),
                    unit,
                    FufeiCommonUtil.getFloat(currentData.price)
                )
            daoqiMessage.text = if (currentData.trial_days > 0) {
                "试用期到期前24小时"
            } else {
                "试用期到期"
            }
        }
    }

    private fun getFutureDate(days: Int): String {
        val calendar = Calendar.getInstance() //获取当前日期
        // Calendar is lenient by default, so a day past the year's end rolls into the next year,
        // e.g. Dec 30 plus 7 days gives Jan 6.
        calendar[Calendar.DAY_OF_YEAR] = calendar[Calendar.DAY_OF_YEAR] + days
        return SimpleDateFormat("yyyy.MM.dd").format(calendar.time)
    }
}
