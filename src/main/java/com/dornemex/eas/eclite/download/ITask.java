/*
 * Base for cancellable, pausable background jobs. It keeps the state, the pause, cancel and error
 * flags, the result and the last progress. Subclasses do the work in doInBackground and report
 * through publishProgress and publishError, which forward to the attached TaskCallback. The
 * package-private pause, resume and cancle methods update the flags before calling the matching
 * abstract hook.
 */
package com.dornemex.eas.eclite.download;

public abstract class ITask {
    public static final int STATE_READY = 0;
    public static final int STATE_PAUSE = 1;
    public static final int STATE_RESUME_PREPARE = 2;
    public static final int STATE_RUUNING = 3;
    public static final int STATE_STOP = 4;
    public static final int STATE_FINISHED = 5;
    public static final int STATE_ERROR = 6;
    /**
     * Volatile because these flags are written by the controlling thread and read by the worker,
     * or the reverse, and each write must be visible to the other thread.
     */
    private volatile int state;
    private volatile boolean isCancle;
    private volatile boolean isError;
    private volatile boolean isPause = false;
    private String taskKey;
    private Object params;
    private volatile ProgressData lastUpdateProgressData;

    public ProgressData getLastUpdateProgressData() {
	return lastUpdateProgressData;
    }

    private volatile Object result;
    private volatile TaskCallback listenner;

    TaskCallback getListenner() {
	return this.listenner;
    }

    public void setListenner(TaskCallback listenner) {
	this.listenner = listenner;
    }

    public boolean isCancle() {
	return this.isCancle;
    }

    public boolean isError() {
	return this.isError;
    }

    public int getState() {
	return this.state;
    }

    void setState(int state) {
	this.state = state;
    }

    public String getTaskKey() {
	return this.taskKey;
    }

    protected void setTaskKey(String taskKey) {
	this.taskKey = taskKey;
    }

    protected Object getParams() {
	return this.params;
    }

    public boolean isPause() {
	return isPause;
    }

    public Object getResult() {
	return result;
    }

    void setResult(Object result) {
	this.result = result;
    }

    public ITask(Object params, String taskKey) {
	this.taskKey = taskKey;
	this.params = params;
	this.state = STATE_READY;
	this.isCancle = false;
	this.isError = false;
    }

    /**
     * Stores the data before the callback, so getLastUpdateProgressData returns the latest value
     * even when no listener is attached.
     */
    protected final void publishProgress(ProgressData progressData) {
	lastUpdateProgressData = progressData;
	if (listenner != null) {
	    listenner.onUpdateProgress(this, progressData);
	}
    }

    protected final void publishError(String errorMsg) {
	if (listenner != null) {
	    this.isError = true;
	    this.state = STATE_ERROR;
	    listenner.onError(this, errorMsg);
	}
    }

    /**
     * Sets the cancel flag first, then calls resume, which clears the pause flag, sets the state
     * to running and calls doResume. Only after that does it call doCancleTask.
     */
    final void cancle() {
	this.isCancle = true;
	resume();
	doCancleTask();
    }

    /**
     * The flag and state change before doPause, so the hook sees the task already marked paused.
     */
    final void pause() {
	this.isPause = true;
	this.state = STATE_PAUSE;
	this.doPause();
    }

    protected abstract void doPause();

    final void resume() {
	this.state = STATE_RUUNING;
	this.isPause = false;
	this.doResume();
    }

    protected abstract void doResume();

    protected abstract void doCancleTask();

    protected abstract Object doInBackground(Object params);

    public interface TaskCallback {
	void onUpdateProgress(ITask task, ProgressData progressData);

	void onError(ITask task, String errorMessage);

    }
}
