/*
 * Three outcomes of a request: success reply, refused reply, or no usable reply.
 */
package com.braredor.common.http.util;

public interface NetWorkListener<T> {

    void onSucc(T bean);

    void onFail(T bean);

    void onNetError(Throwable e);
}
