/*
 * Hands out the shared image-service api through one instance.
 */
package com.braredor.scan.common.utils;

import com.braredor.common.http.OkHttpApi;
import com.braredor.common.http.OkHttpService;

public class NetWorkUtils {

    private static final NetWorkUtils INSTANCE = new NetWorkUtils();

    public static NetWorkUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The same image service that {@link OkHttpService} hands out.
     */
    public OkHttpApi apiService() {
        // The context may be null here because apiImageShadowService never reads it.
        return OkHttpService.getInstance().apiImageShadowService(null);
    }
}
