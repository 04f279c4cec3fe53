package com.jk.fufeicommon.utils

import java.math.BigDecimal

object FufeiCommonUtil {

    /**
     * The price without trailing zeros: "68.00" gives "68", "0.01" stays.
     */
    fun getFloat(price: String): String = BigDecimal(price).stripTrailingZeros().toPlainString()
}
