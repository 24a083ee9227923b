/*
 * Runs one task on an AsyncTask. A private callback moves the task's progress onto the UI thread
 * and records its error message. Subclasses override the empty onProgressUpdated and onPostExecute
 * hooks instead of the final AsyncTask methods. Pause, resume and stop are forwarded to the task,
 * and getTaskStatus merges AsyncTask status with the task's flags.
 */
package com.dornemex.eas.eclite.download;

import android.os.AsyncTask;

public class SingleTaskExecutor extends AsyncTask<Void, ProgressData, Object> {
    private String errorMsg;
    private ITask task;
    /**
     * publishProgress here is the AsyncTask method, so each update reaches onProgressUpdate on the
     * UI thread. An error message is only stored and is acted on after the task returns.
     */
    private ITask.TaskCallback taskCallback = new ITask.TaskCallback() {

	@Override
	public void onUpdateProgress(ITask task, ProgressData progressData) {
	    publishProgress(progressData);
	}

	@Override
	public void onError(ITask task, String errorMessage) {
	    errorMsg = errorMessage;
	}
    };

    public ITask getTask() {
	return task;
    }

    /**
     * Installs the callback, replacing any listener already set on the task.
     */
    public SingleTaskExecutor(Task task) {
	this.task = task;
	this.task.setListenner(taskCallback);
    }

    @Override
    protected final void onProgressUpdate(ProgressData... values) {
	super.onProgressUpdate(values);
	if (values != null && values.length > 0) {
	    onProgressUpdated(values[0]);
	} else {
	    onProgressUpdated(null);
	}
    }

    protected void onProgressUpdated(ProgressData progressData) {

    }

    /**
     * Calls the combined hook first, then exactly one of the success or error hooks, chosen by
     * whether an error message was recorded.
     */
    @Override
    protected final void onPostExecute(Object result) {
	super.onPostExecute(result);
	onPostExecute(errorMsg, result);
	if (errorMsg == null) {
	    onPostExecuteSuccess(result);
	} else {
	    onPostExecuteError(errorMsg);
	}
    }

    protected void onPostExecute(String errorMsg, Object result) {

    }

    protected void onPostExecuteSuccess(Object result) {

    }

    protected void onPostExecuteError(String errorMsg) {

    }

    /**
     * Clears any earlier message, then runs the task's own work with the params it was built with.
     */
    @Override
    protected final Object doInBackground(Void... params) {
	errorMsg = null;
	return task.doInBackground(task.getParams());
    }

    public boolean isPause() {
	return getTaskStatus() == TaskStatus.PAUSE;
    }

    public void pauseTask() {
	task.pause();
    }

    public void resumeTask() {
	task.resume();
    }

    /**
     * cancel(false) does not interrupt the worker thread; stopping relies on the task's cancle,
     * which resumes it and signals its cancel hook.
     */
    public void stopTask() {
	cancel(false);
	task.cancle();
    }

    /**
     * PENDING comes straight from AsyncTask. A cancelled task counts as FINISHED even while its
     * background call is still running. Otherwise the pause flag decides between PAUSE and
     * RUNNING.
     */
    public TaskStatus getTaskStatus() {
	Status status = getStatus();
	if (status == Status.PENDING) {
	    return TaskStatus.PENDING;
	} else if (status == Status.FINISHED || task.isCancle()) {
	    return TaskStatus.FINISHED;
	} else {
	    if (task.isPause()) {
		return TaskStatus.PAUSE;
	    } else {
		return TaskStatus.RUNNING;
	    }
	}
    }

    public enum TaskStatus {
	PENDING, RUNNING, FINISHED, PAUSE
    }
}
