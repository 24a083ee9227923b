/*
 * Runs a paged web search on the concurrent task manager and reports the result through
 * SearchFromWebListener. startQueryFromWeb first cancels the task with the given id, then queues a
 * runnable. Its run builds the request and does the HTTP call, and success or fail then hands the
 * outcome to the listener. The returned int is whatever runInConcurrentTaskManager gives back.
 */
package com.melvenix.android.util;

import com.melvenix.android.domain.SearchInfo;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.message.SearchFromWebRequest;
import com.dornemex.eas.eclite.message.SearchFromWebResponse;
import com.dornemex.eas.eclite.support.net.HttpRemoter;

import java.util.List;

public class SearchFromWebUtils {
    public static int startQueryFromWeb(int taskId, String word, int page, final int searchType,
                                        final int limitCount, final SearchFromWebListener listener) {
        // The earlier query, found by taskId, is cancelled before the new one is queued.
        TaskManager.getInstance().getConcurrentEngineManager().cancelById(taskId, true);

        return TaskManager.runInConcurrentTaskManager(word,
                new TaskManager.TaskRunnable<String>() {

                    // run sets resp and success reads it, so success depends on run having
                    // completed first.
                    SearchFromWebResponse resp = null;

                    @Override
                    public void success(String data) {
                        // A reply that came back but is not ok reports an empty message to the
                        // listener.
                        if (resp.isOk()) {
                            if (listener != null) {
                                listener.onSuccess(data, resp.searchInfos, resp.hasMore);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed("");
                            }
                        }
                    }

                    @Override
                    public void run(String data) throws AbsException {
                        SearchFromWebRequest req = new SearchFromWebRequest(searchType);
                        req.word = data;
                        req.page = page;
                        // Page size is always 10; limitCount goes only to the response.
                        req.count = 10;
                        resp = new SearchFromWebResponse(searchType, limitCount);
                        HttpRemoter.doRemote(req, resp);
                    }

                    @Override
                    public void fail(String data, AbsException exception) {
                        if (listener != null) {
                            // Failures pass on the exception's own message.
                            listener.onFailed(exception.msg);
                        }
                    }
                });
    }

    public interface SearchFromWebListener {
        public void onSuccess(String data, List<SearchInfo> users, boolean hasMore);

        public void onFailed(String msg);
    }
}
