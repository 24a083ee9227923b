// 替身（stand-in）：代替未在任何仓库发布的 com.luciofm:asynctaskcompat 库中的 AsyncTaskCompat。
// 该库是 android.os.AsyncTask（API 11 之后的行为）的移植；这里直接由 android.os.AsyncTask 完成工作。
package com.luciofm.asynctaskcompat;

import android.os.AsyncTask;

/**
 * 兼容版 AsyncTask：doInBackground / onPostExecute / onProgressUpdate / onCancelled / publishProgress、
 * execute()、executeOnExecutor(Executor)、cancel(boolean)、isCancelled() 均由 android.os.AsyncTask 提供
 */
public abstract class AsyncTaskCompat<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
