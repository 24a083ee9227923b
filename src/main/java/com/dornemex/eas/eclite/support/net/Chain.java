/*
 * Runs request/response pairs one after another, each in its own AsyncTask that calls
 * HttpRemoter.doRemote. join links each new Task behind the last one. execute shows the loading
 * indicator and starts the first task. Each finished task passes its response and the chain to the
 * callback, and the chain's context map lets steps share values. A true result runs the next task,
 * or after the last one hides loading and destroys the chain. An exception goes to onException and
 * also destroys the chain. process is called without a null check, so prepare must come before
 * execute.
 */
package com.dornemex.eas.eclite.support.net;

import android.os.AsyncTask;

import com.dornemex.eas.eclite.ui.async.LoadingCallback;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class Chain {
	private LinkedList<Task> 						chianedTasks = new LinkedList<Task>();
	private ChainAsynCallbak<Response>				callback;
	private LoadingCallback							loading;
	private Task 									curTask;
	private Map<String,Object> 						context = new HashMap<String, Object>();	
	
	public Map<String,Object> getContext() {
		return context;
	}
	
	/**
	 * Cancels the running AsyncTask, if any, then drops queued tasks, shared context and both
	 * callbacks.
	 */
	public void destroy() {
		if(getCurTask() != null)
			curTask.onCancel();
		
		chianedTasks.clear();
		context.clear();
		callback = null;
		loading = null;
	}

	public Task getCurTask(){
		return curTask;
	}
	
	public void setCurTask(Task curTask) {
		this.curTask = curTask;
	}
	
	public 	Chain(){};
	
	public Chain prepare(ChainAsynCallbak<Response> callback, LoadingCallback loading) {
		this.callback = callback;
		this.loading = loading;
		return this;
	}
	
	public Chain prepare(ChainAsynCallbak<Response> callback) {
		this.callback = callback;
		return this;
	}
	
	/**
	 * Makes the new task the successor of the previous last one, so the order of join calls is the
	 * run order.
	 */
	public Chain join(Request req, Response resp) {
		Task task = new Task(req, resp);
		Task last = chianedTasks.isEmpty() ? null : chianedTasks.getLast();
		if(last != null) {
			last.next = task;
		}
		
		chianedTasks.add(task);
		return this;
	}
	
	public Chain execute() {
		if(!chianedTasks.isEmpty()) {
			if(loading != null) {
				loading.showLoading();
			}
			
			Task task = chianedTasks.getFirst();
			task.execute();
		}
		
		return this;
	}
	
	public class Task {
		Response 										resp;
		Request											req;
		AsyncTask<Request, Integer, Response>			task;
		Task											next;

		public Task(Request req, Response resp) {
			this.req = req;
			this.resp = resp;
		}
		
		public void execute() {
			task = new AsyncTask<Request, Integer, Response>() {
				@Override
				protected Response doInBackground(Request... params) {
					// Records the running task from the worker thread so destroy can cancel it.
					setCurTask(Task.this);
					HttpRemoter.doRemote(req, resp);
					return resp;
				}

				@Override
				protected void onPostExecute(Response result) {
					try {
						// A false result stops the chain here, and next is not run.
						if(!callback.process(result, Chain.this)) {
							if(loading != null) {
								loading.hideLoading();
							}
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						
						if(loading != null) {
							loading.hideLoading();
						}
					
						if(callback != null) {
							callback.onException(e);
						}
					
						destroy();
						return;
					}
					
					// continue with the next chained task, or clean up when the chain is done
					if(next != null) {
						next.execute();
					}else {
						if(loading != null) {
							loading.hideLoading();
						}
						destroy();
					}
				}
			};
			task.execute(req);
		}
		
		private void onCancel() {
			if(task != null)
				task.cancel(true);
		}
	}
}
