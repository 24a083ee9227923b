/*
 * Abstract base for managers that run GJHttpEngine tasks on an executor and track them in a
 * running list. Static factories return the concurrent or the serial subclass. The shorter
 * putHttpEngine overloads all pass down to the abstract six-argument one, with null listeners and
 * priority 1 as defaults. Engines report back through onRunningFinish, and bCancelIfRequestFail
 * lets a subclass cancel the remaining work after a failed request. Request IDs come from one
 * counter shared by all managers.
 */
package com.melvenix.android.network;

import android.content.Context;

import com.melvenix.android.network.UtilClass.GJHttpBOPacketBuilder;
import com.melvenix.android.network.UtilClass.GJHttpProgressListener;
import com.melvenix.android.network.base.GJHttpBasePacket;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步HTTP请求管理的虚父类
 * 一个异步请求管理者Manager实质上包含了一个队列和执行某种逻辑办法的线程池。
 * 一个请求执行的时候会调用Manager中的某个方法并获得一个数字表示请求 以后针对这种请求的回调都将不提供HTTPENTENG实例 而代之
 * 以其id
 */
public abstract class GJHttpEngineManager {
    // 多任务执行线程池
    protected ExecutorService mExecutorService;
    // 执行列表
    protected LinkedList<GJHttpEngine> mRunningEngineLists;
    /**
     * Off by default; GJSerialHttpEngineManager reads it in onRunningFinish to cancel every listed
     * engine after a failed request.
     */
    protected boolean bCancelIfRequestFail = false;
    /**
     * When set, the serial manager passes each packet of a new chain to it, together with the new
     * engine, before the task starts.
     */
    protected GJHttpBOPacketBuilder mBoPacketBuilder;
    //用于生成请求ID
    private static AtomicInteger mAuthAlgorithm = new AtomicInteger();

    protected GJHttpEngineManager() {
    }

    /**
     * 并发执行请求 最多同时执行指定数量的httpEngine
     *
     * @return 派生的本身的实例
     */
    public static GJHttpEngineManager getConcurrentHttpEngineManager(int iThreadNum) {
        // iThreadNum is passed straight to GJConcurrentHttpEngineManager; each call returns a new
        // manager.
        GJConcurrentHttpEngineManager ayncHttpExec = new GJConcurrentHttpEngineManager(iThreadNum);
        return ayncHttpExec;
    }

    /**
     * 将后来的请求和之前的请求串行 也就是说一个httpEngine在开始之前如果含有未
     * 完成的HTTPengine请求 那么就将这个engine的执行阻塞 直到之前的只求完成为止
     *
     * @return 派生的本身的实例
     */
    public static GJHttpEngineManager getSerialHttpEngineManager() {
        // Each call builds a new manager with its own single-thread executor, so two serial
        // managers do not order each other's requests.
        GJSerialHttpEngineManager ayncHttpExec = new GJSerialHttpEngineManager();
        return ayncHttpExec;
    }

    public void setBOPacketBuilder(GJHttpBOPacketBuilder builder) {
        mBoPacketBuilder = builder;
    }

    public GJHttpBOPacketBuilder getBoPacketBuilder() {
        return mBoPacketBuilder;
    }

    /**
     * 异步执行上传下载
     *
     * @param inPacket            输入包 包容下载信息
     * @param context             上下文
     * @param handler             响应
     * @param inProgressListener  进度条控制器 下载
     * @param outProgressListener 上传
     * @return 请求ID
     */
    public int putHttpEngine(GJHttpBasePacket inPacket,
                             Context context, GJHttpCallBack handler,
                             GJHttpProgressListener inProgressListener,
                             GJHttpProgressListener outProgressListener) {
        // Defaults the priority to 1.
        return putHttpEngine(inPacket, context, handler, inProgressListener, outProgressListener, 1);
    }

    public int putHttpEngine(GJHttpBasePacket inPacket,
                             Context context, GJHttpCallBack handler, int priority) {
        return putHttpEngine(inPacket, context, handler, null, null, priority);
    }

    /**
     * An engine calls this from onPostExecute or onCancelled; result is true only when the last
     * packet ended without an exception and the task was not cancelled.
     */
    public abstract void onRunningFinish(GJHttpEngine engine, boolean result);

    /**
     * 根据 结果包 进度条监听器来放入一个异步执行器
     */
    public abstract int putHttpEngine(GJHttpBasePacket inPacket,
                                      Context context, GJHttpCallBack handler,
                                      GJHttpProgressListener inProgressListener,
                                      GJHttpProgressListener outProgressListener,
                                      int priority);

    /**
     * 根据 结果包 来放入一个异步执行器
     */
    public int putHttpEngine(GJHttpBasePacket inPacket,
                             Context context, GJHttpCallBack handler) {
        return putHttpEngine(inPacket, context, handler, null, null);
    }

    /**
     * 将当前的任务列表中取消所有任务 如果有队列那么清空队列 可以通过EngineID来删除某个指定的任务 可以通过上下文
     * 来删除来源于该上下文的所有任务 当然 这个取消必须注意 因为这个取消并不保证立即执行
     */
    public abstract void cancelAll();

    /**
     * 通过engine的ID删除某项请求
     */
    public abstract boolean cancelById(int httpEngineId, boolean b);

    /**
     * 获得一个indexEngine
     */
    public abstract GJHttpEngine getHttpEng(int id);

    /**
     * 将指定context的所有任务取消
     */
    public abstract void cancelByContext(Context context, boolean b);

    /**
     * 如果请求失败了 那么后续即时提交多次请求 也不应该执行那些请求 此处提供参数CancelIfRequestFail
     * 告知管理者 如果请求出错是需要立即取消之后所有的依然在队列和请求当中的HTTPENG
     */
    public void setCancelIfRequestFail(boolean bCancelIfRequestFail) {
        this.bCancelIfRequestFail = bCancelIfRequestFail;
    }

    /**
     * 将一个应该删除 需要子类实现 就是说按照add实现对称设计 使addrunninglist能够执行顺畅
     */
    protected abstract boolean removeFromRunningList(GJHttpEngine runningEng);

    /**
     * 放到线程池中去
     */
    protected abstract void runTask(GJHttpEngine engine);

    @Override
    protected void finalize() throws Throwable {
        // Cancels every tracked engine when the collector finalizes the manager, which happens at
        // no fixed time.
        cancelAll();

        super.finalize();
    }
    //============================================================================
	/*									UTILS									*/

    public static int getHttpEngineAtomicID() {
        // getAndIncrement gives each call a distinct value, starting at 0, across all managers and
        // threads.
        return mAuthAlgorithm.getAndIncrement();
    }
}
