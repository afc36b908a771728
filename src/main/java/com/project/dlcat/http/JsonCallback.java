package com.project.dlcat.http;

/**
 * 请求回调，在主线程执行
 */
public abstract class JsonCallback<T> {

    /** 2xx：整个返回的json */
    public abstract void onSuccess(int statusCode, T response);

    /** 其他状态码或网络失败（statusCode为0，response为null） */
    public abstract void onFailure(int statusCode, Throwable error, T response);
}
