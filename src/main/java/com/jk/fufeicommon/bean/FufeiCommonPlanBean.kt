/*
 * Wraps PlanData, one subscription plan's length in months, price and trial terms.
 */
package com.jk.fufeicommon.bean

class FufeiCommonPlanBean {

    data class PlanData(
        val months: Int,
        val price: String,
        val trial_days: Int,
        val trial_hours: Int,
        val trial_price: String
    )
}
