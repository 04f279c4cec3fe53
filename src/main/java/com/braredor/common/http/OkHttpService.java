package com.braredor.common.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OkHttpService {

    /**
     * The system property that names the image service's base URL.
     */
    public static final String BASE_URL = "shadow.url";

    private static final OkHttpService INSTANCE = new OkHttpService();
    private String url;
    private OkHttpApi api;

    public static OkHttpService getInstance() {
        return INSTANCE;
    }

    /**
     * The image service at {@link #BASE_URL}; replies come on the main thread.
     */
    public synchronized OkHttpApi apiImageShadowService(Context context) {
        String base = System.getProperty(BASE_URL, "http://localhost:8090/");
        if (!base.equals(url)) {
            url = base;
            api = new Retrofit.Builder().baseUrl(base)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build().create(OkHttpApi.class);
        }
        return api;
    }
}
