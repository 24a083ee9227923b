/*
 * Process-wide singleton holding a concurrent and a serial local task manager, plus static helpers
 * that run a TaskRunnable on either one. getTaskPacket adapts a runnable into a GJBaseTaskPacket:
 * the packet's doTask calls run, and its success and failure callbacks call success and fail with
 * the same data object. The helpers submit the packet together with the application context
 * obtained from MelvenixApplication.
 */
package com.melvenix.android.network;

import android.content.Context;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.localTask.GJBaseTaskPacket;
import com.melvenix.android.localTask.GJTaskManager;
import com.melvenix.android.network.exception.AbsException;

public class TaskManager
{
	private GJTaskManager	mGjConcurrentTaskManager;
	private GJTaskManager	mGjSerialTaskManager;
	/**
	 * Limit passed to the concurrent task manager; it is separate from HttpManager's limit of 10
	 * for HTTP engines.
	 */
	public static final int	MAX_CONCURRENTHTTP_TASK	= 20;
	private static TaskManager	_instance				= null;
	
	public static TaskManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new TaskManager();
		}
		return _instance;
	}

	/**
	 * Callbacks for one job: run does the work and may throw AbsException, while success and fail
	 * receive the data object given to the helper.
	 */
	public abstract static class TaskRunnable<T>
	{
		public abstract void run(T data) throws AbsException;
		public abstract void success(T data);
		public abstract void fail(T data,AbsException e);
	}

	private TaskManager()
	{
		mGjConcurrentTaskManager = GJTaskManager.getConcurrentHttpEngineManager(MAX_CONCURRENTHTTP_TASK);
		mGjSerialTaskManager = GJTaskManager.getSerialHttpEngineManager();
	}

	public GJTaskManager getSerialEngineManager()
	{
		return mGjSerialTaskManager;
	}

	public GJTaskManager getConcurrentEngineManager()
	{
		return mGjConcurrentTaskManager;
	}
	
	public static <T> GJBaseTaskPacket<T> getTaskPacket(T obj,final TaskRunnable<T> runnable)
	{
		// The Id passed to onSuccess and onFail is not forwarded, so callers can tell jobs apart
		// only by their data object.
		GJBaseTaskPacket<T> task=new GJBaseTaskPacket<T>(obj)
		{

			@Override
			public void onSuccess(int Id, T data)
			{
				runnable.success(data);
			}

			@Override
			public void onFail(int Id, T data, AbsException e)
			{
				runnable.fail(data, e);
			}

			@Override
			public void doTask(T data, Context context) throws AbsException
			{
				runnable.run(data);
			}
		};
		
		return task;
	}
	
	public static <T> Integer runInConcurrentTaskManager(T obj,final TaskRunnable<T> runnable)
	{
		GJBaseTaskPacket<T> task=getTaskPacket(obj, runnable);
		// Returns the Integer produced by putHttpEngine for this task; the serial helper below
		// discards that value.
		return TaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(task, MelvenixApplication.getContext());
	}
	
	public static <T> void runInSerialTaskManager(T obj,final TaskRunnable<T> runnable)
	{
		GJBaseTaskPacket<T> task=getTaskPacket(obj, runnable);
		TaskManager.getInstance().getSerialEngineManager().putHttpEngine(task, MelvenixApplication.getContext());
	}
}
