/*
 * Helpers for documents: report whether a document's file is already on local storage, open that
 * local file, and ask the server to stow a document for the user. Both checkFileExisted and
 * openFile take the local path from AccountBusinessPacket.getKdFilePath, so they look at the same
 * location. collectionFile only queues the request on the shared concurrent HTTP engine and
 * returns at once. The outcome reaches the user later, as a toast shown from the callback.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.app.Activity;

import com.melvenix.android.domain.KdDirOrFile;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.util.FileOpenUtils;
import com.melvenix.android.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 文档：本地是否已下载、打开已下载的文档、收藏文档
 */
public class DocFileUtil {

    /** 文档已下载到本地时返回本地路径，否则返回 null（目录返回 null） */
    public static String checkFileExisted(KdDirOrFile item) {
        // An item without fileInfo, such as a directory, is reported as not downloaded.
        if (item == null || item.fileInfo == null) {
            return null;
        }
        String path = AccountBusinessPacket.getKdFilePath(item.fileInfo);
        // A path is returned only when it is non-null and a file actually exists there.
        return path != null && new File(path).exists() ? path : null;
    }

    /** 打开已下载的文档 */
    public static void openFile(Activity activity, KdDocInfos fileInfos) {
        // The File is built from the same path that checkFileExisted tests, so use that check
        // first to know the file is present.
        new FileOpenUtils().openFile(fileInfos.fileName, new File(AccountBusinessPacket.getKdFilePath(fileInfos)), activity, null);
    }

    /** 收藏文档（/docrest/doc/user/stowfile.json），结果以提示告知 */
    public static void collectionFile(String fileId, final Activity activity) throws JSONException {
        HttpClientKDCommonPostPacket packet = AccountBusinessPacket.collectionFile(fileId);
        // The engine receives the application context, not the activity; the activity is captured
        // only so the callbacks can show their toasts.
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, activity.getApplicationContext(),
                new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
                    @Override
                    public void onSuccess(int requestId, HttpClientKDCommonPostPacket packet) {
                        JSONObject json = packet.mJsonObject;
                        // Success requires a JSON body whose success flag is true; a missing flag
                        // counts as failure.
                        if (json != null && json.optBoolean("success", false)) {
                            ToastUtils.showMessage(activity, "收藏成功");
                        } else {
                            // The message prefers errorMessage and falls back to error. With no
                            // body, or with a blank or literal "null" message, the generic failure
                            // text is shown instead.
                            String error = json == null ? "" : json.optString("errorMessage", json.optString("error"));
                            ToastUtils.showMessage(activity, StringUtils.isStickBlank(error) ? "收藏失败" : error);
                        }
                    }

                    @Override
                    public void onFail(int requestId, HttpClientKDCommonPostPacket packet, AbsException e) {
                        ToastUtils.showMessage(activity, "收藏失败");
                    }
                });
    }
}
