/*
 * Asks the image service whether a task's result is ready and passes the reply to a
 * NetWorkListener. A parsed body goes to onSucc or onFail by its code, while a missing body or a
 * failed call goes to onNetError. With an api built by OkHttpService, these callbacks run on the
 * main thread.
 */
package com.braredor.common.http;

import com.braredor.common.bean.ShadowResultBean;
import com.braredor.common.http.bean.BaseBean;
import com.braredor.common.http.util.NetWorkListener;

import java.io.IOException;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Cb_NetApi {

    /**
     * Code 200 goes to onSucc, another code to onFail, no reply or no body to onNetError.
     */
    public static void getImageShadowCheck(OkHttpApi api, Map<String, String> map, String id,
                                           NetWorkListener<BaseBean<ShadowResultBean>> listener) {
        api.getImageShadowCheck(map).enqueue(new Callback<BaseBean<ShadowResultBean>>() {
            @Override
            public void onResponse(Call<BaseBean<ShadowResultBean>> call, Response<BaseBean<ShadowResultBean>> response) {
                // Retrofit gives no body for a non-2xx status, so an HTTP 500 lands in onNetError
                // even if JSON came with it; the id only labels that error.
                BaseBean<ShadowResultBean> body = response.body();
                if (body == null) {
                    listener.onNetError(new IOException("HTTP " + response.code() + " for id " + id));
                } else if (body.getCode() == 200) {
                    listener.onSucc(body);
                } else {
                    listener.onFail(body);
                }
            }

            @Override
            public void onFailure(Call<BaseBean<ShadowResultBean>> call, Throwable t) {
                listener.onNetError(t);
            }
        });
    }
}
