/*
 * Writes error-level log lines through android.util.Log; JvmStatic lets Java call e as a static
 * method.
 */
package com.jk.fufeicommon.utils

import android.util.Log

object FufeiCommonLogUtil {

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
