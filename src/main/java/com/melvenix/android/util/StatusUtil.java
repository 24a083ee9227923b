/*
 * Shares chat messages, news links and files to the status feed, favorites or unfavorites
 * statuses, deletes statuses and comments, and maps file extensions to icon drawables. Every
 * network action builds a request packet, queues it on HttpManager's concurrent engine and reacts
 * in success and fail callbacks with toasts, listener calls and local data-helper changes.
 * sendToStatus picks a path by message type: image and service-account messages build attachments
 * and go through sendFileStatus, which links an upload packet for each attachment that has no
 * service ID ahead of the status update packet. Other types send a text status packet directly.
 * Local favorite and delete changes happen only after the server answers, and each delete path's
 * callbacks dismiss the loading dialog it showed.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.AbstractDataHelper;
import com.melvenix.android.dao.StatusDataHelper;
import com.melvenix.android.data.StatusCategory;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.melvenix.android.exception.ExceptionUtil;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.HttpClientMultipartUploadPacket;
import com.melvenix.android.packet.HttpClientStatusesUpdatePacket;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.controller.ImageController;
import com.dornemex.eas.eclite.message.MessageUtils;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;

import java.io.File;
import java.util.ArrayList;

import oauth.signpost.http.HttpParameters;

import org.json.JSONObject;

/**
 * 微博状态公共业务类
 *
 */
public class StatusUtil {

    /**
     * 获取文件的图标
     */
    public static int getFileIcon(String ext, boolean isBig) {
        // Starts from the big unknown icon; the null and fallback branches switch to the small
        // unknown icon when isBig is false. Matching is case-sensitive except for "txt", so "PDF"
        // gets the unknown icon while "TXT" gets the txt icon.
        int result = R.drawable.file_img_weizhi_big_normal;
        if (ext == null) {
            if (!isBig) result = R.drawable.file_img_weizhi_normal;
        } else if (ext.equals("docx") || ext.equals("doc")) {
            // doc
            result = isBig ? R.drawable.file_img_word_big_normal : R.drawable.file_img_word_normal;
        } else if (ext.equals("ppt") || ext.equals("pptx")) {
            // ppt
            result = isBig ? R.drawable.file_img_ppt_big_normal : R.drawable.file_img_ppt_normal;
        } else if (ext.equals("xls") || ext.equals("xlsx")) {
            // xls
            result = isBig ? R.drawable.file_img_xls_big_normal : R.drawable.file_img_xls_normal;
        } else if (ext.equals("zip") || ext.equals("rar") || ext.equals("7z")) {
            // ZIP
            result = isBig ? R.drawable.file_img_zip_big_normal : R.drawable.file_img_zip_normal;
        } else if (ext.equals("pdf")) {
            // pdf
            result = isBig ? R.drawable.file_img_pdf_big_normal : R.drawable.file_img_pdf_normal;
        } else if (ext.equals("gif") || ext.equals("png") || ext.equals("jpg") || ext.equals("bmp") || ext.equals("jpeg")) {
            // jpg
            result = isBig ? R.drawable.file_img_jpg_big_normal : R.drawable.file_img_jpg_normal;
        } else if (ext.equalsIgnoreCase("txt")) {
            // txt
            result = isBig ? R.drawable.file_img_txt_big_normal : R.drawable.file_img_txt_normal;
        } else {
            // 未知
            if (!isBig) result = R.drawable.file_img_weizhi_normal;
        }
        return result;
    }

    public static void sendNewsToStatus(final Context ctx, String title, String link) {
        // The status text is the trimmed title, a newline, then the trimmed link.
        String content = VerifyTools.trim(title) + "\n" + VerifyTools.trim(link);
        HttpClientStatusesUpdatePacket packet = new HttpClientStatusesUpdatePacket();
        packet.mText = content;
        // Nothing is returned to the caller; the outcome shows only as a toast, and success also
        // records the "msg_sharetoweibo" tracking event.
        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(packet, ctx, new GJHttpCallBack<HttpClientStatusesUpdatePacket>() {

                    @Override
                    public void onSuccess(int Id, HttpClientStatusesUpdatePacket resultObj) {
                        ToastUtils.showMessage(ctx, R.string.errcode_success);
                        TrackUtil.traceEvent(ctx, "msg_sharetoweibo");
                    }

                    @Override
                    public void onFail(int Id, HttpClientStatusesUpdatePacket resultObj, AbsException absException) {
                        ToastUtils.showMessage(ctx, R.string.send_faild);

                    }
                });
    }

    public static void sendToStatus(final Context ctx, RecMessageItem recMessageItem, String message, Group group) {
        // A null item is ignored silently, with no toast.
        if (recMessageItem == null)
            return;

        if (recMessageItem.msgType == 4) {
            ArrayList<StatusAttachment> mAttachments = new ArrayList<StatusAttachment>();
            String imageUrl = SendMessageItem.getMsgImageUrl(recMessageItem);
            // Only an image already in the image loader's disk cache can be shared; otherwise a
            // toast is shown and nothing is sent.
            if (!ImageLoaderUtils.isExistedInDiskCache(imageUrl)) {
                ToastUtils.showMessage(ctx, R.string.unable_share_tip);
                return;
            }
            StatusAttachment attachment = new StatusAttachment();
            attachment.setType(StatusAttachment.AttachmentType.IMAGE);
            // The cached file's absolute path serves as both original and thumbnail path, and its
            // length as the size.
            attachment.setOriginalUrl(ImageLoaderUtils.getFileInDiskCache(imageUrl).getAbsolutePath());
            attachment.setThumbUrl(ImageLoaderUtils.getFileInDiskCache(imageUrl).getAbsolutePath());
            attachment.setSize(ImageLoaderUtils.getFileInDiskCache(imageUrl).length());
            mAttachments.add(attachment);
            // The message is the status text; sendFileStatus puts in the share-picture text when
            // it is empty.
            StatusUtil.sendFileStatus(ctx, "image/jpeg", mAttachments, message);
        } else if (recMessageItem.msgType == 6) {// 服务号
            // 分享 自定义图文类型中的文字标题与文字标题和URL字段组成的文字消息
            if (recMessageItem.param == null || recMessageItem.param.isEmpty())
                return;
            // The entry at index selectItem supplies the text as its trimmed title and value on
            // two lines, so selectItem must be a valid index into param.
            String result = VerifyTools.trim(recMessageItem.param.get(recMessageItem.selectItem).title) + "\n" + VerifyTools.trim(recMessageItem.param.get(recMessageItem.selectItem).value);
            ArrayList<StatusAttachment> mAttachments = new ArrayList<StatusAttachment>();
            // 分享 自定义图文类型中的图文URL字段对应图片的图片
            String imageUrl = recMessageItem.param.get(recMessageItem.selectItem).imageUrl;
            // When the selected entry has no image URL, the group's avatar URL is used instead.
            if (VerifyTools.isEmpty(imageUrl)) {
                imageUrl = ImageLoaderUtils.getGroupAvatar(group);
            }

            // If there is still no URL, no attachment is added and sendFileStatus sends the text
            // with an empty attachment list.
            if (imageUrl != null) {
                StatusAttachment attachment = new StatusAttachment();
                attachment.setType(StatusAttachment.AttachmentType.IMAGE);
                File url = ImageLoaderUtils.getFileInDiskCache(imageUrl);
                // When the image is not in the disk cache, the attachment is still added, with no
                // path or size set.
                if (url != null) {
                    attachment.setOriginalUrl(url.getAbsolutePath());
                    attachment.setThumbUrl(url.getAbsolutePath());
                    attachment.setSize(url.length());
                }
                mAttachments.add(attachment);
            }

            sendFileStatus(ctx, "image/jpeg", mAttachments, result);
        } else {
            // Remaining types send a plain status packet whose text starts as the caller's
            // message.
            HttpClientStatusesUpdatePacket packet = new HttpClientStatusesUpdatePacket();
            packet.mText = message;
            switch (recMessageItem.msgType) {
                case 4:// 图片类型
                    String imgPath = MessageUtils.genImageMsgFileName(recMessageItem.msgId,
                            ImageController.BigSize.x,
                            ImageController.BigSize.y);
                    packet.mUploadIDs.add(imgPath);
                    packet.createFileIds();
                    if (TextUtils.isEmpty(packet.mText)) {
                        packet.mText = AndroidUtils.s(R.string.sharpic);
                    }
                    break;

                case 6:// 文档类型
                    if (recMessageItem.param == null || recMessageItem.param.isEmpty())
                        return;
                    // 分享 文档类型中的文档标题与文档标题、文档大小、最后更新时间组成的文字消息
                    String deoText = VerifyTools.trim(recMessageItem.param.get(recMessageItem.selectItem).title) + "\n" + VerifyTools.trim(recMessageItem.param.get(recMessageItem.selectItem).name) + "\n" + VerifyTools.trim(recMessageItem.param.get(recMessageItem.selectItem).value);
                    packet.mText = deoText;
                    break;
                // Types 8 and 10 use the first param entry, not selectItem, and add its picUrl as
                // an upload ID before createFileIds runs. With no params the packet goes out with
                // only the message.
                case 8: // 普通文档（包括word/excel/ppt等）
                case 10: // 图片文件
                    if (recMessageItem.param != null && !recMessageItem.param.isEmpty()) {
                        //增加判断文件是是否是图片、文档
                        String filePath = recMessageItem.param.get(0).picUrl;
                        packet.mUploadIDs.add(filePath);
                        packet.createFileIds();
                        if (TextUtils.isEmpty(packet.mText)) {
                            // An empty message gets a default chosen by the entry's type:
                            // share-picture text for images, share-files text otherwise.
                            if (VerifyTools.isImage(recMessageItem.param.get(0).type)) {
                                packet.mText = AndroidUtils.s(R.string.sharpic);
                            } else {
                                packet.mText = AndroidUtils.s(R.string.share_files);
                            }
                        }
                    }
                    break;
                // A type-2 message is sent only when the message is non-empty; types not listed
                // here are sent with the message as given, even if it is empty.
                case 2:
                    if (TextUtils.isEmpty(message))
                        return;
                    break;
            }
            // Same callbacks as sendNewsToStatus: a toast on either outcome, and the tracking
            // event on success.
            HttpManager.getInstance().getConcurrentEngineManager()
                    .putHttpEngine(packet, ctx, new GJHttpCallBack<HttpClientStatusesUpdatePacket>() {

                        @Override
                        public void onSuccess(int Id, HttpClientStatusesUpdatePacket resultObj) {
                            ToastUtils.showMessage(ctx, R.string.errcode_success);
                            TrackUtil.traceEvent(ctx, "msg_sharetoweibo");
                        }

                        @Override
                        public void onFail(int Id, HttpClientStatusesUpdatePacket resultObj, AbsException absException) {
                            ToastUtils.showMessage(ctx, R.string.send_faild);

                        }
                    });
        }
    }

    /**
     * Example: attachments A (no service ID), B (ID "x") and C (no ID) give uploads A then C,
     * linked A.next(C) and then C.next(statusPacket), with filesIDs = ["x"]. Every attachment
     * stays in statusPacket.mAttachments whatever its ID.
     */
    public static void sendFileStatus(final Context ctx, String fileType, ArrayList<StatusAttachment> mAttachments, String message) {
        HttpClientMultipartUploadPacket uploadPacket = null;
        ArrayList<String> filesIDs = new ArrayList<String>();
        for (int i = 0; i < mAttachments.size(); i++) {
            StatusAttachment attachment = mAttachments.get(i);
            // An attachment with no service ID still needs uploading. One that has an ID is reused
            // by that ID alone and gets no upload packet.
            if (Utils.isEmptyString(attachment.getServiceID()) == true) {
                HttpParameters.FileParameter fileParam = new HttpParameters.FileParameter();
                fileParam.fileType = fileType;
                // The file to upload is read from the thumbnail path, not the original path.
                fileParam.path = mAttachments.get(i).getThumbUrl();
                HttpClientMultipartUploadPacket uploadPkt = new HttpClientMultipartUploadPacket(fileParam);
                // Each new upload packet is linked after the previous one with next(), so the
                // chain keeps list order, and uploadPacket always holds the last link.
                if (uploadPacket != null) {
                    uploadPacket.next(uploadPkt);
                }
                uploadPacket = uploadPkt;
            } else {
                filesIDs.add(attachment.getServiceID());
            }
        }
        HttpClientStatusesUpdatePacket statusPacket = new HttpClientStatusesUpdatePacket();
        statusPacket.mAttachments = mAttachments;
        statusPacket.mText = message;
        // An empty text gets a default chosen by fileType: share-picture for "image/jpeg",
        // share-doc for anything else.
        if (TextUtils.isEmpty(statusPacket.mText)) {
            if ("image/jpeg".equals(fileType)) {
                statusPacket.mText = AndroidUtils.s(R.string.sharpic);
            } else {
                statusPacket.mText = AndroidUtils.s(R.string.share_doc);
            }
        }
        statusPacket.mUploadIDs = filesIDs;

        // With uploads present, the status packet is linked after the last upload and
        // createFileIds is not called here. With none, createFileIds is called directly on the
        // status packet.
        if (uploadPacket != null) {
            uploadPacket.next(statusPacket);
        } else {
            statusPacket.createFileIds();
        }

        // The engine gets statusPacket.getHeadPacket(), not statusPacket itself. The callbacks
        // show toasts only, with no tracking event, unlike the text paths above.
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(statusPacket.getHeadPacket(), ctx, new GJHttpCallBack<HttpClientStatusesUpdatePacket>() {

            @Override
            public void onSuccess(int Id, HttpClientStatusesUpdatePacket resultObj) {
                ToastUtils.showMessage(ctx, AndroidUtils.s(R.string.errcode_success));
            }

            @Override
            public void onFail(int Id, HttpClientStatusesUpdatePacket resultObj, AbsException absException) {
                ToastUtils.showMessage(ctx, AndroidUtils.s(R.string.send_faild));
            }
        });
    }

    /**
     * Callbacks for deleteStatus, called after the server answers and after deleteStatusOK has
     * changed local data.
     */
    public interface StatusItemDeleteListener {
        public void onDialogDeleteOK(com.melvenix.android.domain.Status status);

        public void onDialogDeleteFailed(com.melvenix.android.domain.Status status);
    }

    /**
     * Gets the favorite state the status has after a successful toggle.
     */
    public interface StatusItemFavoriteOrNotListener {
        public void onDialogFavoriteOrNotOK(boolean isFavorite);
    }

    /**
     * Callbacks for deleteComment; they are the only feedback, since that path shows no toast.
     */
    public interface DeleteCommentListener {
        public void onDeleteOK(com.melvenix.android.domain.Status status);

        public void onDeleteFailed(com.melvenix.android.domain.Status status);
    }

    /**
     * Toggles the server-side favorite based on the current isFavorited value, so status must be
     * non-null.
     */
    @SuppressWarnings("rawtypes")
    public static void commitFavoriteOrNot(final Context ctx, final com.melvenix.android.domain.Status status,
                                           final StatusItemFavoriteOrNotListener mFavoriteOrNotListener,
                                           final AbstractDataHelper<com.melvenix.android.domain.Status> mDataHelper
    ) {

        // The tip IDs are fixed before the request so both callbacks show messages that match the
        // direction of the toggle.
        final int sussfulTipsId, failedTipsId;

        HttpClientKDCommonPostPacket p;
        if (!status.isFavorited) {
            p = StatusBusinessPacket.createFavorite(status.id);
            sussfulTipsId = R.string.toast_timeline_favortited;
            failedTipsId = R.string.toast_timeline_favortited_failed;
        } else {
            p = StatusBusinessPacket.destroyFavorite(status.id);
            sussfulTipsId = R.string.toast_timeline_unfavortited;
            failedTipsId = R.string.toast_timeline_unfavortited_failed;
        }

        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(p, ctx, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
                    @Override
                    public void onSuccess(int Id, HttpClientKDCommonPostPacket resultObj) {
                        JSONObject result = resultObj.mJsonObject;
                        DebugTool.info("Favor", "commitFavoriteOrNot onSuccess == " + result);
                        // A null response body does nothing: no toast, no state change and no
                        // listener call.
                        if (result != null) {
                            String s = result.toString();
                            // A reply whose compact JSON text contains "result":false counts as
                            // failure even though the request itself succeeded.
                            if (s != null && s.contains("\"result\":false")) {
                                ToastUtils.showMessage(ctx, failedTipsId);
                                return;
                            }

                            // Flipping and saving the status runs off the main thread. The toast
                            // and listener call run in onPostExecute, after the change is stored.
                            AsyncTaskUtils.executeAsyncTask(new AsyncTask() {

                                @Override
                                protected Object doInBackground(Object... params) {

                                    // The in-memory status is flipped as well as stored. For
                                    // example, false becomes true, true is returned, and the
                                    // listener gets true.
                                    status.updateFavorite(!status.isFavorited);
                                    if (mDataHelper != null) {
                                        mDataHelper.update(status);
                                    }

                                    return status.isFavorited;
                                }

                                protected void onPostExecute(Object o) {
                                    super.onPostExecute(o);
                                    ToastUtils.showMessage(ctx, sussfulTipsId);
                                    // Unboxes the Boolean returned by doInBackground.
                                    boolean isFavorite = (boolean) o;
                                    if (mFavoriteOrNotListener != null) {
                                        mFavoriteOrNotListener.onDialogFavoriteOrNotOK(isFavorite);
                                    }
                                };
                            });

                        }
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDCommonPostPacket resultObj, AbsException absException) {
                        DebugTool.info("Favor", "commitFavoriteOrNot onFail == " + absException.msg);
                        ToastUtils.showMessage(ctx, failedTipsId);
                    }
                });

    }

    /**
     * Without a listener, the local copy is deleted only if a helper was passed. With a listener,
     * a public-timeline StatusDataHelper is created when none was given, so the item is removed
     * before onDialogDeleteOK is called.
     */
    private static void deleteStatusOK(final Context ctx, com.melvenix.android.domain.Status status,
                                       StatusItemDeleteListener mDeleteListener,
                                       AbstractDataHelper<com.melvenix.android.domain.Status> mDataHelper) {
        if (mDeleteListener == null) {
            if (mDataHelper != null) {
                mDataHelper.delelteItem(status);
            }
        } else {
            if (mDataHelper == null) {
                mDataHelper = new StatusDataHelper(MelvenixApplication.getContext(), StatusCategory.publicTimeline);
            }
            mDataHelper.delelteItem(status);
            mDeleteListener.onDialogDeleteOK(status);
        }
        // The deleted toast is shown in every case, listener or not.
        ToastUtils.showMessage(ctx, R.string.toast_timeline_deleted);
    }

    /**
     * Local data is left as it was; only the listener and a failure toast are told.
     */
    private static void deleteStatusFailed(final Context ctx, com.melvenix.android.domain.Status status,
                                           StatusItemDeleteListener mDeleteListener) {
        if (mDeleteListener != null) {
            mDeleteListener.onDialogDeleteFailed(status);
        }
        ToastUtils.showMessage(ctx, R.string.toast_timeline_deleted_failed);
    }

    public static void deleteStatus(final Context ctx, final com.melvenix.android.domain.Status status,
                                    final StatusItemDeleteListener mDeleteListener,
                                    final AbstractDataHelper<com.melvenix.android.domain.Status> mDataHelper
    ) {
        // The loading dialog stays up until one of the callbacks dismisses it, before anything
        // else is done.
        LoadingDialog.getInstance().showLoading(ctx, R.string.handling);
        HttpClientKDCommonPostPacket p = StatusBusinessPacket.destroyStatus(status.id);
        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(p, ctx, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
                    @Override
                    public void onSuccess(int Id, HttpClientKDCommonPostPacket resultObj) {
                        JSONObject result = resultObj.mJsonObject;
                        LoadingDialog.getInstance().dismissLoading();
                        DebugTool.info("Favor", "commitFavoriteOrNot onSuccess == " + result);
                        deleteStatusOK(ctx, status, mDeleteListener, mDataHelper);
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDCommonPostPacket resultObj, AbsException absException) {
                        LoadingDialog.getInstance().dismissLoading();
                        DebugTool.info("Favor", "deleteStatus onFail == " + absException.msg);
                        int exceptioncode = ExceptionUtil.getWeiboExceptionCode(absException);
                        // Error CODE_400_01 is handled like success, since the status is already
                        // deleted on the server, so the local copy is removed and the listener
                        // gets onDialogDeleteOK.
                        if (exceptioncode == ExceptionCodeMessage.CODE_400_01) {
                            //已删除的微博
                            deleteStatusOK(ctx, status, mDeleteListener, mDataHelper);
                        } else {
                            deleteStatusFailed(ctx, status, mDeleteListener);
                        }
                    }
                });
    }

    /**
     * Changes no local store and shows no toast; the result goes only to the listener, if one was
     * given, after the loading dialog is dismissed.
     */
    public static void deleteComment(final Context ctx, final com.melvenix.android.domain.Status comment, final DeleteCommentListener mDeleteListener) {
        LoadingDialog.getInstance().showLoading(ctx, R.string.handling);
        HttpClientKDCommonPostPacket p = StatusBusinessPacket.destroyComment(comment.id);
        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(p, ctx, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
                    @Override
                    public void onSuccess(int Id, HttpClientKDCommonPostPacket resultObj) {
                        LoadingDialog.getInstance().dismissLoading();
                        if (mDeleteListener != null) {
                            mDeleteListener.onDeleteOK(comment);
                        }
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDCommonPostPacket resultObj, AbsException absException) {
                        LoadingDialog.getInstance().dismissLoading();
                        if (mDeleteListener != null) {
                            mDeleteListener.onDeleteFailed(comment);
                        }
                    }
                });
    }

}
