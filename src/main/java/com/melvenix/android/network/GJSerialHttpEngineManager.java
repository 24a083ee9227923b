/*
 * Runs engines one at a time on a single-thread executor and keeps each submitted engine in a
 * running list until it finishes or is cancelled. putHttpEngine builds the engine, lets the
 * optional packet builder see each packet of the chain, lists the engine and submits it. The
 * engine later calls onRunningFinish, which removes it and, when bCancelIfRequestFail is set and
 * the request failed, cancels all the others. Every read or change of the list synchronizes on the
 * list itself.
 */
package com.melvenix.android.network;

import android.content.Context;

import com.melvenix.android.network.UtilClass.GJHttpProgressListener;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.network.util.GJLog;

import java.util.LinkedList;
import java.util.concurrent.Executors;

public class GJSerialHttpEngineManager extends GJHttpEngineManager {

    public GJSerialHttpEngineManager() {
        super();
        // One worker thread makes engines submitted through executeOnExecutor run in the order
        // they were submitted.
        mExecutorService = Executors.newFixedThreadPool(1);
        mRunningEngineLists = new LinkedList<GJHttpEngine>();
    }

    @Override
    public void cancelAll() {
        synchronized (mRunningEngineLists) {
            // Cancels each listed engine, queued or running, then empties the list while still
            // holding the lock.
            for (int i = 0; i < mRunningEngineLists.size(); i++) {
                mRunningEngineLists.get(i).cancel(true);
            }
            mRunningEngineLists.clear();
        }
    }

    @Override
    public GJHttpEngine getHttpEng(int id) {
        synchronized (mRunningEngineLists) {
            for (GJHttpEngine httpEng : mRunningEngineLists) {
                if (httpEng.getId() == id)
                    return httpEng;
            }
        }
        return null;
    }

    @Override
    public boolean cancelById(int httpEngineId, boolean b) {
        boolean result = false;
        GJHttpEngine engine;
        // getHttpEng takes and releases the lock; the removal and the cancel happen afterwards.
        // The result is false when no listed engine has this ID.
        if ((engine = getHttpEng(httpEngineId)) != null) {
            removeFromRunningList(engine);
            result = engine.cancel(b);
        }
        return result;
    }

    @Override
    public void cancelByContext(Context context, boolean b) {
        synchronized (mRunningEngineLists) {
            // Walks from the end so that remove(i) does not shift the indices still to be visited.
            for (int i = mRunningEngineLists.size() - 1; i >= 0; i--) {
                GJHttpEngine engine = mRunningEngineLists.get(i);
                // Contexts are matched by equal hashCode values.
                if (engine.getContext().hashCode() == context.hashCode()) {
                    engine.cancel(b);
                    mRunningEngineLists.remove(i);
                }
            }
        }
    }

    @Override
    public void onRunningFinish(GJHttpEngine engine, boolean result) {
        removeFromRunningList(engine);
        // Only a stored code of 400, 408 or 404 counts as failure. A cancelled engine carries
        // -998, so it never triggers cancelAll here.
        if (!engine.isRequestSuccess(engine.getResponseCode())
                && bCancelIfRequestFail) {
            cancelAll();
        }
    }

    @Override
    protected boolean removeFromRunningList(GJHttpEngine engine) {
        synchronized (mRunningEngineLists) {
            return mRunningEngineLists.remove(engine);
        }
    }

    @Override
    public int putHttpEngine(GJHttpBasePacket inPacket, Context context,
                             GJHttpCallBack handler,
                             GJHttpProgressListener inProgressListener,
                             GJHttpProgressListener outProgressListener, int priority) {
        // No engine is made without a context: the handler, if any, gets onFail with ID -1, and -1
        // is returned.
        if (context == null) {
            if (handler != null) {
                AbsException tException = new AbsException("context cant not be null!");
                handler.onFail(-1, inPacket, tException);
            }
            return -1;
        }
        GJHttpEngine engine = new GJHttpEngine(GJHttpEngineManager.getHttpEngineAtomicID(), inPacket, this, context, handler, inProgressListener, outProgressListener);
        // The builder sees every packet from the head to the end of the chain before the task is
        // submitted.
        if (mBoPacketBuilder != null) {
            GJHttpBasePacket packet = inPacket;
            do {
                mBoPacketBuilder.BOPacketBuilder(this, packet, engine);
                packet = packet.getNextBasePacket();
            } while (packet != null);
        }
        runTask(engine);

        GJLog.w("GJSerialHttpEngineManager", "hashCode:" + String.valueOf(context.hashCode()) + " class:" + context.getClass().getSimpleName());

        return engine.getId();
    }

    @Override
    protected void runTask(GJHttpEngine engine) {
        synchronized (mRunningEngineLists) {
            // The engine is listed before it is submitted, so it can be found by ID or context as
            // soon as putHttpEngine returns.
            mRunningEngineLists.add(engine);
        }
        engine.executeOnExecutor(mExecutorService);

    }

    @Override
    protected void finalize() throws Throwable {
        cancelAll();

        super.finalize();
    }
}
