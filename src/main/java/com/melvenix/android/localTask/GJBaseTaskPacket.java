package com.melvenix.android.localTask;

import android.content.Context;

import com.melvenix.android.network.exception.AbsException;

/**
 * 本地后台任务包：doTask 在后台线程执行（读写数据库、处理图片等），
 * 完成后在主线程回调 onSuccess，doTask 抛出异常时回调 onFail。由 GJTaskManager 执行。
 *
 * @param <T> 任务携带的数据
 */
public abstract class GJBaseTaskPacket<T> {

    private T mData;

    /**
     * The same data object is later passed to doTask and then to onSuccess or onFail.
     */
    public GJBaseTaskPacket(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }

    /**
     * 后台线程中执行的任务
     */
    public abstract void doTask(T data, Context context) throws AbsException;

    /**
     * 任务成功（主线程）
     */
    public abstract void onSuccess(int Id, T data);

    /**
     * 任务失败（主线程）
     */
    public abstract void onFail(int Id, T data, AbsException exception);
}
