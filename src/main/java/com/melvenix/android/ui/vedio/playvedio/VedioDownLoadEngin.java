/*
 * Process-wide holder of a fixed pool of eight threads that runs video download tasks and keeps
 * each submitted task in a list, so shutdownNowTask can signal all of them to stop.
 */
package com.melvenix.android.ui.vedio.playvedio;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VedioDownLoadEngin {

	private static VedioDownLoadEngin instance = null;
	private List<VedioDownLoadTask> vedioDownLoadTasks = new ArrayList<VedioDownLoadTask>();
	ExecutorService fixedThreadPool = Executors.newFixedThreadPool(8);

	private VedioDownLoadEngin() {

	}

	private static synchronized void syncInit() {
		if (instance == null) {
			instance = new VedioDownLoadEngin();
		}
	}

	/**
	 * Lazily creates the single instance; creation is synchronized in syncInit, which rechecks for
	 * null so concurrent first calls build one.
	 */
	public static VedioDownLoadEngin getInstance() {
		if (instance == null) {
			syncInit();
		}
		return instance;
	}
	
	public void executeTask(VedioDownLoadTask runnable) {
		// If the pool was shut down, a new one replaces it and the task is submitted again.
		if (!fixedThreadPool.isShutdown()) {
			fixedThreadPool.execute(runnable);
			vedioDownLoadTasks.add(runnable);
		} else {
			fixedThreadPool = Executors.newFixedThreadPool(8);
			executeTask(runnable);
		}
	}

	/**
	 * Only sets each task's stop flag and forgets it; the pool stays usable, and running tasks
	 * stop after their current chunk.
	 */
	public void shutdownNowTask() {
		for(VedioDownLoadTask vedioDownLoadTask:vedioDownLoadTasks){
			vedioDownLoadTask.killTask();
		}
		vedioDownLoadTasks.clear();
	}

}
