/*
 * Reads one entry of the application's manifest meta-data as text, and gives null whenever it
 * cannot.
 */
package com.braredor.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AppKitUtil {

    /**
     * A meta-data value of the application's manifest, or null.
     */
    public static String getAppMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares none; a number or boolean entry becomes
            // its text through String.valueOf.
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
