/*
 * Blocks a worker thread in judgeNeedPause while isPause() is true; doResume wakes every waiter on
 * the shared pauseLock.
 */
package com.dornemex.eas.eclite.download;

public abstract class Task extends ITask {
	private final Object pauseLock = new Object();
	
	public Task(Object taskId, String filePath) {
		super(taskId, filePath);
	}

	@Override
	protected void doPause() {
		
	}

	@Override
	protected void doResume() {
		synchronized(pauseLock){
			pauseLock.notifyAll();
		}
	}
	
	protected final void judgeNeedPause(){
		synchronized(pauseLock){
			// Rechecked after each wakeup or swallowed interrupt, so waiting ends only once
			// isPause() returns false.
			while(isPause()){
				try {
				pauseLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
