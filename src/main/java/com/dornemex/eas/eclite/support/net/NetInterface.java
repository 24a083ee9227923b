/*
 * Runs HTTP requests off the UI thread with AsyncTask and passes each response through a shared,
 * replaceable MessageInterceptor. In doHttpRemote, the interceptor's before can stop the network
 * call, and its after reports whether an error dialog was already shown; the callback receives the
 * response in either case. The default interceptor holds requests of type -1 for two seconds
 * without sending them, and turns error codes into alert dialogs, sending the user to registration
 * or login when the session has expired. doSimpleHttpRemoter skips the interceptor and the loading
 * UI.
 */
package com.dornemex.eas.eclite.support.net;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.support.lib.ShellDialogUtils;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.async.LoadingAsyncTask;
import com.dornemex.eas.eclite.ui.async.LoadingCallback;
import com.dornemex.eas.eclite.ui.login.ECRegisterActivity;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.ShellUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;

public class NetInterface {
    /**
     * Every doHttpRemote task reads this static field; the static block below replaces the initial
     * EMPTRY value when the class loads.
     */
    private static MessageInterceptor commonMessageInterceptor = MessageInterceptor.EMPTRY;

    static {
        commonMessageInterceptor = new MessageInterceptor() {
            @Override
            public boolean before(Activity ctx, Request req, Response resp) {
                // Type -1 marks a fake message (see Response.isFakeMessage); before runs inside
                // doInBackground, so the two-second wait is on the worker thread and the request
                // never reaches the network.
                if (req.getType() == -1) {
                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the request is still blocked.
                        e.printStackTrace();
                    }

                    // 拦截请求
                    return false;
                }

                return true;
            }

            @Override
            public boolean after(Activity ctx, Request req, Response resp) {
                // Returns false when handleCommonError has shown a dialog and true when the error
                // code needs no handling.
                return handleCommonError(ctx, resp);
            }
        };
    }

    /**
     * Tasks read the field when their background and post-execute steps run, so the new
     * interceptor also applies to tasks already started.
     */
    public static void setupMessageInterceptor(final MessageInterceptor interceptor) {
        commonMessageInterceptor = interceptor;

    }

    /**
     * 执行 Chain
     *
     * @param callback
     * @return
     */
    public static Chain makeChain(final ChainAsynCallbak<Response> callback, LoadingCallback loadingCallback) {
        return new Chain().prepare(callback, loadingCallback);
    }

    /**
     * Has no interceptor and no loading task: onStart runs on the UI thread before the call, then
     * callback and onFinish run with the same response object that was passed in.
     */
    public static AsyncTask<Request, Integer, Response> doSimpleHttpRemoter(final Request req, final Response resp, final AsynCallback<Response> callback) {
        return new AsyncTask<Request, Integer, Response>() {
            @Override
            protected void onPreExecute() {
                callback.onStart(resp);
            }

            @Override
            protected void onPostExecute(Response result) {
                try {
                    callback.callback(result);
                } finally {
                    callback.onFinish(result);
                }
            }

            @Override
            protected Response doInBackground(Request... params) {
                // Copies the request type onto the response so that isFakeMessage and
                // isEMPServerMessage describe this request.
                resp.setType(req.getType());
                HttpRemoter.doRemote(req, resp);
                return resp;
            }
        }.execute(req);
    }

    public static AsyncTask<Request, Integer, Response> doHttpRemote(final Activity ctx, Request req, Response resp, final AsynCallback<Response> callback, final boolean simpleLoading) {
        // Uses the three-argument LoadingAsyncTask constructor with null and true; simpleLoading
        // itself is not read.
        return new LoadingAsyncTask<Request, Integer, Response>(ctx, null, true) {
            @Override
            protected void onPostExecute(Response resp) {
                super.onPostExecute(resp);
                // For a request whose endpoint is optional, a 404 status is logged and the
                // callback is never called.
                if (!req.isServerEndPointMandatory() && resp.isServerEndPointMissing()) {
                    LogUtil.i("HttpRemoter", resp.getClass().getSimpleName() + "服务地址不存在");
                    return;
                }
                // Both branches deliver the response; only the branch where a dialog was shown
                // also checks that resp is non-null.
                if (commonMessageInterceptor.after(ctx, req, resp)) {
                    if (callback != null) {
                        callback.callback(resp);
                    }
                } else {
                    if (callback != null && resp != null) {
                        callback.callback(resp);
                    }
                }

            }

            @Override
            protected Response doInBackground(Request... params) {
                resp.setType(req.getType());
                // When before returns false, doRemote is skipped, and the response goes back with
                // only its type set.
                if (commonMessageInterceptor.before(ctx, req, resp)) {
                    // params[0] is the same req passed to execute.
                    HttpRemoter.doRemote(params[0], resp);
                }
                return resp;
            }
        }.execute(req);

    }


    public static AsyncTask<Request, Integer, Response> doHttpRemote(final Activity ctx, Request req, Response resp, final AsynCallback<Response> callback) {
        // A bare null cannot convert to boolean, so this call resolves to the LoadingCallback
        // overload with no loading callback.
        return doHttpRemote(ctx, req, resp, callback, null);
    }

    public static AsyncTask<Request, Integer, Response> doHttpRemote(final Activity ctx, Request req, Response resp, final AsynCallback<Response> callback, LoadingCallback loadingCallback) {
        // Same flow as the simpleLoading overload, except that loadingCallback is passed to
        // LoadingAsyncTask.
        return new LoadingAsyncTask<Request, Integer, Response>(ctx, loadingCallback) {
            @Override
            protected void onPostExecute(Response resp) {
                super.onPostExecute(resp);
                if (!req.isServerEndPointMandatory() && resp.isServerEndPointMissing()) {
                    LogUtil.i("HttpRemoter", resp.getClass().getSimpleName() + "服务地址不存在");
                    return;
                }
                if (commonMessageInterceptor.after(ctx, req, resp)) {
                    if (callback != null) {
                        callback.callback(resp);
                    }
                } else {
                    if (callback != null && resp != null) {
                        callback.callback(resp);
                    }
                }

            }

            @Override
            protected Response doInBackground(Request... params) {
                resp.setType(req.getType());
                if (commonMessageInterceptor.before(ctx, req, resp)) {
                    HttpRemoter.doRemote(params[0], resp);
                }
                return resp;
            }
        }.execute(req);

    }

    /**
     * 通用错误处理机制
     *
     * @param ctx
     * @param resp
     * @return 错误码无需处理时返回true，已弹出错误提示时返回false
     */
    private static boolean handleCommonError(final Activity ctx, Response resp) {
        // Codes -1 and 1 fall through to the generic alert. Code 2 gets a dialog with actions only
        // for EMP-server or fake responses, and any other code-2 response also falls through.
        // Every other code, including 0, returns true with no dialog.
        switch (resp.getErrorCode()) {
            case Response.CODE_CLIENT_ERROR:
            case Response.CODE_ERROR:
                break;

            case 2: // Session过期
                String contentStr = resp.getError();
                if (resp.isEMPServerMessage() || resp.isFakeMessage()) {
                    // On click, the enterprise data is cleared. If no login_user_name is stored,
                    // the user goes to registration, otherwise to login, and then the home
                    // activity is finished.
                    ShellDialogUtils.alert(ctx, contentStr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ECUtils.clreanEnterprise();
                            AppSPConfigModule spConfigModule = AppSPConfigModule.getInstance();
                            String accountId = spConfigModule.fetchString("login_user_name");
                            if (StringUtils.isBlank(accountId)) {
                                // 没有登录账号时回到注册流程
                                ActivityIntentTools.gotoActivityNotFinish((Activity) ctx, ECRegisterActivity.class);
                            } else {
                                ShellUtils.gotoXTLoginActivity(ctx);
                            }
                            HomeMainFragmentActivity.finishSelf();
                        }
                    });
                    return false;
                }
                break;
            default:
                return true;
        }
        String content = resp.getError();
        // A blank server message is replaced with the app's generic error text.
        if (StringUtils.isStickBlank(content)) {
            content = ctx.getResources().getString(R.string.error_msg_tip);
        }
        ShellDialogUtils.alert(ctx, content);

        return false;
    }

}
