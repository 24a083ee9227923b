/*
 * Runs GJBaseTaskPacket jobs on a fixed thread pool, each wrapped in an AsyncTask whose
 * doInBackground calls doTask and whose onPostExecute reports success or failure on the main
 * thread. putHttpEngine records each wrapper in a shared list before starting it. The cancel
 * methods search that list, and each wrapper removes itself when it finishes or is cancelled. A
 * cancelled task gets onCancelled instead of onPostExecute, so its packet receives no callback.
 */
package com.melvenix.android.localTask;

import android.content.Context;
import android.os.AsyncTask;

import com.melvenix.android.network.exception.AbsException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 本地后台任务管理：用固定大小的线程池执行 GJBaseTaskPacket，
 * 放入任务时返回任务 ID，可按 ID 或按上下文取消（取消的任务不再回调）。
 * 并发管理器同时执行多个任务，串行管理器按放入顺序逐个执行。
 */
public class GJTaskManager {

    // 用于生成任务ID
    private static AtomicInteger mTaskId = new AtomicInteger();

    private final ExecutorService mExecutorService;
    // 执行列表（含排队中的任务）
    private final List<TaskEngine<?>> mRunningTasks = new ArrayList<TaskEngine<?>>();

    private GJTaskManager(int iThreadNum) {
        // At most iThreadNum doTask calls run at once; further tasks wait in the pool's queue
        // while still listed in mRunningTasks.
        mExecutorService = Executors.newFixedThreadPool(iThreadNum);
    }

    /**
     * 并发执行任务，最多同时执行 iThreadNum 个
     */
    public static GJTaskManager getConcurrentHttpEngineManager(int iThreadNum) {
        return new GJTaskManager(iThreadNum);
    }

    /**
     * 串行执行任务：前一个完成后才执行下一个
     */
    public static GJTaskManager getSerialHttpEngineManager() {
        return new GJTaskManager(1);
    }

    /**
     * 放入一个任务
     *
     * @return 任务ID
     */
    public <T> int putHttpEngine(GJBaseTaskPacket<T> task, Context context) {
        // IDs come from one static counter shared by every manager, so they start at 0 and stay
        // unique across managers until the int counter wraps.
        TaskEngine<T> engine = new TaskEngine<T>(mTaskId.getAndIncrement(), task, context);
        synchronized (mRunningTasks) {
            // Listed before it starts, so a cancel issued right after put can already find it.
            mRunningTasks.add(engine);
        }
        // As with any AsyncTask start, this call has to be made on the main thread.
        engine.executeOnExecutor(mExecutorService);
        return engine.mId;
    }

    /**
     * 按任务ID取消
     */
    public boolean cancelById(int id, boolean mayInterruptIfRunning) {
        synchronized (mRunningTasks) {
            for (int i = 0; i < mRunningTasks.size(); i++) {
                TaskEngine<?> engine = mRunningTasks.get(i);
                if (engine.mId == id) {
                    mRunningTasks.remove(i);
                    // Returns AsyncTask.cancel's result, which is false if the task has already
                    // completed; an unknown ID falls through to false below.
                    return engine.cancel(mayInterruptIfRunning);
                }
            }
        }
        return false;
    }

    /**
     * 取消指定上下文放入的所有任务
     */
    public void cancelByContext(Context context, boolean mayInterruptIfRunning) {
        synchronized (mRunningTasks) {
            // Walks backwards so that removing an entry does not shift the entries still to be
            // visited; tasks match by the same Context instance, not by equality.
            for (int i = mRunningTasks.size() - 1; i >= 0; i--) {
                TaskEngine<?> engine = mRunningTasks.get(i);
                if (engine.mContext == context) {
                    mRunningTasks.remove(i);
                    engine.cancel(mayInterruptIfRunning);
                }
            }
        }
    }

    private void onFinish(TaskEngine<?> engine) {
        synchronized (mRunningTasks) {
            mRunningTasks.remove(engine);
        }
    }

    /**
     * 执行单个任务：doTask 在线程池中执行，结果回到主线程
     */
    private class TaskEngine<T> extends AsyncTask<Object, Void, AbsException> {
        private final int mId;
        private final GJBaseTaskPacket<T> mTask;
        private final Context mContext;

        TaskEngine(int id, GJBaseTaskPacket<T> task, Context context) {
            mId = id;
            mTask = task;
            mContext = context;
        }

        @Override
        protected AbsException doInBackground(Object... params) {
            try {
                mTask.doTask(mTask.getData(), mContext);
                return null;
            } catch (AbsException e) {
                return e;
            } catch (Exception e) {
                // Any other exception, runtime ones included, is wrapped, so onPostExecute only
                // has to tell null from non-null.
                return new AbsException(e);
            }
        }

        @Override
        protected void onPostExecute(AbsException exception) {
            // Removed before the callback runs, so the task is off the list even if onSuccess or
            // onFail throws.
            onFinish(this);
            if (exception == null) {
                mTask.onSuccess(mId, mTask.getData());
            } else {
                mTask.onFail(mId, mTask.getData(), exception);
            }
        }

        @Override
        protected void onCancelled() {
            onFinish(this);
        }
    }
}
