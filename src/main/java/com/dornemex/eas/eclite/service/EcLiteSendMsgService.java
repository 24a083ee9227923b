/*
 * Sends chat messages: a SEND_MESSAGE service message carries a SendMessageItem under the key
 * "SendMsg", and sendMessage puts a task on a shared serial queue that either uploads a file (disk
 * share, voice, image) or posts a SendRequest. The task fills one SendResponse and tags it with
 * the source item. On success it hands the response to listeners for SEND_MESSAGE through
 * invokeListener. Uploads that return a file id write that id into the item's JSON param.
 */
package com.dornemex.eas.eclite.service;

import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.localTask.GJTaskManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.message.MessageUtils;
import com.dornemex.eas.eclite.message.SendRequest;
import com.dornemex.eas.eclite.message.SendResponse;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.eas.eclite.ui.utils.T;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class EcLiteSendMsgService extends EcLiteBaseService {

    // 发送自己的串行队列：几条消息（如分享来的几张图）按放入的先后上传、发出，不排在通讯录下载等任务后面
    private static final GJTaskManager sendTaskManager = GJTaskManager.getSerialHttpEngineManager();

    @Override
    public void destroyService() {
        super.destroyService();
        MsgCacheItem.cancelAllSending();
    }

    @Override
    void handleMessage(EcLiteServiceMessage msg) {
        switch (msg.what) {
            case EcLiteMessageWhat.SEND_MESSAGE:
                EcLite.setSending(true);
                try {
                    sendMessage(msg);
                } finally {
                    EcLite.setSending(false);
                }
                break;
        }
    }

    public void sendMessage(final EcLiteServiceMessage emsg) {
        sendTaskManager.putHttpEngine(TaskManager.getTaskPacket(null, new TaskManager.TaskRunnable<Object>() {
            // Starts as an empty response so there is always an object to pass on, even when no
            // request is made because every target is blank; upload branches replace it with the
            // result of sendFileToServer.
            SendResponse resp = new SendResponse();

            @Override
            public void run(Object param) throws AbsException {
                SendMessageItem msg = (SendMessageItem) emsg.get("SendMsg");
                // The disk-share flag is checked before msgType, so a shared file is uploaded
                // whatever its msgType.
                if (msg.msgType_disk_file_share) {
                	//上传文件
                	String path = msg.getBundle().getString("BigImg");
                	// Falls back to oriPath when the bundle has no BigImg entry; for example, a
                	// share with only an original path uploads that file.
                	if (TextUtils.isEmpty(path)) {
                		path = msg.oriPath;
                	}
                	resp = MessageUtils.sendFileToServer(msg, new File(path));
                	// A non-blank file id is added to param under "fileId"; if param is not valid
                	// JSON the exception is printed and param is kept unchanged.
                	if(!StringUtils.isBlank(resp.getFileId())){
                		JSONObject parm = null;
                		try {
                			parm = new JSONObject(msg.param);
                			parm.put("fileId", resp.getFileId());
                		} catch (JSONException e) {
                			e.printStackTrace();
                		}
                		if (parm != null) {
                			msg.param = parm.toString();
                		}
                	}
                    
                } else if (msg.msgType == 2 || msg.msgType == 8
                        || msg.msgType == 9
                        || msg.msgType == 20) {
                    // No request is sent when the group, user and public-account ids are all
                    // blank; a short notice is shown and resp keeps its empty initial value.
                    if (StringUtils.isStickBlank(msg.groupId) && StringUtils.isStickBlank(msg.toUserId) && StringUtils.isStickBlank(msg.publicId)) {
                        T.showShort(EContactApplication.getInstance().getApplicationContext(), "发送对象为空");
                    } else {
                        SendRequest request = new SendRequest();
                        request.setMessage(msg);
                        HttpRemoter.doRemote(request, resp);
                    }
                } else if (msg.msgType == 3) {
                    // Voice messages (type 3) upload the file whose path is in the bundle under
                    // "Voice", with no oriPath fallback and no fileId merge.
                    resp = MessageUtils.sendFileToServer(msg, new File(msg.getBundle().getString("Voice")));
                    
				} else if (4 == msg.msgType
						|| msg.isTracelessImage()
						|| 11 == msg.msgType) {
					// Types 4 and 11 and traceless images take the same path fallback and fileId
					// merge as disk shares.
					String path = msg.getBundle().getString("BigImg");
					if (TextUtils.isEmpty(path)) {
						path = msg.oriPath;
					}
					resp = MessageUtils.sendFileToServer(msg, new File(path));
					if(!StringUtils.isBlank(resp.getFileId())){
                		JSONObject parm = null;
                		try {
                			parm = new JSONObject(msg.param);
                			parm.put("fileId", resp.getFileId());
                		} catch (JSONException e) {
                			e.printStackTrace();
                		}
                		if (parm != null) {
                			msg.param = parm.toString();
                		}
                	}
                    
				} else {
                    // Every other msgType is posted the same way as types 2, 8, 9 and 20.
                    if (StringUtils.isStickBlank(msg.groupId) && StringUtils.isStickBlank(msg.toUserId) && StringUtils.isStickBlank(msg.publicId)) {
                        T.showShort(EContactApplication.getInstance().getApplicationContext(), "发送对象为空");
                    } else {
                        SendRequest request = new SendRequest();
                        request.setMessage(msg);
                        HttpRemoter.doRemote(request, resp);
                    }
				}
                // Attaching the item lets a listener tell which message this response belongs to.
                resp.setSourceMsg(msg);
            }

            @Override
            public void success(Object param) {
                invokeListener(EcLiteMessageWhat.SEND_MESSAGE, resp);
            }

            @Override
            public void fail(Object param, AbsException e) {
            }
        }), MelvenixApplication.getContext());

    }
}
