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
            return metaData == null || metaData.get(key) == null ? null : String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
