/*
 * Turns an AbsException into display text or a code; only WeiboException carries a server code, so
 * each helper branches on that type, and commonWeiboExceptionProcess shows the text as a toast.
 */
package com.melvenix.android.exception;

import android.content.Context;

import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.EContactApplication;

public class ExceptionUtil {

    /**
     * 一般重量级会抛出微博异常，会弹toast信息，异常code转成相应信息由此处理
     *
     * @param context
     * @param e
     */
    public static void commonWeiboExceptionProcess(Context context, AbsException e) {
        ToastUtils.showMessage(context, getWeiboExceptionMsg(e));
    }

    /**
     * A mapped code's text wins and the server's detail_error is the fallback, e.g. code 40013 has
     * no mapping, so its server message is used; any other type, or null, gets system_exception.
     */
    public static String getWeiboExceptionMsg(AbsException e) {
        String result = null;

        if (e instanceof WeiboException) {
            int code = ((WeiboException) e).code;
            result = ExceptionCodeMessage.getCodeMsg(code);
            if (VerifyTools.isEmpty(result)) {
                result = ((WeiboException) e).detail_error;
            }
        } else {
            result = EContactApplication.getInstance().getString(
                    R.string.system_exception);
        }

        return result;
    }

    /**
     * Gives -1 for null or non-Weibo exceptions, the same value a WeiboException keeps when no
     * code was parsed.
     */
    public static int getWeiboExceptionCode(AbsException e) {
        int code = -1;
        if (e instanceof WeiboException) {
            code = ((WeiboException) e).code;
        }

        return code;
    }

}
