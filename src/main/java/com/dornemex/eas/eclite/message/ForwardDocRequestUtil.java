/*
 * Lazily created singleton that reports a document forward to the server. It builds a post packet
 * from the network ID, the document's original group, message and file IDs, and the target group.
 * The packet is then queued on the concurrent HTTP engine, and success or failure is only logged.
 */
package com.dornemex.eas.eclite.message;

import android.app.Activity;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

/**
 * 文件以消息形式转发到群组后，通知文档服务器记录这次转发（文件的分享记录、阅读人等由此而来）
 */
public class ForwardDocRequestUtil {
	private static final String TAG = "ForwardDocRequestUtil";
	private static ForwardDocRequestUtil instance;

	private ForwardDocRequestUtil() {
	}

	/**
	 * Synchronized so that concurrent first calls still create exactly one instance.
	 */
	public static synchronized ForwardDocRequestUtil get() {
		if (instance == null) {
			instance = new ForwardDocRequestUtil();
		}
		return instance;
	}

	/**
	 * @param docInfos 转发的文件（fileID、messageId 为转发后消息的ID）
	 * @param groupId  转发到的群组
	 */
	public void sendForwardDocRequest(Activity activity, KdDocInfos docInfos, String groupId) {
		// A null docInfos is ignored silently and no request is sent.
		if (docInfos == null) {
			return;
		}
		HttpClientKDCommonPostPacket packet = AccountBusinessPacket.getForwardDocRequest(UserPrefs.getNetworkId(),
				docInfos.groupId, docInfos.messageId, docInfos.fileID, groupId);
		// The call returns at once; the result only reaches the log and is never passed back to
		// the caller.
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, activity,
				new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
					@Override
					public void onSuccess(int requestId, HttpClientKDCommonPostPacket packet) {
						LogUtil.i(TAG, "forwardoc success");
					}

					@Override
					public void onFail(int requestId, HttpClientKDCommonPostPacket packet, AbsException e) {
						LogUtil.e(TAG, "forwardoc fail: " + e.msg);
					}
				});
	}
}
