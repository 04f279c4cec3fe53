package com.braredor.common.http;

import com.braredor.common.bean.ShadowBean;
import com.braredor.common.bean.ShadowResultBean;
import com.braredor.common.http.bean.BaseBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface OkHttpApi {

    /**
     * Uploads a page to lift its shadows; the index comes back with the task id.
     */
    @FormUrlEncoded
    @POST("shadow/upload")
    Call<BaseBean<ShadowBean>> getImageShadowTest(@FieldMap Map<String, String> map, @Field("index") int index);

    /**
     * Asks for the result of a task.
     */
    @FormUrlEncoded
    @POST("shadow/check")
    Call<BaseBean<ShadowResultBean>> getImageShadowCheck(@FieldMap Map<String, String> map);
}
