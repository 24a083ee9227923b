/*
 * Static helpers that open the app's screens with prepared extras, forward chat messages to people
 * or groups, and run timestamp-based sync checks. Background work goes through TaskManager
 * runnables: run() does the network or database calls, success() or fail() reacts, and state
 * passes between them in fields of the anonymous runnable. Forwarding is a chain: a share launcher
 * turns received messages into SendMessageItem extras and opens a picker, forwardToShare reads
 * those extras back, and shareMsgToGroup sends them singly, as a list, or as one merged record
 * obtained through createMergeMsg. The rest covers image resizing and encryption, drafts, layout
 * heights and JSON POST helpers.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.StringEntity;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import cn.wps.moffice.service.OfficeService;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.config.UserManager;
import com.melvenix.android.dao.AbstractDataHelper;
import com.melvenix.android.dao.DirectMessageLionHelper;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.dao.XTPersonDataHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.Attachment;
import com.melvenix.android.domain.DirectMessageLion;
import com.melvenix.android.domain.Draft;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.domain.Status;
import com.melvenix.android.domain.User;
import com.melvenix.android.event.GetUnreadMsgChangedEvent;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.HttpClientStatusesUpdatePacket;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.push.PushUtils;
import com.melvenix.android.service.GetMsgManager;
import com.melvenix.android.service.GetUnreadService;
import com.melvenix.android.ui.activity.DownloadAttachmentActivity;
import com.melvenix.android.ui.activity.ForwardingSelectActivity;
import com.melvenix.android.ui.activity.NewMsgActivity;
import com.melvenix.android.ui.activity.PlayVideoActivity;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.ui.activity.SwitchCompanyActivity;
import com.melvenix.android.ui.activity.TimelineMoreAttachmentsActivity;
import com.melvenix.android.ui.fragment.CreateTaskFragment;
import com.melvenix.android.ui.fragment.DiscussTaskFragment;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.fragment.MessageFragment;
import com.melvenix.android.ui.fragment.SessionFragmentActivity;
import com.melvenix.android.ui.fragment.SettingFragment;
import com.melvenix.android.ui.fragment.TimeLineBodyFragmentActivity;
import com.melvenix.android.ui.fragment.XTUserInfoFragmentActivity;
import com.melvenix.android.ui.model.GetExtPersonsByExtIdsRequest;
import com.melvenix.android.ui.model.GetExtPersonsByExtIdsResponse;
import com.melvenix.android.ui.push.MelvenixPushManager;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.controller.ImageController;
import com.dornemex.eas.eclite.message.ForwardDocRequestUtil;
import com.dornemex.eas.eclite.message.MessageUtils;
import com.dornemex.eas.eclite.message.SendRequest;
import com.dornemex.eas.eclite.message.SendResponse;
import com.dornemex.eas.eclite.message.UpdatePersonInfoUtil;
import com.dornemex.eas.eclite.message.openserver.FileDeleteReponse;
import com.dornemex.eas.eclite.message.openserver.FileDeleteRequest;
import com.dornemex.eas.eclite.message.openserver.MyFileRequest;
import com.dornemex.eas.eclite.message.openserver.MyFileResponse;
import com.dornemex.eas.eclite.message.openserver.PersonsByIdsRequest;
import com.dornemex.eas.eclite.message.openserver.PersonsByIdsResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.service.EcLite;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.ChatMsgTodoActivity;
import com.dornemex.eas.eclite.ui.DialogShareChoiceActivity;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.PersonContactsSelectActivity;
import com.dornemex.eas.eclite.ui.PublicInfoActivity;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.invites.InvitesColleaguesActivity;
import com.dornemex.eas.eclite.ui.login.XTLoginActivity;
import com.dornemex.eas.eclite.ui.portal.AppDetailActivity;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.emp.business.MCloudBusiness;
import com.dornemex.emp.net.message.mcloud.GetAdminValueRequest;
import com.dornemex.emp.net.message.mcloud.GetAdminValueResponse;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.Util;

public class ActivityIntentTools {

    /**
     * Wraps plain text in a Bundle under "content" and hands it to SchemeOutUtil with the SHARE
     * kind. No check is made on the text, so a null content is passed on as a null extra.
     */
    public static void gotoShareStatusByString(final Activity ctx, final String content) {

        final Bundle sharePars = new Bundle();
        sharePars.putString("content", content);
        SchemeOutUtil.gotoCommon(ctx, sharePars, SchemeOutUtil.SharedEnum.SHARE);
    }

    /**
     * Fetches person records for the given ids from the server and writes them into the local
     * person table in one bulk update. The group decides the request: an external group id sends
     * the ids as extids through the external-person request, any other group sends them as ids.
     * Nothing is stored when the response is not ok or carries no persons. group must not be null,
     * because its groupId is read without a check.
     */
    public static void sychPaticipants(final Group group, final List<String> ids) {

        // Null or empty ids return before any request is built.
        if (ids == null || ids.isEmpty()) return;

        // The ids are serialised as a JSON array string. For example, ids a and b become the text
        // ["a","b"], which is then placed in the request field.
        final JSONArray jsonArray = new JSONArray(ids);
        if (jsonArray == null || jsonArray.length() <= 0) return;

        // Both variables use the base types so that one doRemote call below serves both branches.
        // GetExtPersonsByExtIdsResponse is assigned to a PersonsByIdsResponse variable, so it is a
        // subtype and exposes the same personInfos list.
        Request req;
        PersonsByIdsResponse resp;
        if (Group.isExtGroupByGroupId(group.groupId)) {
            req = new GetExtPersonsByExtIdsRequest();
            resp = new GetExtPersonsByExtIdsResponse();
            ((GetExtPersonsByExtIdsRequest) req).extids = jsonArray.toString();
        } else {
            req = new PersonsByIdsRequest();
            resp = new PersonsByIdsResponse();
            ((PersonsByIdsRequest) req).ids = jsonArray.toString();
        }
        HttpRemoter.doRemote(req, resp);
        // resp is checked straight after doRemote returns, so this method relies on doRemote
        // having filled it in by then.
        if (resp.isOk() && resp.personInfos != null && !resp.personInfos.isEmpty()) {

            List<PersonDetail> personDetails = new ArrayList<PersonDetail>();
            // Each non-null PersonInfo becomes one PersonDetail. Null entries are skipped, so the
            // list can be shorter than the response.
            for (PersonInfo personInfo : resp.personInfos) {
                if (personInfo != null) {
                    personDetails.add(personInfo.parserToPerson(null));
                }
            }

            // The helper is built on the application context, so the write does not depend on the
            // lifetime of any screen.
            XTPersonDataHelper dataHelper = new XTPersonDataHelper(MelvenixApplication.getContext());
            // setIfOuter gets the same external-group test that chose the request, so the rows are
            // written with the matching flag.
            dataHelper.setIfOuter(Group.isExtGroupByGroupId(group.groupId));
            dataHelper.bulkUpdatePersonList(personDetails);

        }

    }

    /**
     * 聊天/轻应用内容=====>分享给别人
     *
     * @param ctx
     * @param recMsg
     * @param content 聊天/轻应用内容
     */
    public static void gotoShareStatus(final Activity ctx, final RecMessageItem recMsg, final String content,
                                       final Group group) {

        // Delegates with no file info, so the message-type branches of the full overload apply. A
        // null message is ignored here, and it would also be ignored there.
        if (recMsg != null) gotoShareStatus(ctx, recMsg, null, content, group);

    }

    /**
     * 聊天/轻应用内容=====>分享给别人
     *
     * @param ctx
     * @param recMsg
     * @param fileInfos
     * @param content
     */
    public static void gotoShareStatus(final Activity ctx, final RecMessageItem recMsg, final KdDocInfos fileInfos, String content,
                                       final Group group) {

        // Builds the share Bundle from either a file reference or a received message and passes it
        // to SchemeOutUtil. When fileInfos is given, its id and name become the attachment and the
        // message is ignored. Otherwise the message type decides what is added. Types other than
        // 4, 6, 8 and 10 add nothing extra, so only the content text is shared.
        final Bundle sharePars = new Bundle();
        if (fileInfos == null) {
            if (recMsg == null) return;
            // Type 4 needs the image in the image loader's disk cache. The cached bytes are sent
            // Base64-encoded under imageData. When the image is not cached, a toast is shown and
            // nothing is shared.
            if (recMsg.msgType == 4) {
                final String imgUrl = SendMessageItem.getMsgImageUrl(recMsg);
                if (!ImageLoaderUtils.isExistedInDiskCache(imgUrl)) {
                    ToastUtils.showMessage(ctx, ctx.getResources().getText(R.string.unable_share_tip).toString());
                    return;
                }

                // The whole cached file is read into memory before encoding, so the raw bytes and
                // the Base64 text exist together. The text is about four thirds the size of the
                // raw file: for example, 300 KB of image becomes about 400 KB of text.
                String imageData = com.dornemex.eas.eclite.ui.utils.Base64.encode(FileUtils.readFile(ImageLoaderUtils.getFileInDiskCache(imgUrl).getAbsolutePath()));

                sharePars.putString("imageData", imageData);
            } else if (recMsg.msgType == 6) {
                if (recMsg.param == null || recMsg.param.isEmpty()) return;
                // The trimmed title, name and value go on three lines. For example, title
                // "Weekly", name "Report" and value "link" give "Weekly\nReport\nlink".
                content = VerifyTools.trim(recMsg.param.get(0).title) + "\n" + VerifyTools.trim(recMsg.param.get(0).name) + "\n"
                        + VerifyTools.trim(recMsg.param.get(0).value);
                String imgUrl = recMsg.param.get(0).imageUrl;
                // When the entry has no picture URL, the group's avatar URL is used instead, so
                // the pictures key is still filled.
                if (VerifyTools.isEmpty(imgUrl)) imgUrl = ImageLoaderUtils.getGroupAvatar(group);
                sharePars.putString("pictures", imgUrl);
            } else if ((recMsg.msgType == 8 || recMsg.msgType == 10) && recMsg.param != null && !recMsg.param.isEmpty()) {
                // A non-empty caller text is kept. Only an empty one is replaced, by the picture
                // label when the first entry's type is an image and by the file label otherwise.
                if (TextUtils.isEmpty(content)) {
                    if (VerifyTools.isImage(recMsg.param.get(0).type)) {
                        content = ctx.getResources().getText(R.string.share_picture).toString();
                    } else {
                        content = ctx.getResources().getText(R.string.share_files).toString();
                    }
                }

                // Only the first entry is used: its picUrl becomes the attachment reference and
                // its name becomes the attachment name. Any further entries are not shared.
                sharePars.putString("attachments", recMsg.param.get(0).picUrl);
                sharePars.putString("attachmentsNames", recMsg.param.get(0).name);
                // 发动态界面按 recMsg 带上消息里的文件
                sharePars.putSerializable("recMsg", recMsg);
            }
        } else {
            // A file share fills the same two attachment keys as the message case, using the
            // document's fileID and fileName.
            sharePars.putString("attachments", fileInfos.fileID);
            sharePars.putString("attachmentsNames", fileInfos.fileName);
        }

        // content is stored last so that the rewrites for types 6, 8 and 10 are the values shared.
        // It can still be null, for example for an image share.
        sharePars.putString("content", content);

        SchemeOutUtil.gotoCommon(ctx, sharePars, SchemeOutUtil.SharedEnum.SHARE);
    }

    /**
     * Integration mode is on only when the shell parameter equals the string "1". Null, empty and
     * any other value count as off.
     */
    public static boolean isIntergrationMode() {
        String isIntergrationMode = ShellContextParamsModule.getInstance().getIsIntergrationMode();
        if ("1".equals(isIntergrationMode)) return true;
        else return false;
    }

    /**
     * Shows a loading dialog, makes sure contact data has been loaded at least once, then calls
     * the listener's onUpdateOK. With no cached update time, a full update runs. With a cached
     * time, the data counts as present and no network call is made. A false result or an exception
     * dismisses the dialog and shows the retry alert from updatePersonInfoFailed, which can call
     * this method again. The loop therefore lasts until an update succeeds or the user declines.
     */
    public static void updatePersonInfoFirstThenIn(final Context context, final String schemeUri,
                                                   final SchemeUtil.UpdatePersonInfoListener updatePersonInfoListener, final boolean cancelable) {

        LoadingDialog.getInstance().showLoading(context, context.getResources().getString(R.string.update_person_data));

        // Runs through the serial task manager, the same one used by checkUpdatePersonInfo,
        // checkUpdateMCloudParam and checkUpdatePublicAccounts. The task data is null, and run()
        // does not read its parameter.
        TaskManager.runInSerialTaskManager(null, new TaskManager.TaskRunnable<String>() {
            // run() returns nothing, so its result is kept in this field and read in success().
            private boolean hasUpdate = false;

            public void run(String addressBookLastUpdateTime) throws AbsException {

                String oldTime = Cache.getLastUpdatePersonInfoUpdateTime();
                // An empty cached time means contacts were never loaded, so a full update is
                // forced with the same true argument that checkUpdatePersonInfo passes.
                if (VerifyTools.isEmpty(oldTime)) {
                    hasUpdate = UpdatePersonInfoUtil.update(context, true);
                } else {
                    // A cached time is treated as success, so the listener fires without any
                    // refresh.
                    hasUpdate = true;
                }

            }

            public void success(String addressBookLastUpdateTime) {
                LoadingDialog.getInstance().dismissLoading();
                // An update that returned false leads to the same retry alert as an exception in
                // run().
                if (hasUpdate) {
                    if (updatePersonInfoListener != null) updatePersonInfoListener.onUpdateOK();
                } else {
                    updatePersonInfoFailed(context, schemeUri, updatePersonInfoListener, cancelable);
                }
            }

            public void fail(String addressBookLastUpdateTime, AbsException e) {
                LoadingDialog.getInstance().dismissLoading();
                updatePersonInfoFailed(context, schemeUri, updatePersonInfoListener, cancelable);
            }
        });

    }

    /**
     * Shows an alert whose confirm button retries updatePersonInfoFirstThenIn with the same
     * arguments. The second button and cancelling only dismiss the alert. context must be an
     * Activity, because it is cast for the dialog. cancelable is passed through as the alert's
     * last argument.
     */
    public static void updatePersonInfoFailed(final Context context, final String schemeUri,
                                              final SchemeUtil.UpdatePersonInfoListener updatePersonInfoListener, final boolean cancelable) {
        DialogFactory.showAlert((Activity) context, context.getResources().getString(R.string.warm_tip), context.getResources()
                        .getString(R.string.update_person_info_faild), context.getResources().getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A retry re-enters the whole flow, including a new loading dialog and a
                        // new task. There is no limit on the number of retries.
                        updatePersonInfoFirstThenIn(context, schemeUri, updatePersonInfoListener, cancelable);
                    }
                }, "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, null, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }, cancelable);
    }

    /**
     * Copies the file at the old message's oriPath into the image loader's disk cache. It is
     * stored under both the small and the big URL built for the new message, so both sizes resolve
     * to that same local file. A null message on either side does nothing.
     */
    public static void updateImageLoaderCache(RecMessageItem oldMsg, RecMessageItem newMsg) {

        if (null == oldMsg || null == newMsg) return;

        String oldUrl = oldMsg.oriPath;
        String newUrl = getRecMsgImagePath(newMsg, true);
        String newUrl_s = getRecMsgImagePath(newMsg, false);
        // Only oldUrl and the big URL are checked for null. The small URL comes from the same
        // builder with a different size pair.
        if (null != oldUrl && null != newUrl) {
            File fileOld = new File(oldUrl);
            ImageLoaderUtils.saveFileInDiskCache(newUrl_s, fileOld);
            ImageLoaderUtils.saveFileInDiskCache(newUrl, fileOld);
        }

    }

    /**
     * Builds a message's image URL from its id and gif flag plus a fixed size pair:
     * ImageController.SmallSize when isBig is false and BigSize when it is true. The URL is
     * computed, not looked up, so it is returned even when no such image has been fetched. A null
     * message gives null.
     */
    public static String getRecMsgImagePath(RecMessageItem recMsg, boolean isBig) {
        String imgUrl = null;
        if (null == recMsg)
            return null;

        ImageController.Image img = new ImageController.Image();
        img.msgId = recMsg.msgId;
        img.isGif = recMsg.isGif;

        if (!isBig) {
            img.width = ImageController.SmallSize.x;
            img.height = ImageController.SmallSize.y;
        } else {
            img.width = ImageController.BigSize.x;
            img.height = ImageController.BigSize.y;
        }
        imgUrl = ImageUtils.makeImageUrl(img);

        return imgUrl;
    }

    /**
     * 发送im大图加密发送
     *
     * @param context
     * @param recMsg
     * @param srcFile
     * @return
     */
    public static String getEncryptImgPath(Context context, RecMessageItem recMsg, File srcFile) {
        // Names the destination file from the message id and the big image size, then writes an
        // encrypted copy of srcFile there through getEncryptPath. It returns null when the message
        // or file is null or when encryption fails. It returns the existing path unchanged when
        // that file is already present.
        String desPath = null;
        String srcPath = null;
        if (null != recMsg && null != srcFile) {
            desPath = MessageUtils.genImageMsgFileName(recMsg.msgId, ImageController.BigSize.x, ImageController.BigSize.y);
            srcPath = srcFile.getAbsolutePath();
            return getEncryptPath(srcPath, desPath);
        } else {
            return null;
        }
    }

    /**
     * With a URI, the home screen is opened directly with the URI as its data. Without one,
     * RegisterFlowUtil decides where to go. The calling activity is finished in both cases, after
     * the next screen has been requested.
     */
    public static void gotoHomeMainActivity(Activity activity, Uri uri) {
        if (uri != null) {
            Intent intent = new Intent(activity, HomeMainFragmentActivity.class);
            intent.setData(uri);
            activity.startActivity(intent);
        } else {
            RegisterFlowUtil.getInstance().checkForGotoHomeMainActivity(activity);
        }

        activity.finish();
    }

    /**
     * 加密文件
     *
     * @param srcPath
     * @return
     */
    public static String getEncryptPath(String srcPath, String desPath) {
        // Encrypts srcPath into desPath once. An existing destination is returned without touching
        // it, because reuse relies on the file name alone; delete the file first to force a new
        // encryption. A null argument gives null.
        if (null != srcPath && null != desPath) {
            File desFile = new File(desPath);
            if (!desFile.exists()) {

                FileInputStream srcIs = null;
                FileOutputStream desOs = null;
                try {
                    srcIs = new FileInputStream(srcPath);
                    desOs = new FileOutputStream(desPath);
                    MessageUtils.encrypt(srcIs, desOs);
                    // Returning inside try still runs the finally block, so both streams are
                    // closed before the caller gets the path.
                    return desPath;
                } catch (Exception e) {
                    // The failure is logged, and the method falls through to return null.
                    LogUtil.i("getEncryptPath", e.getMessage(), e);
                } finally {
                    IOUtils.closeQuietly(srcIs);
                    IOUtils.closeQuietly(desOs);
                }
            } else {
                return desPath;
            }
        }
        return null;
    }

    /**
     * 判断当前图片是否为gif格式
     *
     * @param imgUrl
     * @return
     */
    public static boolean judgeIsGif(Context context, String imgUrl) {
        if (null == imgUrl)
            return false;
        else {
            if (imgUrl.startsWith("content://")) {
                Uri imgUri = Uri.parse(imgUrl);
                Cursor cursor = context.getContentResolver().query(imgUri, null, null, null, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // For example, a row whose DATA is /sdcard/DCIM/Anim.GIF gives true, because
                    // the path is lower-cased before the suffix test.
                    String actual_path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                    if (actual_path.toLowerCase().endsWith(".gif"))
                        return true;
                }
            } else if (imgUrl.startsWith("file://")) {
                if (imgUrl.toLowerCase().endsWith(".gif"))
                    return true;
            }
        }
        return false;
    }

    /**
     * 将图片转换成合适大小.
     *
     * @param imgUri
     * @param myCaptureFile
     */
    public static boolean transImage(Context context, Uri imgUri, File myCaptureFile, int maxwidth, int maxheight, int pngQuality,
                                     boolean isOrigen) {
        // Writes a reduced PNG copy of imgUri to myCaptureFile, bounded by maxwidth and maxheight.
        // A GIF source gives true and is copied byte for byte unless isOrigen is set. isOrigen on
        // a non-GIF gives false with nothing written. A completed resize and any exception also
        // give false. So true means the source is a GIF, not that a file was written.
        try {

            if (imgUri == null)
                return false;

            // 判断如果是gif原样发送
            if (judgeIsGif(context, imgUri.toString())) {
                // With isOrigen, the GIF is left to the caller and nothing is copied, but the
                // result is still true.
                if (!isOrigen) {
                    InputStream is = context.getContentResolver().openInputStream(imgUri);
                    wirteFile(myCaptureFile, is);
                }
                return true;
            }
            // 原图不作处理
            if (isOrigen)
                return false;

            // The first pass uses inJustDecodeBounds, so it only fills outWidth and outHeight and
            // allocates no pixels. btp is therefore normally null.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // inPurgeable and inInputShareable are legacy decoder hints about reclaiming and
            // sharing pixel memory, and the platform has deprecated them.
            options.inPurgeable = true;
            options.inInputShareable = true;

            Bitmap btp;

            InputStream is = context.getContentResolver().openInputStream(imgUri);
            btp = BitmapFactory.decodeStream(is, null, options);
            is.close();

            int bitmapWidth = options.outWidth;
            int bitmapHeight = options.outHeight;

            // Integer ratios of source size to limit are computed, and the larger becomes the
            // sample size. For example, a 3200x2400 image with limits 800x800 gives 4 and 3, so sb
            // is 4 and the decode yields 800x600. A zero limit throws ArithmeticException here,
            // which the catch turns into false.
            int wb = bitmapWidth / maxwidth;
            int wh = bitmapHeight / maxheight;
            int sb = wb > wh ? wb : wh;

            options = new BitmapFactory.Options();
            // A sample size of 0 or 1 leaves the default, which decodes at full size.
            if (sb > 1)
                options.inSampleSize = sb;
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inInputShareable = true;

            if (null != btp && !btp.isRecycled()) {
                btp.recycle();
            }

            is = context.getContentResolver().openInputStream(imgUri);
            // The stream is opened again because the first decode consumed it. This second pass
            // allocates the subsampled bitmap.
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();

            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();

            // These are the factors still needed to fit each limit. A value below 1 means that
            // side is still too large after subsampling.
            float scaleWidth = maxwidth * 1f / bitmapWidth;
            float scaleHeight = maxheight * 1f / bitmapHeight;

            Matrix matrix;

            Bitmap resizeBitmap = bitmap;
            // Both axes use the larger of the two factors, so the aspect ratio is kept and the
            // side that needs the least shrinking sets the scale. For example, 1600x1200 with
            // limits 800x800 gives 0.5 and about 0.667; 0.667 is used, so the output is about
            // 1067x800.
            if (scaleWidth < 1 || scaleHeight < 1) {
                matrix = new Matrix();
                scaleWidth = scaleWidth < scaleHeight ? scaleHeight : scaleWidth;
                matrix.postScale(scaleWidth, scaleWidth); // 长和宽放大缩小的比例
                // createBitmap with the matrix returns a new scaled bitmap. Filter false means no
                // bilinear filtering is applied while scaling.
                resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
            }

            // PNG is lossless, so compress ignores pngQuality for this format and the argument has
            // no effect on the output.
            FileOutputStream out = new FileOutputStream(myCaptureFile);
            if (resizeBitmap.compress(Bitmap.CompressFormat.PNG, pngQuality, out)) {
                out.flush();
                out.close();
            }

            // When no scaling was needed, resizeBitmap is the same object as bitmap. The second
            // isRecycled check keeps that object from being recycled twice.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (!resizeBitmap.isRecycled()) {
                resizeBitmap.recycle();
            }
            return false;

        } catch (Exception ex) {
            try {
                LogUtil.i("GET_IMAGE", ex.getMessage(), ex);
                return false;
            } catch (Exception ex1) {
                LogUtil.i("GET_IMAGE", ex1.getMessage(), ex1);
            }
        }

        return false;
    }

    /**
     * 将字节流写入文件
     *
     * @param tempFile
     * @param is
     */
    public static void wirteFile(File tempFile, InputStream is) {
        // Copies the stream into tempFile in fixed-size chunks, then closes both the output and
        // the input stream, so the caller must not use is afterwards. Errors are printed and
        // swallowed, so the caller gets no sign that the copy failed.
        OutputStream os = null;
        try {
            os = new FileOutputStream(tempFile);
            int byteCount = 0;
            // Each read fills at most 4 * 1024 = 4096 bytes. read returns -1 at end of stream, and
            // only the count actually read is written, so a short last chunk is not padded.
            byte[] bytes = new byte[1024 * 4];
            while ((byteCount = is.read(bytes)) != -1) {
                os.write(bytes, 0, byteCount);
            }
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                os.flush();
                os.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送广播刷新最近联系人列表
     *
     * @param context
     */
    public static void sendBroastcastToRefreshColleague(Context context) {
        // Sends an implicit broadcast with a fixed recent-contacts action and no extras. Any
        // receiver registered for that action string gets it.
        final Intent intent = new Intent("com.dornemex.xt.recent_contacts");
        context.sendBroadcast(intent);
    }

    /**
     * Compares the server's address-book update time with the cached one and updates contacts only
     * when nothing is cached or the new value sorts later. The test is String.compareTo, so the
     * two times must share a fixed-width format for string order to match time order: "1000" sorts
     * after "0900", but "9" would sort after "10". The refresh broadcast follows only when the
     * update reported true, and failures are ignored.
     */
    public static void checkUpdatePersonInfo(final Context context, String addressBookLastUpdateTime) {
        // An empty server time leaves nothing to compare, so no task is queued.
        if (VerifyTools.isEmpty(addressBookLastUpdateTime)) return;

        // The time is passed as task data and comes back as the parameter of run() and success().
        // That parameter shadows the outer argument of the same name.
        TaskManager.runInSerialTaskManager(addressBookLastUpdateTime, new TaskManager.TaskRunnable<String>() {
            private boolean hasUpdate = false;

            public void run(String addressBookLastUpdateTime) throws AbsException {

                String oldTime = Cache.getLastUpdatePersonInfoUpdateTime();
                if (VerifyTools.isEmpty(oldTime)) {
                    hasUpdate = UpdatePersonInfoUtil.update(context, true);
                } else {
                    // diff > 0 means the server string sorts after the cached one. Equal or
                    // earlier values leave hasUpdate false.
                    int diff = addressBookLastUpdateTime.compareTo(oldTime);
                    if (diff > 0) {
                        hasUpdate = UpdatePersonInfoUtil.update(context, true);
                    }
                }

            }

            public void success(String addressBookLastUpdateTime) {
                if (hasUpdate) {
                    sendBroastcastToRefreshColleague(context);
                }
            }

            @Override
            public void fail(String addressBookLastUpdateTime, AbsException e) {

            }
        });

    }

    /**
     * Uses the same timestamp rule as checkUpdatePersonInfo but runs inline on the caller's
     * thread. It calls the no-argument update and returns its result instead of broadcasting. When
     * a cached time exists, addressBookLastUpdateTime must be non-null, because compareTo is
     * called on it.
     */
    public static boolean checkUpdatePersonInfoTask(final Context context, String addressBookLastUpdateTime) {
        boolean hasUpdate = false;
        String oldTime = Cache.getLastUpdatePersonInfoUpdateTime();
        if (VerifyTools.isEmpty(oldTime)) {
            hasUpdate = UpdatePersonInfoUtil.update();
        } else {
            int diff = addressBookLastUpdateTime.compareTo(oldTime);
            if (diff > 0) {
                hasUpdate = UpdatePersonInfoUtil.update();
            }
        }
        return hasUpdate;
    }

    /**
     * 检查更新MCloud参数
     *
     * @param context
     * @param mCloudParamLastUpdateTime
     */
    public static void checkUpdateMCloudParam(final Context context, String mCloudParamLastUpdateTime) {
        // Applies the same timestamp rule to the cloud-parameter time stored in UserPrefs. When
        // the server time is newer or nothing is stored, GetMsgManager fetches the parameters for
        // that time. An empty server time queues nothing.
        if (VerifyTools.isEmpty(mCloudParamLastUpdateTime)) return;

        TaskManager.runInSerialTaskManager(mCloudParamLastUpdateTime, new TaskManager.TaskRunnable<String>() {

            @Override
            public void run(String mCloudParamLastUpdateTime) throws AbsException {
                String oldTime = UserPrefs.getMCloudParamLastUpdateTime();
                if (VerifyTools.isEmpty(oldTime)) {
                    GetMsgManager.getInstance().remoteUpdateMCloudParam(mCloudParamLastUpdateTime);
                } else {
                    int diff = mCloudParamLastUpdateTime.compareTo(oldTime);
                    if (diff > 0) {
                        GetMsgManager.getInstance().remoteUpdateMCloudParam(mCloudParamLastUpdateTime);
                    }
                }
            }

            @Override
            public void success(String mCloudParamLastUpdateTime) {
                // The app menu list is requested after every successful task, whether or not
                // parameters were fetched, because run() records no flag.
                MCloudBusiness.getAppMenuList();
            }

            @Override
            public void fail(String mCloudParamLastUpdateTime, AbsException e) {

            }
        });

    }

    /**
     * 检查更新公共账号信息
     *
     * @param context
     * @param lastUpdateTime
     * @param ids
     */
    public static void checkUpdatePublicAccounts(final Context context, String lastUpdateTime, String ids) {
        // Needs both a time and an id list; if either is empty the check is skipped. It applies
        // the same compare-then-fetch rule against UserPrefs' public-account time. success() and
        // fail() do nothing, so every effect comes from remoteUpdatePublicAccoutsInfo itself.
        if (VerifyTools.isEmpty(lastUpdateTime) || VerifyTools.isEmpty(ids)) return;
        TaskManager.runInSerialTaskManager(lastUpdateTime, new TaskManager.TaskRunnable<String>() {

            @Override
            public void run(String lastUpdateTime) throws AbsException {
                String oldTime = UserPrefs.getPublicAccoutLastUpdateTime();
                if (VerifyTools.isEmpty(oldTime)) {
                    GetMsgManager.getInstance().remoteUpdatePublicAccoutsInfo(context, lastUpdateTime, ids);
                } else {
                    int diff = lastUpdateTime.compareTo(oldTime);
                    if (diff > 0) {
                        GetMsgManager.getInstance().remoteUpdatePublicAccoutsInfo(context, lastUpdateTime, ids);
                    }
                }
            }

            @Override
            public void success(String lastUpdateTime) {

            }

            @Override
            public void fail(String lastUpdateTime, AbsException e) {

            }
        });

    }

    /**
     * Inline form of checkUpdatePublicAccounts without the empty checks. When a stored time exists
     * and lastUpdateTime is null, compareTo throws NullPointerException.
     */
    public static void checkUpdatePubAcctTask(final Context context, String lastUpdateTime, String ids) {

        String oldTime = UserPrefs.getPublicAccoutLastUpdateTime();
        if (VerifyTools.isEmpty(oldTime)) {
            GetMsgManager.getInstance().remoteUpdatePublicAccoutsInfo(context, lastUpdateTime, ids);
        } else {
            int diff = lastUpdateTime.compareTo(oldTime);
            if (diff > 0) {
                GetMsgManager.getInstance().remoteUpdatePublicAccoutsInfo(context, lastUpdateTime, ids);
            }
        }
    }

    /**
     * In integration mode only an info alert is shown and no request is made. Otherwise a loading
     * dialog appears and the server is asked, with the current eid, openId and open token, whether
     * the user is an admin. On an ok response InvitesColleaguesActivity opens with IsAdmin and
     * fromwhere. A failed response shows its error text and opens nothing.
     */
    public static void checkIsAdmin(final Activity activity, final String fromwhere) {
        if (ActivityIntentTools.isIntergrationMode()) {
            DialogFactory.showAlert(activity, activity.getResources().getString(R.string.warm_tip), activity.getResources()
                            .getString(R.string.not_avaible_invitation), activity.getResources().getString(R.string.sure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    }, "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, null);
        } else {

            LoadingDialog.getInstance().showLoading(activity, activity.getResources().getString(R.string.waiting), true, false);

            GetAdminValueRequest req = new GetAdminValueRequest();
            // The request carries the identity from Me and the token from the shell config, so Me
            // must be populated before this runs.
            req.method = "isadmin";
            req.eid = Me.get().open_eid;
            req.openid = Me.get().openId;
            req.token = AppSPConfigModule.getInstance().fetchString("openToken");
            NetInterface.doSimpleHttpRemoter(req, new GetAdminValueResponse(), new AsynCallback<Response>() {
                @Override
                public void callback(Response result) {
                    LoadingDialog.getInstance().dismissLoading();
                    // The loading dialog is dismissed before branching, so neither outcome leaves
                    // it on screen.
                    if (result.isOk()) {
                        GetAdminValueResponse response = (GetAdminValueResponse) result;

                        if (response != null) {
                            boolean isAdmin = response.isAdmin;
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("IsAdmin", isAdmin);
                            bundle.putString("fromwhere", fromwhere);
                            gotoActivityNotFinishWithBundle(activity, InvitesColleaguesActivity.class, bundle);
                        }
                    } else {
                        ToastUtils.showMessage(activity, result.getError());
                    }
                }
            });
        }
    }

    /**
     * Sends each item to one user in order. If none failed, it posts forward-document requests for
     * type-8 items, opens the chat with that user and finishes mAct. Each item is changed in
     * place: a blank msgId is filled, toUserId becomes userId and groupId is cleared. A single
     * failed item skips the chat and shows share_failed, even though earlier items were already
     * sent. Null or empty input does nothing.
     */
    public static void shareMsgToPerson(final Activity mAct, final ArrayList<SendMessageItem> msgItems, final String userId) {
        if (null == msgItems || null == userId || msgItems.size() == 0) return;

        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            // After run(), resp holds the last item's response, and success() takes the chat's
            // groupId from it.
            SendResponse resp = new SendResponse();
            // Holds one response per item in list order, so success() can pair msgItems.get(i)
            // with resps.get(i).
            List<SendResponse> resps = new ArrayList<SendResponse>();
            boolean failed = false;

            @Override
            public void run(Object data) throws AbsException {
                for (SendMessageItem msgItem : msgItems) {
                    resp = new SendResponse();
                    if (com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(msgItem.msgId))
                        msgItem.msgId = "" + System.nanoTime();
                    msgItem.toUserId = userId;
                    // With groupId cleared, the blank check below and the request both rely on
                    // toUserId.
                    msgItem.groupId = "";

                    // 只有语音和图片需要先上传
                    if (msgItem.msgType == 7 || msgItem.msgType == 2 || msgItem.msgType == 8 || msgItem.msgType == 10
                            || msgItem.msgType == 9 || msgItem.msgType == 5 || msgItem.msgType == 20
                            || msgItem.msgType == 11 || msgItem.msgType == 16) {
                        // toUserId was just set from the non-null userId, so this toast appears
                        // only when userId itself is blank. Types outside the lists keep the fresh
                        // SendResponse from the top of the loop, and its isOk result decides
                        // whether they count as failed.
                        if (com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(msgItem.groupId)
                                && com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(msgItem.toUserId)
                                && com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(msgItem.publicId)) {
                            com.dornemex.eas.eclite.ui.utils.T.showShort(EContactApplication.getInstance().getApplicationContext(), R.string.send_body_empty);
                        } else {
                            SendRequest req = new SendRequest();
                            req.setMessage(msgItem);
                            HttpRemoter.doRemote(req, resp);
                        }
                    } else if (msgItem.msgType == 3) {
                        String path = msgItem.getBundle().getString("Voice");
                        if (TextUtils.isEmpty(path))
                            path = msgItem.oriPath;
                        resp = MessageUtils.sendFileToServer(msgItem, new File(path));
                    } else if (msgItem.msgType == 4) {
                        resp = MessageUtils.sendUndownloadImageToServer(msgItem);
                    }
                    resp.setSourceMsg(msgItem);
                    resps.add(resp);
                    if (!resp.isOk()) failed = true;
                }
            }

            @Override
            public void success(Object data) {
                // If the screen is finishing when the work completes, nothing is shown or started.
                if (ActivityUtils.isActivityFinishing(mAct)) {
                    return;
                }
                if (!failed) {
                    // Walks items and responses by index. Each type-8 item gets a forward-document
                    // request built from the item and its own response, sent to the group id that
                    // response returned.
                    for (int i = 0; i < msgItems.size(); i++) {
                        SendMessageItem msgItem = msgItems.get(i);
                        if (msgItem.msgType == 8) {
                            KdDocInfos kdDocInfos = SendMessageItem.fromShareForFile(msgItem, resps.get(i));
                            ForwardDocRequestUtil.get().sendForwardDocRequest(mAct, kdDocInfos, resps.get(i).getGroupId());
                        }
                    }

                    Intent intent = new Intent();
                    // The cached person supplies the name, opened state and phone for the chat
                    // header. Without a cached person, the title is the unknown label and those
                    // extras are left out.
                    PersonDetail person = Cache.getPersonDetail(userId);
                    intent.putExtra("userId", userId);
                    intent.putExtra("groupId", resp.getGroupId());

                    if (null != person) {
                        intent.putExtra("personDetail", person);
                        intent.putExtra("title", com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(person.name) ? mAct.getText(
                                R.string.unknown).toString() : person.name);
                        intent.putExtra("hasOpened", person.hasOpened());
                        intent.putExtra("defaultPhone", person.defaultPhone);
                    } else {
                        intent.putExtra("title", mAct.getText(R.string.unknown).toString());
                    }

                    intent.setClass(mAct, ChatActivity.class);
                    mAct.startActivity(intent);

                    mAct.finish();
                } else {
                    ToastUtils.showMessage(mAct, mAct.getText(R.string.share_failed).toString());
                }
            }

            @Override
            public void fail(Object data, AbsException e) {
                ToastUtils.showMessage(mAct, R.string.share_failed);
            }
        });
    }

    /**
     * Single-message form of the send-to-user flow. msgId is always replaced with a new nanoTime
     * value, even when one exists, unlike in the list form. On success it broadcasts
     * close_activity, sends a forward-document request for type 8, resets and finishes any held
     * ChatActivity, then opens a fresh chat with userId and finishes mAct.
     */
    public static void shareMsgToPerson(final Activity mAct, final SendMessageItem msgItem, final String userId) {
        if (null == msgItem || null == userId)
            return;
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            SendResponse resp = new SendResponse();

            @Override
            public void run(Object data) throws AbsException {
                // 时间戳为消息id
                msgItem.msgId = "" + System.nanoTime();
                msgItem.toUserId = userId;

                // 只有语音和图片需要先上传
                if (msgItem.msgType == 7 || msgItem.msgType == 2 || msgItem.msgType == 8 || msgItem.msgType == 10
                        || msgItem.msgType == 9 || msgItem.msgType == 5 || msgItem.msgType == 16) {
                    if (com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(msgItem.groupId)
                            && com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(msgItem.toUserId)
                            && com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(msgItem.publicId)) {
                        com.dornemex.eas.eclite.ui.utils.T.showShort(EContactApplication.getInstance().getApplicationContext(), R.string.send_body_empty);
                    } else {
                        SendRequest req = new SendRequest();
                        req.setMessage(msgItem);
                        HttpRemoter.doRemote(req, resp);
                    }
                } else if (msgItem.msgType == 3) {
                    String path = msgItem.getBundle().getString("Voice");
                    if (TextUtils.isEmpty(path))
                        path = msgItem.oriPath;
                    resp = MessageUtils.sendFileToServer(msgItem, new File(path));
                } else if (msgItem.msgType == 4) {
                    // Type 4 uploads the local file named by the bundle's "BigImg" entry, or
                    // oriPath when that entry is empty, through sendFileToServer.
                    String path = msgItem.getBundle().getString("BigImg");
                    if (TextUtils.isEmpty(path))
                        path = msgItem.oriPath;
                    resp = MessageUtils.sendFileToServer(msgItem, new File(path));
                }
                resp.setSourceMsg(msgItem);
            }

            @Override
            public void success(Object data) {
                if (ActivityUtils.isActivityFinishing(mAct)) {
                    return;
                }
                if (resp.isOk()) {
                    Intent closePersonContactActivity = new Intent();
                    // Any receiver registered for close_activity gets this broadcast before the
                    // new chat is started.
                    closePersonContactActivity.setAction("close_activity");
                    mAct.sendBroadcast(closePersonContactActivity);
                    if (msgItem.msgType == 8) {
                        KdDocInfos kdDocInfos = SendMessageItem.fromShareForFile(msgItem, resp);
                        ForwardDocRequestUtil.get().sendForwardDocRequest(mAct, kdDocInfos, resp.getGroupId());
                    }
                    // getChatActivity returns a held ChatActivity instance. Its selection is reset
                    // and it is finished before the new chat starts, so the old instance does not
                    // stay under the new one.
                    if (ChatActivity.getChatActivity() != null) {
                        ChatActivity.getChatActivity().resetSelectView();
                        ChatActivity.getChatActivity().finish();
                    }

                    Intent intent = new Intent();
                    PersonDetail person = Cache.getPersonDetail(userId);
                    intent.putExtra("userId", userId);
                    intent.putExtra("groupId", resp.getGroupId());
                    if (null != person) {
                        intent.putExtra("personDetail", person);
                        intent.putExtra("title",
                                com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(person.name) ? mAct.getText(R.string.unknown).toString()
                                        : person.name);
                        intent.putExtra("hasOpened", person.hasOpened());
                        intent.putExtra("defaultPhone", person.defaultPhone);
                    } else {
                        intent.putExtra("title", mAct.getText(R.string.unknown).toString());
                    }
                    intent.setClass(mAct, ChatActivity.class);
                    mAct.startActivity(intent);

                    mAct.finish();

                } else {
                    ToastUtils.showMessage(mAct, R.string.share_failed);
                }

            }

            @Override
            public void fail(Object data, AbsException e) {
                ToastUtils.showMessage(mAct, R.string.share_failed);
            }
        });
    }

    /**
     * Starts StartActivity with uri as its data, then finishes context when it is an Activity. No
     * new-task flag is added, so context should be an Activity.
     */
    public static void gotoStartActivity(Context context, Uri uri) {
        Intent intent = new Intent(context, StartActivity.class);
        intent.setData(uri);
        context.startActivity(intent);
        finishActivity(context);
    }

    /**
     * A null context or a non-activity context, such as the application context, is left alone.
     */
    public static void finishActivity(Context context) {
        if (context != null && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * 从图库选择照片分享给特定人
     *
     * @param mAct
     * @param arr
     * @param userId
     */
    public static void shareGelleryPicToPerson(final Activity mAct, final ArrayList<String> arr, String userId) {

        // Only opens ChatActivity with isCreate, the user and the picture paths under
        // selectFromGalleryPicDirArr. Nothing is sent from here.
        Intent intent = new Intent();
        intent.setClass(mAct, ChatActivity.class);
        intent.putExtra("isCreate", true);
        intent.putExtra("userId", userId);
        intent.putStringArrayListExtra("selectFromGalleryPicDirArr", arr);
        mAct.startActivity(intent);
    }

    /**
     * 将文字内容分享给特定人
     *
     * @param mAct
     * @param sharText
     * @param userId
     */
    public static void shareGelleryPicToPerson(final Activity mAct, String sharText, String userId) {
        // Text form: passes sharText as an extra to a chat that is being created with userId.
        // Nothing is sent from here.
        Intent intent = new Intent();
        intent.setClass(mAct, ChatActivity.class);
        intent.putExtra("isCreate", true);
        intent.putExtra("userId", userId);
        intent.putExtra("sharText", sharText);
        mAct.startActivity(intent);
    }

    /**
     * 从图库选择照片分享给特定群
     *
     * @param mAct
     * @param msgItems
     * @param group
     */
    public static void shareGelleryPicToGroup(final Activity mAct, final ArrayList<String> msgItems, Group group) {
        // Opens the group chat with the group as header and its name as title. A group with
        // exactly one participant also passes that participant's id as userId. group and its
        // paticipant list must not be null.
        Intent intent = new Intent();
        intent.setClass(mAct, ChatActivity.class);
        intent.putExtra("isCreate", true);
        intent.putExtra("groupId", group.groupId);
        intent.putExtra("header", group);
        intent.putExtra("title", group.groupName);
        intent.putStringArrayListExtra("selectFromGalleryPicDirArr", msgItems);

        if (group.paticipant.size() == 1) {
            intent.putExtra("userId", group.paticipant.get(0).id);
        }

        mAct.startActivity(intent);
    }

    /**
     * 将文字内容分享给特定群
     *
     * @param mAct
     * @param sharText
     * @param group
     */
    public static void shareGelleryPicToGroup(final Activity mAct, String sharText, Group group) {
        // Text form of the group hand-off, with the same one-participant rule for userId.
        Intent intent = new Intent();
        intent.setClass(mAct, ChatActivity.class);
        intent.putExtra("isCreate", true);
        intent.putExtra("groupId", group.groupId);
        intent.putExtra("header", group);
        intent.putExtra("title", group.groupName);
        intent.putExtra("sharText", sharText);

        if (group.paticipant.size() == 1) {
            intent.putExtra("userId", group.paticipant.get(0).id);
        }
        mAct.startActivity(intent);
    }

    /**
     * Forwards every message to each selected person and reports one toast for the whole batch. A
     * person whose id equals a selected group's groupId gets the messages in that group; anyone
     * else gets them directly, with groupId cleared. People with hasOpened below 1 are skipped in
     * both cases. success turns true if any single send returns ok, so the success toast can
     * appear while other sends failed. A msgId filled for the first recipient is reused for every
     * later one.
     */
    public static void shareMsgToGroups(final Activity mAct, final ArrayList<SendMessageItem> msgItems,
                                        final List<PersonDetail> selectedPersonDetails, final List<Group> selectGroups) {

        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            boolean success = false;

            @Override
            public void run(Object data) throws AbsException {
                for (PersonDetail personDetail : selectedPersonDetails) {
                    boolean contain = false;
                    // Scans selectGroups for the person's id, and the break below stops at the
                    // first match.
                    for (Group group : selectGroups) {

                        if (personDetail.id.equals(group.groupId)) {
                            contain = true;
                            // This continue moves to the next group, not the next person. contain
                            // is already true, so the person is not sent to directly either.
                            if (personDetail.hasOpened < 1)
                                continue;

                            SendResponse resp = new SendResponse();
                            for (SendMessageItem msgItem : msgItems) {
                                if (com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(msgItem.msgId))
                                    msgItem.msgId = "" + System.nanoTime();
                                // The group target is written onto the shared item and stays there
                                // until a later recipient overwrites it.
                                msgItem.groupId = group.groupId;

                                if (group.paticipant.size() == 1) {
                                    msgItem.toUserId = group.paticipant.get(0).id;
                                }

                                // 只有语音和图片需要先上传
                                if (msgItem.msgType == 7 || msgItem.msgType == 2 || msgItem.msgType == 8
                                        || msgItem.msgType == 10 || msgItem.msgType == 9 || msgItem.msgType == 20
                                        || msgItem.msgType == 11) {
                                    // Reached for the types listed in the condition above. This
                                    // group branch leaves out types 5 and 16, which the direct
                                    // branch below includes, so those two types send nothing to a
                                    // matched group.
                                    if (com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(msgItem.groupId)
                                            && com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(msgItem.toUserId)
                                            && com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(msgItem.publicId)) {
                                        com.dornemex.eas.eclite.ui.utils.T.showShort(EContactApplication.getInstance().getApplicationContext(), R.string.send_body_empty);
                                    } else {
                                        SendRequest req = new SendRequest();
                                        req.setMessage(msgItem);
                                        HttpRemoter.doRemote(req, resp);
                                    }
                                } else if (msgItem.msgType == 3) {
                                    String path = msgItem.getBundle().getString("Voice");
                                    if (TextUtils.isEmpty(path))
                                        path = msgItem.oriPath;
                                    resp = MessageUtils.sendFileToServer(msgItem, new File(path));
                                } else if (msgItem.msgType == 4) {
                                    // Type 4 uploads a local file from "BigImg" or oriPath when
                                    // one exists. Otherwise it falls back to
                                    // sendUndownloadImageToServer.
                                    String path = msgItem.getBundle().getString("BigImg");
                                    if (TextUtils.isEmpty(path))
                                        path = msgItem.oriPath;
                                    File file = null;
                                    if (!TextUtils.isEmpty(path))
                                        file = new File(path);
                                    if (null != file && file.exists()) {
                                        resp = MessageUtils.sendFileToServer(msgItem, file);
                                    } else {
                                        resp = MessageUtils.sendUndownloadImageToServer(msgItem);
                                    }
                                }
                                resp.setSourceMsg(msgItem);

                                if (resp.isOk()) {
                                    success = true;
                                }
                            }
                            // Only the first matching group is handled for each person.
                            break;
                        }

                    }

                    if (!contain) {
                        if (personDetail.hasOpened < 1)
                            continue;

                        SendResponse resp = new SendResponse();
                        for (SendMessageItem msgItem : msgItems) {
                            // 时间戳为消息id
                            if (com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(msgItem.msgId))
                                msgItem.msgId = "" + System.nanoTime();
                            // The direct branch targets the person's id and clears groupId, so a
                            // group id left from an earlier recipient is not reused.
                            msgItem.toUserId = personDetail.id;
                            msgItem.groupId = "";
                            // 只有语音和图片需要先上传
                            if (msgItem.msgType == 7 || msgItem.msgType == 2 || msgItem.msgType == 8
                                    || msgItem.msgType == 10 || msgItem.msgType == 9 || msgItem.msgType == 5
                                    || msgItem.msgType == 20 || msgItem.msgType == 11 || msgItem.msgType == 16) {
                                if (com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(msgItem.groupId)
                                        && com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(msgItem.toUserId)
                                        && com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(msgItem.publicId)) {
                                    com.dornemex.eas.eclite.ui.utils.T.showShort(EContactApplication.getInstance().getApplicationContext(), R.string.send_body_empty);
                                } else {
                                    SendRequest req = new SendRequest();
                                    req.setMessage(msgItem);
                                    HttpRemoter.doRemote(req, resp);
                                }
                            } else if (msgItem.msgType == 3) {
                                String path = msgItem.getBundle().getString("Voice");
                                if (TextUtils.isEmpty(path))
                                    path = msgItem.oriPath;
                                resp = MessageUtils.sendFileToServer(msgItem, new File(path));
                            } else if (msgItem.msgType == 4) {
                                resp = MessageUtils.sendUndownloadImageToServer(msgItem);
                            }
                            resp.setSourceMsg(msgItem);
                            if (resp.isOk()) {
                                success = true;
                            }

                        }
                    }
                }
            }

            @Override
            public void success(Object data) {
                if (success) {
                    ToastUtils.showMessage(mAct, "转发成功");
                } else {
                    ToastUtils.showMessage(mAct, "转发失败");
                }
            }

            // An exception escaping run() gives the user no feedback.
            @Override
            public void fail(Object data, AbsException e) {

            }
        });

    }

    /**
     * Sends each item into one group in order. If none failed, it sends forward-document requests
     * for type-8 items using the group's own id, reopens that group's chat with isCreate and
     * finishes mAct. Items get a nanoTime msgId only when blank, plus the group id, plus a
     * toUserId when the group has exactly one participant. Any failure shows share_failed and
     * leaves mAct open.
     */
    public static void shareMsgToGroup(final Activity mAct, final ArrayList<SendMessageItem> msgItems, final Group group) {
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            SendResponse resp = new SendResponse();
            List<SendResponse> resps = new ArrayList<SendResponse>();
            boolean failed = false;

            @Override
            public void run(Object data) throws AbsException {
                for (SendMessageItem msgItem : msgItems) {
                    // A fresh response for each item keeps the entries in resps separate.
                    resp = new SendResponse();
                    if (com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(msgItem.msgId))
                        msgItem.msgId = "" + System.nanoTime();
                    msgItem.groupId = group.groupId;
                    if (group.paticipant.size() == 1) {
                        msgItem.toUserId = group.paticipant.get(0).id;
                    }

                    // 只有语音和图片需要先上传
                    if (msgItem.msgType == 7 || msgItem.msgType == 2 || msgItem.msgType == 8 || msgItem.msgType == 10
                            || msgItem.msgType == 9 || msgItem.msgType == 20 || msgItem.msgType == 11
                            || msgItem.msgType == 16) {
                        if (com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(msgItem.groupId)
                                && com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(msgItem.toUserId)
                                && com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(msgItem.publicId)) {
                            com.dornemex.eas.eclite.ui.utils.T.showShort(EContactApplication.getInstance().getApplicationContext(), R.string.send_body_empty);
                        } else {
                            SendRequest req = new SendRequest();
                            req.setMessage(msgItem);
                            HttpRemoter.doRemote(req, resp);
                        }
                    } else if (msgItem.msgType == 3) {
                        String path = msgItem.getBundle().getString("Voice");
                        if (TextUtils.isEmpty(path))
                            path = msgItem.oriPath;
                        resp = MessageUtils.sendFileToServer(msgItem, new File(path));
                    } else if (msgItem.msgType == 4) {
                        // Type 4 prefers a local file from "BigImg" or oriPath and falls back to
                        // sendUndownloadImageToServer when no such file exists.
                        String path = msgItem.getBundle().getString("BigImg");
                        if (TextUtils.isEmpty(path))
                            path = msgItem.oriPath;
                        File file = null;
                        if (!TextUtils.isEmpty(path))
                            file = new File(path);
                        if (null != file && file.exists()) {
                            resp = MessageUtils.sendFileToServer(msgItem, file);
                        } else {
                            resp = MessageUtils.sendUndownloadImageToServer(msgItem);
                        }
                    }
                    resp.setSourceMsg(msgItem);
                    resps.add(resp);
                    if (!resp.isOk()) failed = true;
                }
            }

            @Override
            public void success(Object data) {
                if (ActivityUtils.isActivityFinishing(mAct)) {
                    return;
                }
                if (!failed) {
                    for (int i = 0; i < msgItems.size(); i++) {
                        SendMessageItem msgItem = msgItems.get(i);
                        if (msgItem.msgType == 8) {
                            KdDocInfos kdDocInfos = SendMessageItem.fromShareForFile(msgItem, resps.get(i));
                            ForwardDocRequestUtil.get().sendForwardDocRequest(mAct, kdDocInfos, group.groupId);
                        }
                    }

                    Intent intent = new Intent();

                    intent.setClass(mAct, ChatActivity.class);
                    intent.putExtra("isCreate", true);
                    intent.putExtra("groupId", group.groupId);
                    intent.putExtra("header", group);
                    intent.putExtra("title", group.groupName);
                    if (group.paticipant.size() == 1) {
                        intent.putExtra("userId", group.paticipant.get(0).id);
                    }
                    mAct.startActivity(intent);

                    mAct.finish();
                } else {
                    ToastUtils.showMessage(mAct, R.string.share_failed);
                }
            }

            @Override
            public void fail(Object data, AbsException e) {
                ToastUtils.showMessage(mAct, R.string.share_failed);
            }
        });
    }

    /**
     * Single-item group send. msgId is always replaced with a new nanoTime value, the group is
     * set, and a one-participant group also sets toUserId. The blank-target toast here uses
     * sedding_task_wating instead of send_body_empty. Because groupId was just set, that toast
     * appears only for a blank group id. On success it follows the same close, forward, reset and
     * reopen steps as the single-user form.
     */
    public static void shareMsgToGroup(final Activity mAct, final SendMessageItem msgItem, final Group group) {
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            SendResponse resp = new SendResponse();

            @Override
            public void run(Object data) throws AbsException {
                // 时间戳为消息id
                msgItem.msgId = "" + System.nanoTime();
                msgItem.groupId = group.groupId;
                if (group.paticipant.size() == 1) {
                    msgItem.toUserId = group.paticipant.get(0).id;
                }

                // 只有语音和图片需要先上传
                if (msgItem.msgType == 7 || msgItem.msgType == 2 || msgItem.msgType == 8 || msgItem.msgType == 10
                        || msgItem.msgType == 9 || msgItem.msgType == 16) {
                    if (com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(msgItem.groupId)
                            && com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(msgItem.toUserId)
                            && com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(msgItem.publicId)) {
                        com.dornemex.eas.eclite.ui.utils.T.showShort(EContactApplication.getInstance().getApplicationContext(), R.string.sedding_task_wating);
                    } else {
                        SendRequest req = new SendRequest();
                        req.setMessage(msgItem);
                        HttpRemoter.doRemote(req, resp);
                    }
                } else if (msgItem.msgType == 3) {
                    String path = msgItem.getBundle().getString("Voice");
                    if (TextUtils.isEmpty(path))
                        path = msgItem.oriPath;
                    resp = MessageUtils.sendFileToServer(msgItem, new File(path));
                } else if (msgItem.msgType == 4) {
                    String path = msgItem.getBundle().getString("BigImg");
                    if (TextUtils.isEmpty(path))
                        path = msgItem.oriPath;
                    // Unlike in the list form, type 4 here always uploads a file from "BigImg" or
                    // oriPath, with no fallback.
                    resp = MessageUtils.sendFileToServer(msgItem, new File(path));
                }
                resp.setSourceMsg(msgItem);
            }

            @Override
            public void success(Object data) {
                if (ActivityUtils.isActivityFinishing(mAct)) {
                    return;
                }
                if (resp.isOk()) {
                    Intent closePersonContactActivity = new Intent();
                    closePersonContactActivity.setAction("close_activity");
                    mAct.sendBroadcast(closePersonContactActivity);

                    if (msgItem.msgType == 8) {
                        KdDocInfos kdDocInfos = SendMessageItem.fromShareForFile(msgItem, resp);
                        // The forward-document request goes to the target group's id, not to an id
                        // taken from the response.
                        ForwardDocRequestUtil.get().sendForwardDocRequest(mAct, kdDocInfos, group.groupId);
                    }

                    if (ChatActivity.getChatActivity() != null) {
                        ChatActivity.getChatActivity().resetSelectView();
                        ChatActivity.getChatActivity().finish();
                    }

                    Intent intent = new Intent();
                    intent.setClass(mAct, ChatActivity.class);
                    intent.putExtra("isCreate", true);
                    intent.putExtra("groupId", group.groupId);
                    intent.putExtra("header", group);
                    intent.putExtra("title", group.groupName);
                    if (group.paticipant.size() == 1) {
                        intent.putExtra("userId", group.paticipant.get(0).id);
                    }
                    mAct.startActivity(intent);

                    mAct.finish();

                } else {
                    ToastUtils.showMessage(mAct, R.string.share_failed);
                }

            }

            @Override
            public void fail(Object data, AbsException e) {
                ToastUtils.showMessage(mAct, R.string.share_failed);
            }
        });
    }

    /**
     * Converts a status into a share item and opens ForwardingSelectActivity with it under
     * ShareMsg. It sets the same grouplist "create" and ActionType 1 pair as the other share
     * launchers. A null status does nothing.
     */
    public static void gotoPersonContactsSelectAndShare(final Context context, final Status status) {
        if (null == status) {
            return;
        }

        Intent selectPerson = new Intent(context, ForwardingSelectActivity.class);
        selectPerson.putExtra("grouplist", "create");
        SendMessageItem shareSendMsg = SendMessageItem.fromStatusForShare(status);
        selectPerson.putExtra("ShareMsg", shareSendMsg);
        selectPerson.putExtra("ActionType", 1);
        context.startActivity(selectPerson);

    }

    /**
     * Same as the status form, but for a document, and it opens PersonContactsSelectActivity
     * instead of ForwardingSelectActivity.
     */
    public static void gotoPersonContactsSelectAndShare(final Context context, final KdDocInfos fileInfos) {
        if (null == fileInfos) {
            return;
        }

        Intent selectPerson = new Intent(context, PersonContactsSelectActivity.class);
        selectPerson.putExtra("grouplist", "create");

        SendMessageItem shareSendMsg = SendMessageItem.fromFileForShare(fileInfos);
        selectPerson.putExtra("ShareMsg", shareSendMsg);
        selectPerson.putExtra("ActionType", 1);
        context.startActivity(selectPerson);
    }

    /**
     * 公共文件分享到状态
     */
    public static void gotoShareStatus(final Context context, KdDocInfos fileInfos, String content) {
        // Posts a new status straight away, with no editor. A Draft with id -1 and mode 0 rides
        // along as the packet tag, the file id is the only upload, and the packet is queued on the
        // concurrent HTTP engine. On success a toast is shown, StatusNewActivity.doWithsendSuccess
        // gets the draft and the returned status when one came back, and an event is tracked. A
        // failure shows send_faild.
        if (null == fileInfos) {
            return;
        }

        HttpClientStatusesUpdatePacket updatePacket = new HttpClientStatusesUpdatePacket();
        Draft mDraft = new Draft();
        mDraft.setId(-1L);

        mDraft.setShareTarget(context.getText(R.string.dating).toString());
        mDraft.setCreateAt(System.currentTimeMillis());
        mDraft.setMode(0);

        updatePacket.mText = content;
        updatePacket.mTag = mDraft;
        updatePacket.mUploadIDs.add(fileInfos.fileID);
        updatePacket.createFileIds();
        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(updatePacket, context, new GJHttpCallBack<HttpClientStatusesUpdatePacket>() {
                    @Override
                    public void onSuccess(int Id, HttpClientStatusesUpdatePacket packet) {
                        ToastUtils.showMessage(context, R.string.errcode_success);
                        if (packet.mStatus != null) {
                            StatusNewActivity.doWithsendSuccess((Draft) packet.mTag, packet.mStatus);
                        }
                        // 统计分享到微博
                        TrackUtil.traceEvent(context, "msg_sharetoweibo");
                    }

                    @Override
                    public void onFail(int Id, HttpClientStatusesUpdatePacket packet, AbsException e) {
                        ToastUtils.showMessage(context, R.string.send_faild);
                    }
                });
    }

    /**
     * Converts each received message into a share item and opens ForwardingSelectActivity with the
     * list under ShareMsgS. For a type-4 item whose image is in the disk cache, the gif flag is
     * set and oriPath becomes an encrypted copy of the cached file. Image items not in the cache
     * are passed on unchanged. The encryption runs on the calling thread, one file per cached
     * image.
     */
    public static void gotoPersonContactsSelectAndShare(final Context context, final List<RecMessageItem> recMsgs, final Group group) {

        if (null == recMsgs || recMsgs.size() == 0) {
            return;
        }

        Intent selectPerson = new Intent(context, ForwardingSelectActivity.class);
        selectPerson.putExtra("grouplist", "create");

        ArrayList<SendMessageItem> shareSendMsgs = new ArrayList<SendMessageItem>();
        for (int i = 0; i < recMsgs.size(); i++) {
            SendMessageItem shareSendMsg = SendMessageItem.fromRecMsgForShare(recMsgs.get(i));
            if (shareSendMsg.msgType == 4) {
                final String imgUrl = SendMessageItem.getMsgImageUrl(recMsgs.get(i));
                if (ImageLoaderUtils.isExistedInDiskCache(imgUrl)) {
                    shareSendMsg.oriPath = imgUrl;
                    shareSendMsg.isGif = judgeIsGif(context, shareSendMsg.oriPath) ? 1 : 0;
                    // oriPath ends up as the encrypted file path, or as null when encryption
                    // failed.
                    shareSendMsg.oriPath = getEncryptImgPath(context, recMsgs.get(i), ImageLoaderUtils.getFileInDiskCache(shareSendMsg.oriPath));
                }
            }
            shareSendMsgs.add(shareSendMsg);
        }
        selectPerson.putExtra("ShareMsgS", shareSendMsgs);
        selectPerson.putExtra("ActionType", 1);
        context.startActivity(selectPerson);
    }

    /**
     * Single-message variant. Types 5 and 6 become a news share carrying the group name, which is
     * empty when there is no group. Type 4 must be in the disk cache, otherwise cannot_resend is
     * shown and nothing opens. A cached image is encrypted in a background task behind a loading
     * dialog, and success() then opens PersonContactsSelectActivity. Every other type opens
     * ForwardingSelectActivity at once.
     */
    public static void gotoPersonContactsSelectAndShare(final Context context, final RecMessageItem recMsg, final Group group) {

        if (null == recMsg) {
            return;
        }

        Intent selectPerson = new Intent(context, ForwardingSelectActivity.class);
        selectPerson.putExtra("grouplist", "create");

        SendMessageItem shareSendMsg;
        if (recMsg.msgType == 6 || recMsg.msgType == 5) {
            String groupName = "";
            if (null != group)
                groupName = group.groupName;
            shareSendMsg = SendMessageItem.fromNewsForShare(groupName, recMsg, group);
        } else {
            shareSendMsg = SendMessageItem.fromRecMsgForShare(recMsg);
            if (shareSendMsg.msgType == 4) {
                final String imgUrl = SendMessageItem.getMsgImageUrl(recMsg);
                if (!ImageLoaderUtils.isExistedInDiskCache(imgUrl)) {
                    ToastUtils.showMessage(context, R.string.cannot_resend);
                    return;
                }
                shareSendMsg.oriPath = imgUrl;
                LoadingDialog.getInstance().showLoading(context, R.string.please_wait);
                TaskManager.runInConcurrentTaskManager(shareSendMsg, new TaskManager.TaskRunnable<SendMessageItem>() {
                    // Carries the updated item from run() to success(). The same object is also
                    // passed as the task data.
                    SendMessageItem resultItem = null;

                    @Override
                    public void run(SendMessageItem shareSendMsg) throws AbsException {
                        shareSendMsg.isGif = judgeIsGif(context, shareSendMsg.oriPath) ? 1 : 0;
                        shareSendMsg.oriPath = getEncryptImgPath(context, recMsg, ImageLoaderUtils.getFileInDiskCache(shareSendMsg.oriPath));
                        resultItem = shareSendMsg;
                    }

                    @Override
                    public void success(SendMessageItem data) {
                        LoadingDialog.getInstance().dismissLoading();
                        Intent selectPerson = new Intent(context, PersonContactsSelectActivity.class);
                        selectPerson.putExtra("grouplist", "create");
                        selectPerson.putExtra("ShareMsg", resultItem);
                        selectPerson.putExtra("ActionType", 1);
                        context.startActivity(selectPerson);
                    }

                    @Override
                    public void fail(SendMessageItem data, AbsException exception) {
                        ToastUtils.showMessage(context, R.string.share_failed);
                        LoadingDialog.getInstance().dismissLoading();
                    }
                });
                // The early return keeps the ForwardingSelectActivity launch below from also
                // firing for an image.
                return;
            }
        }

        selectPerson.putExtra("ShareMsg", shareSendMsg);
        selectPerson.putExtra("ActionType", 1);
        context.startActivity(selectPerson);
    }

    /**
     * Same flow as the three-argument version. position is used only for types 5 and 6, where it
     * is passed to fromNewsForShare.
     */
    public static void gotoPersonContactsSelectAndShare(final Context context, final RecMessageItem recMsg, final Group group, final int position) {

        if (null == recMsg) {
            return;
        }

        Intent selectPerson = new Intent(context, ForwardingSelectActivity.class);
        selectPerson.putExtra("grouplist", "create");

        SendMessageItem shareSendMsg;
        if (recMsg.msgType == 6 || recMsg.msgType == 5) {
            String groupName = "";
            if (null != group)
                groupName = group.groupName;
            shareSendMsg = SendMessageItem.fromNewsForShare(groupName, recMsg, group, position);
        } else {
            shareSendMsg = SendMessageItem.fromRecMsgForShare(recMsg);
            if (shareSendMsg.msgType == 4) {
                final String imgUrl = SendMessageItem.getMsgImageUrl(recMsg);
                if (!ImageLoaderUtils.isExistedInDiskCache(imgUrl)) {
                    ToastUtils.showMessage(context, R.string.cannot_resend);
                    return;
                }
                shareSendMsg.oriPath = imgUrl;
                LoadingDialog.getInstance().showLoading(context, R.string.please_wait);
                TaskManager.runInConcurrentTaskManager(shareSendMsg, new TaskManager.TaskRunnable<SendMessageItem>() {
                    SendMessageItem resultItem = null;

                    @Override
                    public void run(SendMessageItem shareSendMsg) throws AbsException {
                        shareSendMsg.isGif = judgeIsGif(context, shareSendMsg.oriPath) ? 1 : 0;
                        shareSendMsg.oriPath = getEncryptImgPath(context, recMsg, ImageLoaderUtils.getFileInDiskCache(shareSendMsg.oriPath));
                        resultItem = shareSendMsg;
                    }

                    @Override
                    public void success(SendMessageItem data) {
                        LoadingDialog.getInstance().dismissLoading();
                        Intent selectPerson = new Intent(context, PersonContactsSelectActivity.class);
                        selectPerson.putExtra("grouplist", "create");
                        selectPerson.putExtra("ShareMsg", resultItem);
                        selectPerson.putExtra("ActionType", 1);
                        context.startActivity(selectPerson);
                    }

                    @Override
                    public void fail(SendMessageItem data, AbsException exception) {
                        ToastUtils.showMessage(context, R.string.share_failed);
                        LoadingDialog.getInstance().dismissLoading();
                    }
                });
                return;
            }
        }

        selectPerson.putExtra("ShareMsg", shareSendMsg);
        selectPerson.putExtra("ActionType", 1);
        context.startActivity(selectPerson);
    }

    /**
     * Opens the contact picker with grouplist "create" and no share payload.
     */
    public static void gotoPersonSearchActivity(Activity mActivity) {
        Intent intent = new Intent();
        intent.setClass(mActivity, PersonContactsSelectActivity.class);
        intent.putExtra("grouplist", "create");
        mActivity.startActivity(intent);
    }

    /**
     * 跳转到NewMsgActivity
     *
     * @param activity
     * @param showType
     */
    public static void gotoNewMsgFragmentAct(Activity activity, int showType) {
        final Bundle bundle = new Bundle();
        bundle.putInt("ShowType", showType);
        gotoActivityNotFinishWithBundle(activity, NewMsgActivity.class, bundle);
    }

    /**
     * Saves the input-box text as the draft for groupId in a background task. Whitespace-only text
     * becomes an empty string. Any other text goes through StringUtils.doCheckLast on the
     * untrimmed input. A non-empty publicId switches the helper to show type 3. A null input
     * returns without queuing anything.
     */
    public static void storeDraft(final Context context, final String groupId, final String publicId, final String editInputStr) {

        if (editInputStr == null)
            return;

        String temp = editInputStr.trim();
        if (!TextUtils.isEmpty(temp)) {
            temp = com.dornemex.eas.eclite.ui.utils.StringUtils.doCheckLast(editInputStr);
        }

        final String content = temp;

        TaskManager.runInConcurrentTaskManager(content, new TaskManager.TaskRunnable<String>() {
            @Override
            public void run(String data) throws AbsException {
                int showType = 0;
                if (!TextUtils.isEmpty(publicId)) {
                    showType = 3;
                }

                XTMessageDataHelper dataHelper = new XTMessageDataHelper(context, showType, publicId);
                dataHelper.setPublicId(publicId);

                String draftContent = dataHelper.queryDraftByGroupId(groupId);

                // The draft is written only when the new text differs from the stored one and at
                // least one of them is non-empty. For example, new "" over stored "hi" writes ""
                // and clears the draft; "hi" over "hi" writes nothing; two empty values write
                // nothing.
                if ((!TextUtils.isEmpty(data) || !TextUtils.isEmpty(draftContent)) && !data.equals(draftContent)) {
                    dataHelper.updateDraft(groupId, data);
                }
            }

            @Override
            public void success(String data) {

            }

            @Override
            public void fail(String data, AbsException exception) {

            }
        });
    }

    /**
     * Reads the stored draft on the caller's thread, using the same show-type rule as storeDraft.
     * An empty groupId gives null.
     */
    public static String getDraft(final Context context, String groupId, final String publicId) {
        if (!TextUtils.isEmpty(groupId)) {
            int showType = 0;

            if (!TextUtils.isEmpty(publicId)) {
                showType = 3;
            }

            XTMessageDataHelper dataHelper = new XTMessageDataHelper(context, showType, publicId);

            return dataHelper.queryDraftByGroupId(groupId);
        }
        return null;
    }

    /**
     * Builds a Group that holds only a display name, preferring the cached person's name for
     * publicId over titleName. It then opens the public-account chat through the four-argument
     * overload with no data helper, so no unread count is cleared.
     */
    public static void gotoPublicAccountChatActivity(final Activity mActivity, String titleName, final String publicId) {
        Group g = new Group();
        PersonDetail personDetail = PersonCacheItem.getPersonDetail(publicId);
        if (null != personDetail) {
            if (!com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(personDetail.name)) {
                g.groupName = personDetail.name;
            } else {
                g.groupName = titleName;
            }
        } else {
            g.groupName = titleName;
        }

        ActivityIntentTools.gotoPublicAccountChatActivity(mActivity, g, null, publicId);
    }

    /**
     * Loads the group's participants and last message in the background. It then opens the
     * public-account chat when group.manager is 1 and the regular chat otherwise. The Group is
     * changed in place, and the same instance reaches success(). A null group does nothing.
     */
    public static void checkForGotoPublicAccountChatAct(final Activity mActivity, final Group group, final XTMessageDataHelper dataHelper, final String publicId) {
        if (group == null)
            return;

        TaskManager.runInConcurrentTaskManager(group, new TaskManager.TaskRunnable<Group>() {
            private int manager = 0;

            @Override
            public void run(Group data) throws AbsException {
                // Participants come from the local database. When none are found, the group keeps
                // its existing participants and lastMsg.
                List<PersonDetail> paticipant = XTMessageDataHelper.loadPaticipant(data.groupId);
                if (paticipant != null && !paticipant.isEmpty()) {
                    data.paticipant = paticipant;
                    data.lastMsg = MsgCacheItem.loadMsg(data.lastMsgId);
                }
            }

            @Override
            public void success(Group data) {
                // The captured group and data are the same object, so the manager value tested
                // here is the caller's.
                if (group.manager == 1) {
                    ActivityIntentTools.gotoPublicAccountChatActivity(mActivity, data, dataHelper, publicId);
                } else {
                    ActivityIntentTools.gotoChatActivity(mActivity, data, dataHelper, publicId);
                }
            }

            @Override
            public void fail(Group data, AbsException exception) {

            }
        });

    }

    /**
     * 跳转至公共账号聊天界面
     *
     * @param mActivity
     * @param group
     * @param dataHelper
     * @param publicId
     */
    public static void gotoPublicAccountChatActivity(Activity mActivity, Group group, XTMessageDataHelper dataHelper, String publicId) {
        // 对于公共账号，默认取得第一个参与者的Id即公共账号的Id
        if (VerifyTools.isEmpty(publicId)) {
            if (null != group.paticipant && group.paticipant.size() != 0) {
                publicId = group.paticipant.get(0).id;
            } else {
                // Loaded participants are stored back on the group, so the CurrentGroup extra
                // below and later readers see them. publicId stays null when none are found.
                group.paticipant = XTMessageDataHelper.loadPaticipant(group.groupId);
                if (group.paticipant != null && group.paticipant.size() > 0) {
                    publicId = group.paticipant.get(0).id;
                }
            }
        }

        // NewMsgActivity receives show type 3, the resolved publicId, the group name, the whole
        // group and its manager value.
        Bundle bundle = new Bundle();

        bundle.putInt("ShowType", 3);
        bundle.putString("PublicId", publicId);
        bundle.putString("GroupName", group.groupName);
        bundle.putSerializable("CurrentGroup", group);
        bundle.putInt("manager", group.manager);

        ActivityIntentTools.gotoActivityNotFinishWithBundle(mActivity, NewMsgActivity.class, bundle);

        // Clearing is queued after the screen starts. It happens only when a helper was given and
        // the count is above zero. The in-memory unreadCount is not changed.
        if (dataHelper != null && group.unreadCount > 0) {
            // 清除消息的未读数
            TaskManager.runInConcurrentTaskManager(group.groupId, new TaskManager.TaskRunnable<String>() {

                @Override
                public void run(String groupId) throws AbsException {
                    dataHelper.clearUnreadCount(groupId);
                }

                @Override
                public void success(String groupId) {
                }

                @Override
                public void fail(String groupId, AbsException exception) {

                }
            });
        }
    }

    /**
     * Clears the unread count and calls updateMentionUnreadCount with 1 for groupId in a
     * background task. A null id or a null helper returns at once.
     */
    public static void clearUnreadCount(final Activity mActivity, final XTMessageDataHelper dataHelper, final String groupId) {
        if (groupId == null || dataHelper == null)
            return;

        TaskManager.runInConcurrentTaskManager(groupId, new TaskManager.TaskRunnable<String>() {
            @Override
            public void run(String groupId) throws AbsException {
                dataHelper.clearUnreadCount(groupId);
                dataHelper.updateMentionUnreadCount(groupId, 1);
            }

            @Override
            public void success(String groupId) {

            }

            @Override
            public void fail(String groupId, AbsException exception) {

            }
        });
    }

    /**
     * Opens the chat for groupId at once and, separately, clears its unread count with a fresh
     * helper. A null groupId does nothing.
     */
    public static void gotoChatActivityFromPush(final Activity mActivity, String groupId) {
        if (null != groupId) {
            TaskManager.runInConcurrentTaskManager(groupId, new TaskManager.TaskRunnable<String>() {

                @Override
                public void run(String groupId) throws AbsException {

                    // The clear waits 500 ms inside the task. The chat is started without waiting
                    // for it.
                    SystemClock.sleep(500);
                    XTMessageDataHelper dataHelper = new XTMessageDataHelper(mActivity, 0, null);
                    dataHelper.clearUnreadCount(groupId);
                }

                public void success(String groupId) {

                }

                @Override
                public void fail(String groupId, AbsException exception) {

                }

            });

            final Intent intent = new Intent();
            intent.setClass(mActivity, ChatActivity.class);
            intent.putExtra("groupId", groupId);

            mActivity.startActivity(intent);

        }
    }

    /**
     * Opens ChatActivity with only userId and groupId. No title or header is passed.
     */
    public static void gotoChatActivityByPublicManager(Activity mActivity, String currentGroup, String publicId) {
        final Intent intent = new Intent();
        intent.setClass(mActivity, ChatActivity.class);
        // 公共账号Manager发给userid的信息.
        intent.putExtra("userId", publicId);
        intent.putExtra("groupId", currentGroup);
        mActivity.startActivity(intent);
    }

    /**
     * 跳转到聊天界面
     *
     * @param context
     * @param groupId
     * @param msgId
     */
    public static void gotoChatActivity(Context context, String groupId, String msgId) {
        // Opens a chat by group id alone and passes msgId as an extra.
        final Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("msgId", msgId);
        context.startActivity(intent);
    }

    /**
     * Opens ChatMsgTodoActivity for a stick-first group and ChatActivity otherwise. Group id,
     * unread count and type are always passed; header and title are passed only with a non-null
     * groupId. With a publicId, the first participant avatar URL is added. Without one, a
     * public-account group with exactly one participant adds that participant as userId, loading
     * participants from the database when none are in memory. Unread clearing follows the same
     * rule as the public-account overload.
     */
    public static void gotoChatActivity(final Activity mActivity, final Group group, final XTMessageDataHelper dataHelper, final String publicId) {
        if (group == null)
            return;

        Intent intent = new Intent();
        if (group.isStickFirst()) {
            intent.setClass(mActivity, ChatMsgTodoActivity.class);

            if (null != group.lastMsg) {
                intent.putExtra("task_type", group.lastMsg.todoStatus);
            }
            TrackUtil.traceEvent(mActivity, "todo_open");
        } else
            intent.setClass(mActivity, ChatActivity.class);
        intent.putExtra("groupId", group.groupId);
        intent.putExtra("groupUnreadCount", group.unreadCount);
        intent.putExtra("extra_group_type", group.groupType);

        if (group.groupId != null) {
            intent.putExtra("publicId", publicId);
            // A group id containing this fixed marker adds document_helper true to the intent.
            if (group.groupId.contains("XT-0060b6fb-b5e9-4764-a36d-e3be66276586")) {
                intent.putExtra("document_helper", true);
            }
            intent.putExtra("header", group);
            intent.putExtra("title", group.groupName);
        }
        if (!VerifyTools.isEmpty(publicId)) {
            // Only the first avatar URL is passed, and only when the array is non-empty.
            if (group.paticipantUrls != null && group.paticipantUrls.length > 0) {
                intent.putExtra("publicUserAvatar", group.paticipantUrls[0]);
            }
        } else if (group.isPublicAccount()) {
            if (null != group.paticipant && group.paticipant.size() != 0) {
                if (group.paticipant.size() == 1) {
                    intent.putExtra("userId", group.paticipant.get(0).id);
                }
            } else {
                group.paticipant = XTMessageDataHelper.loadPaticipant(group.groupId);
                if (group.paticipant != null && group.paticipant.size() == 1) {
                    intent.putExtra("userId", group.paticipant.get(0).id);
                }
            }
        }
        mActivity.startActivity(intent);

        if (dataHelper != null && group.unreadCount > 0) {
            // 清除消息的未读数
            TaskManager.runInConcurrentTaskManager(group.groupId, new TaskManager.TaskRunnable<String>() {

                @Override
                public void run(String groupId) throws AbsException {
                    dataHelper.clearUnreadCount(groupId);
                }

                @Override
                public void success(String groupId) {
                }

                @Override
                public void fail(String groupId, AbsException exception) {

                }
            });
        }

    }

    public static void gotoChatActivity(final Activity mAct, final PersonDetail personDetail) {

        Intent chat_intent = new Intent();
        chat_intent.putExtra("userId", personDetail.id);
        // Looks up a stored group by the person's id. A null result leaves groupId out, so the
        // chat starts with userId alone.
        Group group = Cache.loadParticipantGroup(personDetail.id);
        if (null != group)
            chat_intent.putExtra("groupId", group.groupId);
        chat_intent.putExtra("personDetail", personDetail);
        chat_intent.putExtra("title", personDetail.name);
        chat_intent.putExtra("hasOpened", personDetail.hasOpened());
        chat_intent.putExtra("defaultPhone", personDetail.defaultPhone);
        // menu is cast to Serializable, so its runtime type must implement Serializable or the
        // cast throws ClassCastException.
        chat_intent.putExtra("menu", (Serializable) personDetail.menu);
        chat_intent.setClass(mAct, ChatActivity.class);
        mAct.startActivity(chat_intent);

    }

    /**
     * A blank publicId opens nothing. When given, person is passed as the header.
     */
    public static void gotoPublicInfoActivity(Activity mAct, String publicId, PersonDetail person) {
        if (!com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(publicId)) {
            Intent intent = new Intent();

            intent.setClass(mAct, PublicInfoActivity.class);
            intent.putExtra("userId", publicId);

            if (person != null) {
                intent.putExtra("header", person);
            }
            mAct.startActivity(intent);
        }
    }

    /**
     * Fires an ACTION_VIEW intent with the parsed URI and returns true once startActivity returns.
     * Any exception, such as ActivityNotFoundException when no app handles the URI, is swallowed
     * and gives false. A null uri also gives false.
     */
    public static boolean gotoTargetActivityByScheme(Context mAct, String uri) {
        try {
            if (uri != null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                Uri data = Uri.parse(uri);
                intent.setData(data);
                mAct.startActivity(intent);
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    public static void gotoStatusNewActThenToStatus(Context mActivity) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("msg_title", true);
        gotoActivityNotFinishWithBundle(mActivity, StatusNewActivity.class, bundle);
    }

    public static void gotoStatusNewActThenStatus(final Context context, final Bundle bundle) {
        gotoActivityNotFinishWithBundle(context, StatusNewActivity.class, bundle);
    }

    /**
     * DiscussTaskFragment is started as an activity class, so it must be declared as an activity
     * in the manifest.
     */
    public static void gotoDiscussTaskActivity(Activity act, String taskId) {
        Intent intent = new Intent(act, DiscussTaskFragment.class);
        intent.putExtra("task_id", taskId);
        act.startActivity(intent);
    }

    /**
     * Opens the direct-message session with user. A session already stored for that user opens at
     * once. Otherwise the two participants are sorted by id and joined with commas into a session
     * id, a default session is inserted when none exists for it, and the session screen opens from
     * success(). The dialog is dismissed on every path. FLAG_ACTIVITY_NEW_TASK lets context be a
     * non-activity.
     */
    public static void gotoMessageActivity(final ProgressDialog dialog, final Context context, final User user) {
        DirectMessageLionHelper messageHelper = new DirectMessageLionHelper(context);
        final String user_id = user.id;
        DirectMessageLion mDirectMessageLion = messageHelper.queryByUserId(user_id);
        if (null != mDirectMessageLion) {
            dialog.dismiss();
            final Intent intent = new Intent(context, SessionFragmentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("tid", mDirectMessageLion.id);
            bundle.putString("tne", mDirectMessageLion.getShowTitle());
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            ArrayList<User> users = new ArrayList<User>(2);
            users.add(user);
            users.add(RuntimeConfig.getUser());
            // Sorting makes the id independent of who starts the chat. For example, users "b7" and
            // "a3" give "a3,b7" either way.
            Collections.sort(users, new Comparator<User>() {

                @Override
                public int compare(User lhs, User rhs) {
                    return lhs.id.compareTo(rhs.id);
                }
            });
            MessageFragment.DirectMessageLionHolder holder = new MessageFragment.DirectMessageLionHolder();
            holder.users = users;
            TaskManager.runInConcurrentTaskManager(holder, new TaskManager.TaskRunnable<MessageFragment.DirectMessageLionHolder>() {
                @Override
                public void run(MessageFragment.DirectMessageLionHolder data) throws AbsException {

                    StringBuffer buffer = new StringBuffer();
                    for (User u : data.users) {
                        buffer.append(u.id).append(",");
                    }
                    // Removes the comma the loop leaves at the end. The list always holds two
                    // users here, so the buffer is never empty.
                    buffer.delete(buffer.length() - 1, buffer.length());
                    data.tempId = buffer.toString();
                    DirectMessageLionHelper messageHelper = new DirectMessageLionHelper(context);
                    DirectMessageLion directMessageLion = messageHelper.queryService(data.tempId);
                    // A session is inserted only when none exists for that id, so repeated calls
                    // reuse the stored session.
                    if (null == directMessageLion) {
                        directMessageLion = DirectMessageLion.createDefaultDirectMessageLion(data.users, data.tempId);
                        ArrayList<DirectMessageLion> list = new ArrayList<DirectMessageLion>(1);
                        list.add(directMessageLion);
                        messageHelper.bulkInsert(list);
                    }
                }

                @Override
                public void success(MessageFragment.DirectMessageLionHolder data) {
                    dialog.dismiss();
                    final Intent intent = new Intent(context, SessionFragmentActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putString("tid", data.tempId);
                    bundle.putString("tne", DirectMessageLion.getShowTitle(data.users));
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }

                @Override
                public void fail(MessageFragment.DirectMessageLionHolder data, AbsException ex) {
                    dialog.dismiss();
                    ToastUtils.showMessage(context, R.string.create_chatting_failed, Toast.LENGTH_SHORT);
                }
            });

        }
    }

    /**
     * Posts the request's JSON entity to its send path with the stored open token and decodes the
     * reply into a new MyFileResponse on the caller's thread. A non-200 status aborts the request
     * and marks the response with request_server_error and the status code. A network error marks
     * it with internet_faild plus the exception message. A body that cannot be decoded marks it
     * with service_response_error_data. The response is returned in every case, so callers must
     * check it instead of catching exceptions.
     */
    public static MyFileResponse operationFile(Context context, MyFileRequest request) {
        MyFileResponse resp = new MyFileResponse();
        byte[] resultBytes;
        try {
            String sendURL = request.getSendPath();
            HttpPost post = new HttpPost(sendURL);

            post.setHeader("Content-Type", "application/json");
            post.addHeader("openToken", HttpRemoter.openToken);
            post.setEntity(new StringEntity(request.getEntity(), "UTF-8"));
            HttpResponse response = HttpRemoter.getOpenRemoter().getHttpClient().execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                // abort releases the connection without reading the body.
                post.abort();
                resp.raiseException(AndroidUtils.s(R.string.request_server_error));
                LogUtil.e("HttpRemoter", "服务端正常返回，但是HTTP状态码异常：" + statusCode);
                resp.setExceptionStatusCode(statusCode);
                return resp;
            }
            resultBytes = EntityUtils.toByteArray(response.getEntity());
        } catch (Exception e) {
            resp.raiseException(context.getText(R.string.internet_faild).toString() + e.getMessage());
            return resp;
        }
        String respName = resp.getClass().getSimpleName();
        // A null body skips decoding, and the response is still logged as parsed and returned.
        if (resultBytes != null) {
            try {
                resp.decode(resultBytes);
            } catch (Exception e) {
                resp.raiseException(context.getText(R.string.service_response_error_data).toString());
                LogUtil.i("HttpRemoter", respName + "消息解析异常：" + e);
                return resp;
            }
        }
        LogUtil.i("HttpRemoter", respName + "消息已解析成功！");
        return resp;
    }

    /**
     * Same POST-and-decode steps as operationFile, producing a FileDeleteReponse with the same
     * error marking.
     */
    public static FileDeleteReponse operationDeleteFile(Context context, FileDeleteRequest request) {
        FileDeleteReponse resp = new FileDeleteReponse();
        byte[] resultBytes;
        try {
            String sendURL = request.getSendPath();
            HttpPost post = new HttpPost(sendURL);

            post.setHeader("Content-Type", "application/json");
            post.addHeader("openToken", HttpRemoter.openToken);
            post.setEntity(new StringEntity(request.getEntity(), "UTF-8"));
            HttpResponse response = HttpRemoter.getOpenRemoter().getHttpClient().execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                post.abort();
                resp.raiseException(AndroidUtils.s(R.string.request_server_error));
                LogUtil.e("HttpRemoter", "服务端正常返回，但是HTTP状态码异常：" + statusCode);
                resp.setExceptionStatusCode(statusCode);
                return resp;
            }
            resultBytes = EntityUtils.toByteArray(response.getEntity());
        } catch (Exception e) {
            resp.raiseException(context.getText(R.string.internet_faild).toString() + e.getMessage());
            return resp;
        }
        String respName = resp.getClass().getSimpleName();
        if (resultBytes != null) {
            try {
                resp.decode(resultBytes);
            } catch (Exception e) {
                resp.raiseException(context.getText(R.string.service_response_error_data).toString());
                LogUtil.i("HttpRemoter", respName + "消息解析异常：" + e);
                return resp;
            }
        }
        LogUtil.i("HttpRemoter", respName + "消息已解析成功！");
        return resp;
    }

    /**
     * Fills a caller-supplied Response, so any Response subtype can be decoded from this request.
     * The error texts come from AndroidUtils.s instead of the context.
     */
    public static Response operationFile(Context context, MyFileRequest request, Response resp) {
        byte[] resultBytes;
        try {
            String sendURL = request.getSendPath();
            HttpPost post = new HttpPost(sendURL);

            post.setHeader("Content-Type", "application/json");
            post.addHeader("openToken", HttpRemoter.openToken);
            post.setEntity(new StringEntity(request.getEntity(), "UTF-8"));
            HttpResponse response = HttpRemoter.getOpenRemoter().getHttpClient().execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                post.abort();
                resp.raiseException(AndroidUtils.s(R.string.request_server_error));
                LogUtil.e("HttpRemoter", "服务端正常返回，但是HTTP状态码异常：" + statusCode);
                resp.setExceptionStatusCode(statusCode);
                return resp;
            }
            resultBytes = EntityUtils.toByteArray(response.getEntity());
        } catch (Exception e) {
            resp.raiseException(AndroidUtils.s(R.string.internet_faild) + e.getMessage());
            return resp;
        }
        String respName = resp.getClass().getSimpleName();
        if (resultBytes != null) {
            try {
                resp.decode(resultBytes);
            } catch (Exception e) {
                resp.raiseException(AndroidUtils.s(R.string.service_response_error_data));
                LogUtil.i("HttpRemoter", respName + "消息解析异常：" + e);
                return resp;
            }
        }
        LogUtil.i("HttpRemoter", respName + "消息已解析成功！");
        return resp;
    }

    // 判断是否是WPS文件
    private static boolean IsWPSFile(File file) {
        // Takes the text after the last dot, lower-cased, and matches it against a fixed list of
        // office-document, plain-text and PDF extensions. A name without a dot is compared as a
        // whole, because lastIndexOf returns -1 and substring then starts at 0. For example,
        // "report.DOCX" gives "docx" and true, and "README" gives "readme" and false.
        String end = file.getName()
                .substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase();
        if (end.equals("doc") || end.equals("docx") || end.equals("wps") || end.equals("dot") || end.equals("wpt") || end.equals("xls")
                || end.equals("xlsx") || end.equals("et") || end.equals("ppt") || end.equals("pptx") || end.equals("dps")
                || end.equals("txt") || end.equals("pdf")) {
            return true;
        }
        return false;
    }

    /**
     * Opens a status attachment from the local attachment folder, or sends the user to download
     * it. A local video is played in PlayVideoActivity. Other local files open through
     * FileOpenUtils, and office-type files use the given service when one is present. Without a
     * service, an office file whose tail matches the package-name digest is not opened, and the
     * user is pointed to the required office app or its download. A missing file opens
     * DownloadAttachmentActivity, unless a configured allowed-extension list excludes its type.
     */
    public static void gotoPlayVideoActivity(Activity act, Attachment att, String statusId, OfficeService mService) {
        StringBuffer fileName = new StringBuffer(FileUtils.ATTACHMENT_PATH);
        fileName.append(att.getFileId());
        // The local name is the file id plus the original extension. For example, id 123 with name
        // "plan.v2.pdf" gives ATTACHMENT_PATH + "123.pdf", and a name without a dot gives just the
        // id.
        if (att.getFileName().lastIndexOf('.') != -1) {
            fileName.append(att.getFileName().substring(att.getFileName().lastIndexOf('.')));
        }
        File file = new File(fileName.toString());
        if (file.exists()) {// 判断文件是否存在
            Intent intent = new Intent();
            final Attachment attachFile = att;
            // ".mp4" is found with lastIndexOf, so it matches anywhere in the lower-cased name;
            // for example, clip.mp4.zip counts as a video. The id.mp4 file must also exist, or
            // nothing opens.
            if (att.getFileName().toLowerCase().lastIndexOf(".mp4") != -1) {
                if (attachFile.getFileName().toLowerCase().lastIndexOf(".mp4") != -1
                        && FileUtils.isAttachmentFileExist(attachFile.getFileId() + ".mp4")) {
                    intent.putExtra("source", FileUtils.ATTACHMENT_PATH + attachFile.getFileId() + ".mp4");
                    intent.setClass(act, PlayVideoActivity.class);
                    act.startActivity(intent);
                }
            } else {
                FileOpenUtils fileOpen = new FileOpenUtils();
                if (IsWPSFile(file)) {
                    if (mService != null) {
                        fileOpen.openFile(att.getFileName(), file, act, mService);
                    } else {
                        boolean isEncrypt = false;
                        // readFileLastByte reads as many trailing bytes as the digest string is
                        // long. The file counts as encrypted when those bytes equal the MD5 text
                        // of the package name.
                        if (FileEncryptAndDecrypt.readFileLastByte(file.getAbsolutePath(), MD5.toMD5(act.getPackageName()).length()) != null) {
                            isEncrypt = FileEncryptAndDecrypt.readFileLastByte(file.getAbsolutePath(),
                                    MD5.toMD5(act.getPackageName()).length()).equals(MD5.toMD5(act.getPackageName()));
                        }
                        if (isEncrypt) {
                            // When Util's install check reports true, only a toast is shown.
                            // Otherwise a configured download URL starts a download, and a blank
                            // URL asks the user to contact the organiser.
                            if (Util.isInstallEnterpriseWps()) {
                                Toast.makeText(act, R.string.please_download_wps, Toast.LENGTH_LONG).show();
                            } else {
                                if (com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(ShellSPConfigModule.getInstance().getWpsApkUrl())) {
                                    ToastUtils.showMessage(act, R.string.contact_organizer);
                                } else {
                                    Util.downloadWps(act);
                                }
                            }
                        } else {
                            fileOpen.openFile(att.getFileName(), file, act, null);
                        }
                    }
                } else {
                    fileOpen.openFile(att.getFileName(), file, act, null);
                }
            }
        } else {
            // A non-blank allowed-extension setting turns on the Util.IsSupportFile filter. When
            // the setting is blank, every file type may be downloaded.
            if (!com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(ShellContextParamsModule.getInstance().getAppAllowedDownloadFileExt())) {
                boolean isShow = Util.IsSupportFile(att.getFileName().toLowerCase());
                if (!isShow) {
                    Toast.makeText(act, R.string.cannot_view, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Intent intent = new Intent();
            final Attachment attachFile = att;
            // For a video name, the download screen opens only when id.mp4 is not yet in the
            // attachment folder, so an existing file of that name opens nothing here.
            if (att.getFileName().toLowerCase().lastIndexOf(".mp4") != -1) {
                if (attachFile.getFileName().toLowerCase().lastIndexOf(".mp4") == -1
                        || !FileUtils.isAttachmentFileExist(attachFile.getFileId() + ".mp4")) {
                    intent.putExtra("attachment", (Serializable) attachFile);
                    intent.putExtra("timeline_id", statusId);
                    intent.setClass(act, DownloadAttachmentActivity.class);
                    act.startActivity(intent);
                }
            } else {
                // Downloads that are not videos also carry an empty comefrom extra.
                intent.putExtra("comefrom", "");
                intent.putExtra("attachment", (Serializable) att);
                intent.putExtra("timeline_id", statusId);
                intent.setClass(act, DownloadAttachmentActivity.class);
                act.startActivity(intent);
            }
        }
    }

    // 判断是否是WPS文件
    private static boolean IsWPSFile(String path) {
        // Path form of the same extension test. A path without a dot is compared as a whole.
        String end = path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase();
        if (end.equals("doc") || end.equals("docx") || end.equals("wps") || end.equals("dot") || end.equals("wpt") || end.equals("xls")
                || end.equals("xlsx") || end.equals("et") || end.equals("ppt") || end.equals("pptx") || end.equals("dps")
                || end.equals("txt") || end.equals("pdf")) {
            return true;
        }
        return false;
    }

    /**
     * Passes the id under the Properties.userID key, together with the screen name and avatar URL,
     * to XTUserInfoFragmentActivity, then records two tracking events.
     */
    public static void gotoUserInfoActivity(Context ctx, User user) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Properties.userID, user.id);
        bundle.putSerializable("userName", user.getScreenName());
        bundle.putSerializable("profileImageURL", user.profileImageUrl);
        gotoActivityNotFinishWithBundle(ctx, XTUserInfoFragmentActivity.class, bundle);
        TrackUtil.traceEvent(ctx, "contact_personinfo");
        TrackUtil.traceEvent(ctx, "contact_total");
    }

    public static void gotoSettingFragmentActivity(Context ctx, String umeng_label) {
        gotoActivityNotFinish(ctx, SettingFragment.class);
        TrackUtil.traceEvent(ctx, "settings_personal_open", umeng_label);
    }

    /**
     * Prefills CreateTaskFragment with the status text and, when known, the author's screen name
     * as task_owner. A null status opens nothing.
     */
    public static void gotoTaskActivity(Context ctx, Status status) {
        if (status != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("forwardContent", status.text);
            if (status.user != null) {
                bundle.putSerializable("task_owner", status.user.screenName);
            }
            gotoActivityNotFinishWithBundle(ctx, CreateTaskFragment.class, bundle);
        }

    }

    /**
     * Message form: task_owner is the message nickname, otherwise the cached name of the sender,
     * otherwise left out. A null message opens nothing.
     */
    public static void gotoTaskActivity(Context ctx, RecMessageItem msg) {
        if (msg != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("forwardContent", msg.content);
            if (!com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(msg.nickname)) {
                bundle.putSerializable("task_owner", msg.nickname);
            } else {
                PersonDetail person = Cache.getPersonDetail(msg.fromUserId);
                if (null != person) {
                    bundle.putSerializable("task_owner", person.name);
                }
            }
            gotoActivityNotFinishWithBundle(ctx, CreateTaskFragment.class, bundle);
        }
    }

    /**
     * Calls updateCommentIsRead(true) on the status before opening the detail screen, so status
     * must not be null. TimelineCategory is added only when a data helper is given.
     */
    public static void gotoTimelineBodyActivity(Context ctx, Status status, int fromType, AbstractDataHelper<Status> dataHelper) {
        status.updateCommentIsRead(true);

        Bundle bundle = new Bundle();
        bundle.putSerializable("TimelineStatus", status);
        bundle.putInt("TimelineFromType", fromType);
        if (null != dataHelper) {
            bundle.putString("TimelineCategory", dataHelper.getCategory());
        }

        gotoActivityNotFinishWithBundle(ctx, TimeLineBodyFragmentActivity.class, bundle);
        TrackUtil.traceEvent(ctx, "status_detail");
    }

    /**
     * Opens the detail screen by status id and inbox id, with from-type 3 and no status object.
     */
    public static void gotoTimelineBodyActivity(Context ctx, String statusId, String inboxId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("TimelineStatusId", statusId);
        bundle.putSerializable("InboxId", inboxId);
        bundle.putInt("TimelineFromType", 3);

        gotoActivityNotFinishWithBundle(ctx, TimeLineBodyFragmentActivity.class, bundle);
    }

    /**
     * 获取actionbar高度
     */
    public static int getActionBarHeight(Activity activity) {
        // activity must be an AppCompatActivity with a support action bar. The height is 0 until
        // the bar has been laid out.
        return ((AppCompatActivity) activity).getSupportActionBar().getHeight();
    }

    /**
     * 获取状态栏高度
     */
    public static int getWindowStatusBarHeight(Activity activity) {
        return getInternalDimensionSize(activity.getResources(), "status_bar_height");
    }

    /**
     * 获取导航栏高度
     */
    public static int getWindowNavbarHeight(Context context) {
        return getInternalDimensionSize(context.getResources(), "navigation_bar_height");
    }

    /**
     * 获取系统内部的尺寸资源
     *
     * @param res
     * @param key
     * @return
     */
    public static int getInternalDimensionSize(Resources res, String key) {

        // Looks up a framework dimen by name. A missing resource gives id 0, and the method then
        // returns 0 instead of throwing.
        int result = 0;
        int resourceId = res.getIdentifier(key, "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * 获取TitleBar高度或者ActionBar高度
     */
    public static int getTitleBarHeight(Activity activity) {
        // Title bar height is the content view's top minus the status bar height. For example, a
        // content top of 210 px and a status bar of 75 px give 135 px. Before layout the top is 0,
        // so the result is negative.
        int contentTop = activity.getWindow().findViewById(android.R.id.content).getTop();
        int statusBarHeight = getWindowStatusBarHeight(activity);

        int titleBarHeight = contentTop - statusBarHeight;

        return titleBarHeight;
    }

    /**
     * 关闭当前activity，转到另一activity
     *
     * @param context
     * @param actClass
     */
    public static void gotoActivity(Context context, Class actClass) {
        // context must be an Activity, because it is cast for finish(). The new screen is
        // requested before the current one finishes.
        Intent intent = new Intent(context, actClass);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    /**
     * 转到activity，非关闭当前activity
     *
     * @param context
     * @param actClass
     */
    public static void gotoActivityNotFinish(Context context, Class actClass) {
        Intent intent = new Intent(context, actClass);
        context.startActivity(intent);
    }

    /**
     * An Activity context starts the new screen in its own task and then finishes. Any other
     * context, such as the application context passed by goLoginActivity, gets
     * FLAG_ACTIVITY_NEW_TASK, which the platform requires when starting from outside an activity.
     */
    public static void gotoActivityWithBundle(Context context, Class actClass, final Bundle bundle) {
        Intent intent = new Intent(context, actClass);
        intent.putExtras(bundle);

        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).finish();
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * For a content URI, reads column index 1 of the first row of a managed query. Other schemes
     * use the URI path. The column is chosen by position, so the result depends on the provider's
     * column order.
     */
    public static String getIntentDataFilePath(Activity activity, Uri intentDataUrl) {
        String filePath = null;
        if (intentDataUrl != null) {
            String scheme = intentDataUrl.getScheme();
            if ("content".equals(scheme)) {
                Cursor cursor = activity.managedQuery(intentDataUrl, null, null, null, null);
                cursor.moveToFirst();
                filePath = cursor.getString(1);
            } else {
                filePath = intentDataUrl.getPath();
            }
        }
        return filePath;
    }

    /**
     * Same approach as getIntentDataFilePath, but reads column index 3 for content URIs and uses
     * the last path segment otherwise.
     */
    public static String getIntentDataFileName(Activity activity, Uri intentDataUrl) {
        String fileName = null;
        if (null != intentDataUrl) {
            String scheme = intentDataUrl.getScheme();
            if ("content".equals(scheme)) {
                Cursor cursor = activity.managedQuery(intentDataUrl, null, null, null, null);
                cursor.moveToFirst();
                fileName = cursor.getString(3);
            } else {
                fileName = intentDataUrl.getLastPathSegment();
            }
        }
        return fileName;
    }

    public static void gotoActivityForResult(Activity activity, Class actClass, int requestCode) {
        Intent intent = new Intent(activity, actClass);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts actClass with the bundle and leaves the caller on the back stack. Many launches in
     * this class go through it.
     */
    public static void gotoActivityNotFinishWithBundle(Context context, Class actClass, final Bundle bundle) {
        Intent intent = new Intent(context, actClass);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void gotoActivityForResultWithBundle(final Activity activity, Class actClass, final Bundle bundle, int key) {
        Intent intent = new Intent(activity, actClass);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, key);
    }

    /**
     * Sends plain text through the system chooser, with title as the chooser heading. The new-task
     * flag is set on the inner send intent, not on the chooser intent passed to startActivity.
     */
    public static void startShare(Context context, String subject, String title, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, title));
    }

    public static void gotoPersonInfoActivity(final Activity activity, final PersonDetail item) {
        // Skips a null item, a blank id, ids starting with "XT-" or "EXT_", and anyone whose
        // hasOpened is below 0. Nothing opens for those.
        if (item == null || com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(item.id) || item.id.startsWith("XT-")
                || item.id.startsWith("EXT_") || item.hasOpened < 0) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, XTUserInfoFragmentActivity.class);

        intent.putExtra("userId", item.id);
        intent.putExtra("header", item);

        activity.startActivity(intent);
        TrackUtil.traceEvent(activity, "contact_personinfo");
        TrackUtil.traceEvent(activity, "contact_total");
    }

    /**
     * Same filter as gotoPersonInfoActivity. This form also passes partnerType and waits for a
     * result under requestCode.
     */
    public static void gotoPersonInfoActivityForResult(final Activity activity, final PersonDetail item, int requestCode) {
        if (item == null || com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(item.id) || item.id.startsWith("XT-")
                || item.id.startsWith("EXT_") || item.hasOpened < 0) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, XTUserInfoFragmentActivity.class);

        intent.putExtra("userId", item.id);
        intent.putExtra("header", item);
        intent.putExtra("partnerType", item.partnerType);
        activity.startActivityForResult(intent, requestCode);

        TrackUtil.traceEvent(activity, "contact_personinfo");
        TrackUtil.traceEvent(activity, "contact_total");
    }

    /**
     * Fragment form. The result returns to the fragment, and the tracking uses its host activity.
     */
    public static void gotoPersonInfoActivityForResult(final Fragment fragment, final PersonDetail item, int requestCode) {
        if (item == null || com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(item.id) || item.id.startsWith("XT-")
                || item.id.startsWith("EXT_") || item.hasOpened < 0) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), XTUserInfoFragmentActivity.class);

        intent.putExtra("userId", item.id);
        intent.putExtra("header", item);
        fragment.startActivityForResult(intent, requestCode);

        TrackUtil.traceEvent(fragment.getActivity(), "contact_personinfo");
        TrackUtil.traceEvent(fragment.getActivity(), "contact_total");
    }

    /**
     * Request code 1 is fixed, so the caller's onActivityResult must expect 1.
     */
    public static void gotoAppDetailActivity(final Activity activity, PortalModel item) {
        Intent intent = new Intent();
        intent.putExtra("portal", item);
        intent.setClass(activity, AppDetailActivity.class);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Tears down the current session in a background task: listeners removed, unread service
     * stopped, push logged out, the open token and cust3gNo cleared, the remoter reset, EcLite
     * destroyed and push unregistered. An exception in that sequence is printed and the remaining
     * steps are skipped. success() still runs, opens SwitchCompanyActivity with the eid and
     * fromWhere 1, and finishes mActivity.
     */
    public static void gotoSwitchCompanyActivity(final Activity mActivity, final String eid) {
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<String>() {

            @Override
            public void run(String mLastUpdateTime) throws AbsException {
                try {
                    GetMsgManager.getInstance().removeAllListener();
                    GetUnreadService.stopService(mActivity);
                    PushUtils.userLogOut();
                    HttpRemoter.regOpenToken("");
                    HttpRemoter.regCust3gNo("");
                    HttpRemoter.resetRemoter();
                    DfineAction.insertEnable = false;
                    EcLite.removeNeed();
                    EcLite.destroy();
                    MelvenixPushManager.unRegisterPush(mActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void success(String mCloudParamLastUpdateTime) {
                Bundle bundle = new Bundle();
                bundle.putString("eid", eid);
                bundle.putInt("fromWhere", 1);
                gotoActivityNotFinishWithBundle(mActivity, SwitchCompanyActivity.class, bundle);
                mActivity.finish();
            }

            @Override
            public void fail(String mCloudParamLastUpdateTime, AbsException e) {

            }

        });
    }

    /**
     * Acts only when the status has attachments and isCanOperator() is true. Position 3 opens the
     * full attachment list. Any other position opens that single attachment through
     * gotoPlayVideoActivity, which needs context to be an Activity.
     */
    public static void gotoActivityFromWeiboAttachment(Context context, Status weiboStatus, int position, OfficeService mService) {
        if (null != weiboStatus && null != weiboStatus.attachment && weiboStatus.attachment.size() != 0 && weiboStatus.isCanOperator()) {
            if (position == 3) {// 点击是第四个附件(0,1,2,3)
                Intent intent = new Intent();
                if (weiboStatus.attachment != null && weiboStatus.attachment.size() > 0) {
                    intent.putExtra("timeline_id", weiboStatus.id);
                    intent.putParcelableArrayListExtra("attachment", weiboStatus.attachment);
                }
                intent.putExtra("comefrom", "");
                intent.setClass(context, TimelineMoreAttachmentsActivity.class);
                context.startActivity(intent);
            } else {
                gotoPlayVideoActivity((Activity) context, weiboStatus.attachment.get(position), weiboStatus.id, mService);
            }
        }
    }

    /**
     * Returns true when the top activity of the most recent task belongs to a package starting
     * with the fixed client prefix. getRunningTasks is deprecated and only reports a limited view
     * of the running tasks. Any exception, such as an empty list, is logged and gives false.
     */
    public static boolean isClientTopActivy(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
            if (null != runningTaskInfos && runningTaskInfos.get(0).topActivity.getPackageName().startsWith("com.sdcic.melvenix.client")) {
                return true;
            }
        } catch (Exception e) {
            Log.e("EContactApplication", "isClientTopActivy");
        }
        return false;
    }

    /**
     * Returns the class name of that top activity, or an empty string when the list is null or an
     * exception occurs. The log tag and message match those in isClientTopActivy.
     */
    public static String getClientTopActivy(Context context) {
        String name = "";
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
            if (null != runningTaskInfos) {
                name = runningTaskInfos.get(0).topActivity.getClassName();
            } else {
                name = "";
            }
        } catch (Exception e) {
            Log.e("EContactApplication", "isClientTopActivy");
        }
        return name;
    }

    /**
     * When the client is not in front and both the lock flag and the in-duration lock flag are
     * set, only the in-duration flag is cleared.
     */
    public static void doUnlcokIfHomemainKilled(Context context) {
        if (!isClientTopActivy(context)) {
            if (AppPrefs.islock() && AppPrefs.islockinduration()) {
                AppPrefs.setIslockinduration(false);
            }
        }
    }

    /**
     * Opens the market details page for packageName. If starting it throws, the exception is
     * caught. For one fixed package name a browser page opens instead; any other package fails
     * silently. An empty name does nothing.
     */
    public static void gotoAppMarketWithPkgName(Activity context, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                final Uri uri = Uri.parse("market://details?id=" + packageName);
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception e) {
                if ("cn.wps.moffice_eng".equals(packageName)) {
                    com.dornemex.eas.eclite.ui.utils.AndroidUtils.startBrowser(context, "http://mo.wps.cn");
                }
            }
        }
    }

    /**
     * Opens the group chat with joinVoice true and an empty publicId. Header and title are added
     * only with a non-null groupId. A null group does nothing.
     */
    public static void gotoChatVoiceActivity(Context mActivity, Group group) {
        if (group == null)
            return;

        Intent intent = new Intent();
        intent.setClass(mActivity, ChatActivity.class);

        intent.putExtra("groupId", group.groupId);
        intent.putExtra("joinVoice", true);
        if (group.groupId != null) {
            intent.putExtra("publicId", "");
            intent.putExtra("header", group);
            intent.putExtra("title", group.groupName);
        }
        mActivity.startActivity(intent);

    }

    /**
     * Refreshes unread counts in a background task, then posts a GetUnreadMsgChangedEvent on the
     * bus whether or not any count changed. A failure posts nothing.
     */
    public static void checkUpdateMsgUnread(final Context context) {
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<String>() {
            @Override
            public void run(String data) throws AbsException {
                // 检查全部群组的未读数目
                GetMsgManager.getInstance().remoteUpdateMsgUnread();
            }

            @Override
            public void success(String data) {

                BusProvider.getInstance().post(new GetUnreadMsgChangedEvent(false, null));
            }

            @Override
            public void fail(String data, AbsException exception) {

            }
        });

    }

    /**
     * The steps run in this order: enterprise data, login state and push are cleared; the home
     * activity comes to the front with CLEAR_TOP, removing screens above it; the login screen
     * starts from the application context; the home activity then finishes, leaving the login
     * screen. HomeMainFragmentActivity.getSelfAct() must be non-null when this runs.
     */
    public static void goLoginActivityBySessionTimeOut(Context context, String error) {
        ECUtils.clreanEnterprise();// 清理企业网址
        AppPrefs.setIs_login(false);
        PushUtils.userLogOut();
        final Intent intent = new Intent(HomeMainFragmentActivity.getSelfAct(), HomeMainFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        HomeMainFragmentActivity.getSelfAct().startActivity(intent);
        goLoginActivity(context.getApplicationContext(), error);
        HomeMainFragmentActivity.finishSelf();
    }

    /**
     * Clears local data and logs the user out before starting XTLoginActivity with the error under
     * ErrorMsg_Xt. A non-activity context gets the new-task flag inside gotoActivityWithBundle,
     * and an Activity context is finished.
     */
    public static void goLoginActivity(Context context, String error) {
        final Bundle extra = new Bundle();
        extra.putString("ErrorMsg_Xt", error);
        ECUtils.clreanData(context);
        UserManager.logoutUser(context);
        ActivityIntentTools.gotoActivityWithBundle(context, XTLoginActivity.class, extra);
    }

    /**
     * Broadcasts the logout action from the application context, then erases application data
     * through onEraseData.
     */
    public static void cleanCacheThenRestart(Context context, String error) {

        Intent intent = new Intent();
        intent.setAction("com.melvenix.logout.brad");
        MelvenixApplication.getContext().sendBroadcast(intent);

        MelvenixApplication.getInstance().onEraseData();
    }

    /**
     * Inline timestamp check for the exit-groups list, using the same string comparison rule as
     * the other checks. lastUpdateTime must be non-null when a stored time exists.
     */
    public static void checkGetExitGroupsTask(String lastUpdateTime) {
        String oldTime = UserPrefs.getExitGroupsLastUpdateTime();
        if (VerifyTools.isEmpty(oldTime)) {
            GetMsgManager.getInstance().remoteGetExitGroups();
        } else {
            int diff = lastUpdateTime.compareTo(oldTime);
            if (diff > 0) {
                GetMsgManager.getInstance().remoteGetExitGroups();
            }
        }
    }

    /**
     * Same as the status form of gotoPersonContactsSelectAndShare, but it opens
     * PersonContactsSelectActivity.
     */
    public static void gotoShareFileInfo(final Context context, Status status) {
        if (null == status) {
            return;
        }

        Intent selectPerson = new Intent(context, PersonContactsSelectActivity.class);
        selectPerson.putExtra("grouplist", "create");
        SendMessageItem shareSendMsg = SendMessageItem.fromStatusForShare(status);
        selectPerson.putExtra("ShareMsg", shareSendMsg);
        selectPerson.putExtra("ActionType", 1);
        context.startActivity(selectPerson);
    }

    /**
     * Builds the file share item and hands it to gotoPersonSelectAndShareWithSendMsg together with
     * isShowExt. A null file info does nothing.
     */
    public static void gotoShareFileInfo(final Context context, KdDocInfos fileInfos, boolean isShowExt) {
        if (null == fileInfos) {
            return;
        }

        SendMessageItem shareSendMsg = SendMessageItem.fromFileForShare(fileInfos);
        gotoPersonSelectAndShareWithSendMsg(context, shareSendMsg, isShowExt);
    }

    public static void gotoPersonSelectAndShareWithSendMsg(final Context ctx, SendMessageItem shareSendMsg, boolean isShowExt) {
    }

    /*
     * 新建语音会议
     */
    public static void gotoCreateVoiceMeetingActivity(Activity mActivity, boolean showExtFriend, boolean isFromLightApp) {
        // Opens the contact picker in create-voice mode. The two booleans are passed as extras for
        // external friends and for the light-app origin.
        Intent intent = new Intent();
        intent.setClass(mActivity, PersonContactsSelectActivity.class);
        intent.putExtra("intent_extra_extfriend", showExtFriend);
        intent.putExtra("intent_extra_from_chatting", true);
        intent.putExtra("intent_isfrom_light_app_selectPerson", isFromLightApp);
        intent.putExtra("grouplist", "create");
        intent.putExtra("createVoice", true);
        mActivity.startActivity(intent);
    }

    /**
     * Prepares a merged forward of several messages. A single message of any type except 3 shows a
     * centred single_msg_no_merge toast, and a single type-3 message does nothing. Two or more
     * messages are copied into fresh SendMessageItems with content, type, id, nickname and send
     * time, plus a mergeName for public-account groups. ForwardingSelectActivity then opens with
     * the list and the source group's name, id and type, which forwardToShare reads back. group
     * must not be null.
     */
    public static void gotoShareMergeMsg(final Context context, final List<RecMessageItem> recMsgs, int attachIndex, final Group group) {
        if (null == recMsgs || recMsgs.size() <= 0) {
            return;
        }
        if (recMsgs.size() == 1) {
            if (recMsgs.get(0).msgType != 3) {
                Toast toast = Toast.makeText(context, context.getString(R.string.single_msg_no_merge), Toast.LENGTH_LONG);
                // The two offsets shift the toast 50 px right and 100 px down from the centre.
                toast.setGravity(Gravity.CENTER, 50, 100);
                toast.show();
            }
        } else {
            Intent selectPerson = new Intent(context, ForwardingSelectActivity.class);
            selectPerson.putExtra("grouplist", "create");
            List<SendMessageItem> shareSendMsgs = new ArrayList<SendMessageItem>();
            List<PersonDetail> paticipant = group.paticipant;
            for (int index = 0; index < recMsgs.size(); index++) {
                SendMessageItem shareSendMsg = new SendMessageItem();
                RecMessageItem recMsg = recMsgs.get(index);
                shareSendMsg.content = recMsg.content;
                shareSendMsg.msgType = recMsg.msgType;
                shareSendMsg.msgId = recMsg.msgId;
                shareSendMsg.name = recMsg.nickname;
                shareSendMsg.sendTime = recMsg.sendTime;
                // For a public account, the user's own messages are labelled with the account name
                // when it is set, otherwise with the user's own name. Messages from others use the
                // group name.
                if (group.isPublicAccount()) {
                    shareSendMsg.isFromPublic = true;
                    if (!com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(group.publicAccName)) {
                        if (recMsg.isSelf()) {
                            shareSendMsg.mergeName = group.publicAccName;
                        } else {
                            shareSendMsg.mergeName = group.groupName;
                        }
                    } else {
                        if (recMsg.isSelf()) {
                            shareSendMsg.mergeName = Me.get().name;
                        } else {
                            shareSendMsg.mergeName = group.groupName;
                        }
                    }
                }
                shareSendMsgs.add(shareSendMsg);
            }
            // External groups also set intent_extra_extfriend.
            if (null != group && group.isExtGroup()) {
                selectPerson.putExtra("intent_extra_extfriend", group.isExtGroup());
            }
            selectPerson.putExtra("ShareMergeMsgs", (Serializable) shareSendMsgs);
            // The group-name extra is the account name when set, otherwise the group name. Only
            // public-account groups add isPublicAcc.
            if (group.isPublicAccount()) {
                if (!com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(group.publicAccName)) {
                    selectPerson.putExtra("ShareMergeMsgGroupName", group.publicAccName);
                    selectPerson.putExtra("shareMergeMsgGroupId", group.groupId);
                    selectPerson.putExtra("shareMergeMsgGroupType", group.groupType);
                    selectPerson.putExtra("isPublicAcc", true);
                    selectPerson.putExtra("ActionType", 1);
                    selectPerson.putExtra("share_merge", true);
                    context.startActivity(selectPerson);
                } else {
                    selectPerson.putExtra("ShareMergeMsgGroupName", group.groupName);
                    selectPerson.putExtra("shareMergeMsgGroupId", group.groupId);
                    selectPerson.putExtra("shareMergeMsgGroupType", group.groupType);
                    selectPerson.putExtra("isPublicAcc", true);
                    selectPerson.putExtra("ActionType", 1);
                    selectPerson.putExtra("share_merge", true);
                    context.startActivity(selectPerson);
                }
            } else {
                selectPerson.putExtra("ShareMergeMsgGroupName", group.groupName);
                selectPerson.putExtra("shareMergeMsgGroupId", group.groupId);
                selectPerson.putExtra("shareMergeMsgGroupType", group.groupType);
                selectPerson.putExtra("ActionType", 1);
                selectPerson.putExtra("share_merge", true);
                context.startActivity(selectPerson);
            }
        }
    }

    /**
     * Sorts the given list in place by sendTime string order and returns the same list. Null or
     * empty input gives null. Every item must have a non-null sendTime.
     */
    public static List<SendMessageItem> getShareMsgOrderBySendTime(List<SendMessageItem> shareSendMsgs) {
        List<SendMessageItem> msgsOrderByTime = null;
        if (shareSendMsgs != null && shareSendMsgs.size() > 0) {
            msgsOrderByTime = shareSendMsgs;
            Comparator<SendMessageItem> comparator = new Comparator<SendMessageItem>() {

                @Override
                public int compare(SendMessageItem lhs, SendMessageItem rhs) {
                    return lhs.sendTime.compareTo(rhs.sendTime);
                }
            };

            Collections.sort(msgsOrderByTime, comparator);
            return msgsOrderByTime;
        } else {
            return null;
        }
    }

    /**
     * Asks the server to create a merge record from the ids of msgItems in shareFromGroupId. It
     * then sends one type-16 summary built by clearUpMergeMsg, to userId when given and otherwise
     * to group. The list is sorted by send time in place before the ids are collected, so msgIds
     * follow send order. A server error or a transport failure is shown as a toast.
     */
    public static void createMergeMsg(final Activity mAct, final List<SendMessageItem> msgItems, final Group group,
                                      String shareFromGroupId, final String userId, final String title, final int shareGroupType, final boolean isPublicAcc) {
        List<String> msgIds = new ArrayList<String>();
        final List<SendMessageItem> msgsOrderByTime = getShareMsgOrderBySendTime(msgItems);

        for (int index = 0; index < msgItems.size(); index++) {
            msgIds.add(msgItems.get(index).msgId);
        }

        HttpClientKDCommonPostPacket pa = AccountBusinessPacket.createMergeMsgs(shareFromGroupId, msgIds);
        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(pa, mAct, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
                    @Override
                    public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
                        boolean isSuccess = false;
                        String error = "";
                        String mergeId = "";
                        if (null != packet.mJsonObject) {
                            // optString returns an empty string for a missing key, so mergeId is
                            // empty when data is absent. The null test here never fails.
                            String data = packet.mJsonObject.optString("data");
                            if (null != data) {
                                mergeId = data.toString();
                            }
                            isSuccess = packet.mJsonObject.optBoolean("success");
                            error = packet.mJsonObject.optString("error");
                        }
                        // A missing success key reads as false, and then the server's error string
                        // is shown; that string is empty when the key is absent.
                        if (isSuccess) {
                            if (userId != null) {
                                ActivityIntentTools.shareMsgToPerson(mAct,
                                        ActivityIntentTools.clearUpMergeMsg(group, title, mergeId, msgsOrderByTime, shareGroupType, isPublicAcc),
                                        userId);
                            } else {
                                ActivityIntentTools.shareMsgToGroup(mAct,
                                        ActivityIntentTools.clearUpMergeMsg(group, title, mergeId, msgsOrderByTime, shareGroupType, isPublicAcc),
                                        group);
                            }
                        } else {
                            ToastUtils.showMessage(mAct, error);
                        }
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException e) {
                        ToastUtils.showMessage(mAct, e.msg);
                    }
                });
    }

    /**
     * Builds the one message that stands for a merged record: type 16, content "[聊天记录]", the group
     * id when there is a group, toUserId set to the current user, and a JSON param holding
     * mergeId, title and a text preview. JSON errors are ignored and leave param unset.
     */
    private static SendMessageItem clearUpMergeMsg(Group group, String title, String mergeId, List<SendMessageItem> msgItems,
                                                   int shareGroupType, boolean isPubicAcc) {
        SendMessageItem sendMsgItem = new SendMessageItem();
        if (null != group) {
            sendMsgItem.groupId = group.groupId;
        }
        sendMsgItem.toUserId = Me.get().userId;
        sendMsgItem.msgType = 16;
        sendMsgItem.content = "[聊天记录]";
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("mergeId", mergeId);
            // shareGroupType 1 adds the current user's name to the title. 1 is also the default
            // forwardToShare uses when the extra is missing.
            if (shareGroupType == 1) {
                jsonObject.put("title", title + "和" + Me.get().name + "的聊天记录");
            } else {
                jsonObject.put("title", title + "的聊天记录");
            }
            String contents = "";
            // Items are changed in place: blank names get the current user's name and newlines are
            // removed from content. For example, A saying "hi\nthere" and B saying "ok" give the
            // preview "A: hithere\nB: ok\n". Public accounts use mergeName instead of name.
            for (int index = 0; index < msgItems.size(); index++) {
                if (TextUtils.isEmpty(msgItems.get(index).name))
                    msgItems.get(index).name = Me.get().name;
                msgItems.get(index).content = msgItems.get(index).content.replace("\n", "");
                if (isPubicAcc) {
                    contents += msgItems.get(index).mergeName + ": " + msgItems.get(index).content + "\n";
                } else {
                    contents += msgItems.get(index).name + ": " + msgItems.get(index).content + "\n";
                }
            }
            jsonObject.put("content", contents);
            sendMsgItem.param = jsonObject.toString();
        } catch (JSONException e) {
        }
        return sendMsgItem;
    }

    /**
     * A null intent is ignored.
     */
    public static void gotoPersonContactSelectAct(Context context, Intent intent) {
        if (null != intent) {
            context.startActivity(intent);
        }
    }

    /**
     * Reads back the extras set by the share launchers. ShareMsgS takes priority, and when it is
     * absent or empty a single ShareMsg is wrapped in a list. Merge items, the source group name
     * and id, and the type (default 1) are then passed to the eight-argument shareMsgToGroup with
     * the chosen target group.
     */
    public static void forwardToShare(Activity act, Intent intent, Group group, boolean isPublicAcc) {
        ArrayList<SendMessageItem> shareForwardSendMsgs = (ArrayList<SendMessageItem>) intent.getSerializableExtra("ShareMsgS");
        List<SendMessageItem> shareMergeSendMsgs = (List<SendMessageItem>) intent.getSerializableExtra("ShareMergeMsgs");
        if (null == shareForwardSendMsgs || shareForwardSendMsgs.size() == 0) {
            shareForwardSendMsgs = new ArrayList<SendMessageItem>();
            SendMessageItem sendMessageItem = (SendMessageItem) intent.getSerializableExtra("ShareMsg");
            if (null != sendMessageItem) {
                shareForwardSendMsgs.add(sendMessageItem);
            }
        }

        String shareGroupName = intent.getStringExtra("ShareMergeMsgGroupName");
        String shareGroupId = intent.getStringExtra("shareMergeMsgGroupId");
        int shareGroupType = intent.getIntExtra("shareMergeMsgGroupType", 1);
        shareMsgToGroup(act, shareForwardSendMsgs, group, shareMergeSendMsgs, shareGroupId, shareGroupName, shareGroupType, isPublicAcc);

    }

    /**
     * Direct forward items take priority over merge items. With only merge items, a single one is
     * sent as is, and two or more go through createMergeMsg with no userId, so the merged record
     * goes to group. When both lists are null or empty, nothing is sent.
     */
    public static void shareMsgToGroup(final Activity mAct, final ArrayList<SendMessageItem> msgForwardItems, final Group group,
                                       final List<SendMessageItem> msgItems, String shareFromGroupId, String title, int shareGroupType, boolean isPublicAcc) {
        if ((null == msgForwardItems || msgForwardItems.size() == 0) && (null == msgItems || msgItems.size() == 0)) {
            return;
        }

        if (null != msgForwardItems && msgForwardItems.size() > 0) {
            shareMsgToGroup(mAct, msgForwardItems, group);
        } else {
            if (msgItems.size() == 1) {
                shareMsgToGroup(mAct, msgItems.get(0), group);
            } else {
                createMergeMsg(mAct, msgItems, group, shareFromGroupId, null, title, shareGroupType, isPublicAcc);
            }
        }
    }

    /**
     * Reuses the activity's own launch intent, adds the target ids and redirects it to
     * DialogShareChoiceActivity, so every extra the activity was started with goes along. The
     * added extras also stay on mActivity's intent afterwards. Request code 1 and a fade
     * transition are used.
     */
    public static void shareFromLightApp(final Activity mActivity, final Group group) {
        if (null != mActivity) {
            Intent intent = mActivity.getIntent();
            intent.putExtra("groupId", group.groupId);

            if (group.paticipant.size() == 1) {
                intent.putExtra("userId", group.paticipant.get(0).id);
            }
            intent.setClass(mActivity, DialogShareChoiceActivity.class);
            mActivity.startActivityForResult(intent, 1);
            mActivity.overridePendingTransition(com.melvenix.lib.R.anim.fade_in, com.melvenix.lib.R.anim.fade_out);
        }
    }

    /**
     * User form of the same hand-off. Only userId is added to the reused intent.
     */
    public static void shareFromLightApp(final Activity mActivity, String userId) {
        if (null != mActivity) {
            Intent intent = mActivity.getIntent();
            intent.putExtra("userId", userId);
            intent.setClass(mActivity, DialogShareChoiceActivity.class);
            mActivity.startActivityForResult(intent, 1);
            mActivity.overridePendingTransition(com.melvenix.lib.R.anim.fade_in, com.melvenix.lib.R.anim.fade_out);
        }
    }

}
