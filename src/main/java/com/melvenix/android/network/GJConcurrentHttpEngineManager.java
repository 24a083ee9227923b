/*
 * Schedules HTTP engines on a fixed thread pool, with at most maxTaskNum running at once and four
 * priority-indexed waiting lists. putHttpEngine builds an engine and starts it if a slot is free
 * and nothing of equal or higher priority waits; otherwise it queues the engine. When an engine
 * finishes, onRunningFinish drops it and starts the next waiting engine: highest priority first,
 * oldest first within a level. If the request failed and bCancelIfRequestFail is set, it cancels
 * everything instead. Lookups and cancels search running engines before waiting ones.
 */
package com.melvenix.android.network;

import android.content.Context;

import com.melvenix.android.network.UtilClass.GJHttpProgressListener;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.network.util.GJLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Executors;

public class GJConcurrentHttpEngineManager extends GJHttpEngineManager {

	/**
	 * Priority values index mPreEngineArrayLists directly, so they must stay contiguous from 0 to
	 * MAX; a higher value is served first.
	 */
	public static final int GJHTTPTASK_PRIORITY_MAX = 3;
	public static final int GJHTTPTASK_PRIORITY_HIGH = 2;
	public static final int GJHTTPTASK_PRIORITY_DEFAULT = 1;
	public static final int GJHTTPTASK_PRIORITY_LOW = 0;

	public static final int MAXCORE = 15;

	/**
	 * Limit on engines running at once, and also the thread pool size.
	 */
	private int iCoreTask = 0;
	/**
	 * Waiting engines, one list per priority value; each list is FIFO because engines are appended
	 * and getNextEngine takes index 0.
	 */
	private LinkedList<ArrayList<GJHttpEngine>> mPreEngineArrayLists;

	public GJConcurrentHttpEngineManager(int maxTaskNum) {
		super();
		// Only 1 to 15 are accepted; 0, negatives or 16 and up throw before any list is built.
		if (maxTaskNum > MAXCORE || maxTaskNum <= 0) {
			throw new RuntimeException(String.format(
					"maxTaskNum exception,The maxTaskNum of value should be in 0 and %d.",
					MAXCORE));
		}
		iCoreTask = maxTaskNum;
		mExecutorService = Executors.newFixedThreadPool(iCoreTask);

		mRunningEngineLists = new LinkedList<GJHttpEngine>();
		mPreEngineArrayLists = new LinkedList<ArrayList<GJHttpEngine>>();

		// one waiting list per priority level
		for (int i = 0; i <= GJHTTPTASK_PRIORITY_MAX; i++) {
			ArrayList<GJHttpEngine> listPre = new ArrayList<GJHttpEngine>();
			mPreEngineArrayLists.add(listPre);
		}
	}

	@Override
	public void cancelAll() {
		synchronized (mRunningEngineLists) {
			for (int i = 0; i < mRunningEngineLists.size(); i++) {
				mRunningEngineLists.get(i).cancel(true);
			}
			mRunningEngineLists.clear();
		}

		for (int j = 0; j <= GJHTTPTASK_PRIORITY_MAX; j++) {
			ArrayList<GJHttpEngine> listPre = mPreEngineArrayLists.get(j);
			for (int i = 0; i < listPre.size(); i++) {
				listPre.get(i).cancel(true);
			}
			listPre.clear();
		}
	}

	@Override
	public GJHttpEngine getHttpEng(int id) {
		GJHttpEngine httpEng = getRunningHttpEng(id);
		if (httpEng == null) {
			httpEng = getPreHttpEng(id);
		}
		return httpEng;
	}

	private GJHttpEngine getRunningHttpEng(int id) {
		synchronized (mRunningEngineLists) {
			for (GJHttpEngine gjHttpEngine : mRunningEngineLists) {
				if (gjHttpEngine.mId == id) {
					return gjHttpEngine;
				}
			}
		}
		return null;
	}

	private GJHttpEngine getPreHttpEng(int id) {
		synchronized (mPreEngineArrayLists) {
			// Levels are scanned from LOW up to MAX, returning the first engine with a matching
			// mId.
			for (int i = 0; i <= GJHTTPTASK_PRIORITY_MAX; i++) {
				ArrayList<GJHttpEngine> listPre = mPreEngineArrayLists.get(i);
				for (GJHttpEngine gjHttpEngine : listPre) {
					if (gjHttpEngine.mId == id) {
						return gjHttpEngine;
					}
				}
			}
		}

		return null;
	}

	@Override
	public boolean cancelById(int id, boolean mayInterruptIfRunning) {
		// Returns the engine's cancel result, or false when no engine has this id; the engine
		// leaves its list before being cancelled.
		GJHttpEngine httpEng = getRunningHttpEng(id);
		if (httpEng != null) {
			removeFromRunningList(httpEng);
			return httpEng.cancel(mayInterruptIfRunning);
		} else {
			httpEng = getPreHttpEng(id);
			if (httpEng != null) {
				removeFromPreList(httpEng);
				return httpEng.cancel(mayInterruptIfRunning);
			}
		}
		return Boolean.FALSE;
	}

	@Override
	public void cancelByContext(Context context, boolean mayInterruptIfRunning) {
		synchronized (mRunningEngineLists) {
			// Walks backwards so remove(i) never shifts an element not yet visited.
			for (int i = mRunningEngineLists.size() - 1; i >= 0; i--) {
				GJHttpEngine httpEng = mRunningEngineLists.get(i);
				Context eContext = httpEng.getContext();
				// Contexts are matched by hashCode, not by equals.
				if (eContext.hashCode() == context.hashCode()) {
					httpEng.cancel(mayInterruptIfRunning);
					mRunningEngineLists.remove(i);
				}

			}
		}

		synchronized (mPreEngineArrayLists) {

			for (int j = 0; j <= GJHTTPTASK_PRIORITY_MAX; j++) {
				ArrayList<GJHttpEngine> listPre = mPreEngineArrayLists.get(j);
				for (int i = listPre.size() - 1; i >= 0; i--) {
					GJHttpEngine httpEng = listPre.get(i);
					Context eContext = httpEng.getContext();
					if (eContext.hashCode() == context.hashCode()) {
						httpEng.cancel(mayInterruptIfRunning);
						listPre.remove(i);
					}

				}

			}
		}
	}

	private GJHttpEngine getNextEngine() {
		synchronized (mPreEngineArrayLists) {

			// highest priority first
			for (int j = GJHTTPTASK_PRIORITY_MAX; j >= 0; j--) {
				ArrayList<GJHttpEngine> listPre = mPreEngineArrayLists.get(j);
				if (listPre.size() > 0) {
					return listPre.remove(0);
				}
			}
		}
		return null;
	}

	@Override
	public int putHttpEngine(GJHttpBasePacket basePacket, Context context,
			GJHttpCallBack gjHttpCallBack, GJHttpProgressListener pInListner,
			GJHttpProgressListener pOutListner, int priority) {
		// A null context yields -1, which is also passed to onFail, and no engine is created.
		int iRequestId = -1;
		if (context == null) {
			if (gjHttpCallBack != null) {
				gjHttpCallBack.onFail(iRequestId, basePacket,
						new AbsException("context cant not be null!"));
			}
			return iRequestId;
		}

		GJHttpEngine httpEng = new GJHttpEngine(
				GJHttpEngineManager.getHttpEngineAtomicID(), basePacket, this,
				context, gjHttpCallBack, pInListner, pOutListner);
		if (basePacket.heads != null && !basePacket.heads.isEmpty()) {
			httpEng.setHead(basePacket.heads);
		}
		// Clamps priority so it is always a valid list index, e.g. 7 becomes 3 and -2 becomes 0.
		httpEng.setPriority(Math.max(GJHTTPTASK_PRIORITY_LOW,
				Math.min(priority, GJHTTPTASK_PRIORITY_MAX)));

		if (mBoPacketBuilder != null) {
			GJHttpBasePacket localBasePacket = basePacket;
			// The builder sees the first packet and then each one chained through
			// getNextBasePacket until null.
			do {
				mBoPacketBuilder.BOPacketBuilder(this, localBasePacket,
						httpEng);
				localBasePacket = localBasePacket.getNextBasePacket();
			} while (localBasePacket != null);
		}

		// A new engine never overtakes queued work. Example: with 2 of 3 slots busy and a
		// priority-1 engine waiting, a new priority-2 engine starts, but a new priority-1 engine
		// queues behind the waiting one.
		if (mRunningEngineLists.size() < iCoreTask
				&& isShouldRun(httpEng.getPriority())) {
			runTask(httpEng);
		} else {
			addToPreList(httpEng);
		}

		GJLog.w(GJConcurrentHttpEngineManager.class.getSimpleName(), "hashCode:"
				+ context.hashCode() + " class:"
				+ context.getClass().getSimpleName());
		// The returned id is what getHttpEng and cancelById search for.
		iRequestId = httpEng.getId();
		return iRequestId;
	}

	@Override
	public void onRunningFinish(GJHttpEngine executeHttpEng, boolean cancel) {
		// Each finish starts at most one waiting engine, so the running count stays at or below
		// iCoreTask.
		removeFromRunningList(executeHttpEng);
		// A failed response with bCancelIfRequestFail set cancels every running and waiting engine
		// rather than starting another.
		if (!executeHttpEng.isRequestSuccess(executeHttpEng.getResponseCode())
				&& bCancelIfRequestFail) {
			cancelAll();
		} else {
			GJHttpEngine httpEng = getNextEngine();
			if (httpEng != null) {
				runTask(httpEng);
			}
		}
	}

	@Override
	protected void runTask(GJHttpEngine httpEng) {
		synchronized (mRunningEngineLists) {
			// The engine is listed before execution starts, so it is already present when
			// onRunningFinish removes it.
			mRunningEngineLists.add(httpEng);

		}
		httpEng.executeOnExecutor(mExecutorService);
	}

	@Override
	protected boolean removeFromRunningList(GJHttpEngine httpEng) {
		synchronized (mRunningEngineLists) {
			return mRunningEngineLists.remove(httpEng);
		}
	}

	protected boolean removeFromPreList(GJHttpEngine httpEng) {

		// Indexes by the engine's current priority, so it must still match the level the engine
		// was queued at.
		return mPreEngineArrayLists.get(httpEng.getPriority()).remove(httpEng);
	}

	private void addToPreList(GJHttpEngine httpEng) {
		mPreEngineArrayLists.get(httpEng.getPriority()).add(httpEng);
	}

	// may run at once only if no engine of equal or higher priority is waiting
	private boolean isShouldRun(int iPriority) {
		boolean isRun = true;
		// For priority 1 this checks levels 1, 2 and 3; any waiting engine there forces queuing.
		for (int i = iPriority; i <= GJHTTPTASK_PRIORITY_MAX; i++) {
			if (mPreEngineArrayLists.get(i).size() > 0) {
				isRun = false;
				break;
			}
		}
		return isRun;
	}

	@Override
	protected void finalize() throws Throwable {
		cancelAll();
		super.finalize();
	}
}
