// Stand-in for the QxqUtils helper library, which no registry serves: the two members the
// library calls.
package com.qxq.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QxqUtils {

    /** The screen width in pixels. */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Now, in the given pattern. */
    public static String getTime(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
