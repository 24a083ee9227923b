/*
 * Handles content that another app shares into this one: it reads the incoming intent into
 * shareObjects, checks login and type rules, then forwards the content to a chosen group or
 * person. getDataFromOutsideIntent must run first, since both send methods read shareObjects and
 * isLocalFile, which only it fills. Several image Uris are sent as file paths, and a String or
 * null entry is passed on as text. A single non-image file opens the chat screen with the raw
 * share objects, after a confirmation dialog when the target is a group. Rejected input shows a
 * toast and finishes the activity.
 */
package com.melvenix.android.ui.viewmodel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.ui.abstractview.IForwardingSelectView;
import com.melvenix.android.util.AccountUtil;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击我们app图标后，选择联系人、群聊等
 *
 */

public class ForwardingSelectPresenter implements IForwardingSelectPresenter {
    IForwardingSelectView view;
    private Intent intent;
    private Context context;
    private Activity activity;
    /**
     * Upper bound on Uris accepted from one multi-item share; 10 or more are rejected.
     */
    private final int sharePicMaxNum = 9;
    /**
     * Holds either the shared Uris or a single entry that may be a Uri, a String or null; created
     * on first use and cleared on reuse.
     */
    private ArrayList<Object> shareObjects;
    /**
     * Set only by initSingleShareObject and never reset, so once true it stays true for this
     * presenter.
     */
    private boolean isLocalFile = false;
    private Dialog dialog;
    private SendMessageItem shareSendMsg = null;
    private List<SendMessageItem> shareSendMsgs = new ArrayList<SendMessageItem>();
    private long taskId = 1l;

    /**
     * context must be an Activity; the cast fails with ClassCastException otherwise.
     */
    public ForwardingSelectPresenter(Intent intent, Context context) {
        this.intent = intent;
        this.context = context;
        this.activity = (Activity) context;
    }


    @Override
    public void setView(IForwardingSelectView view) {
        this.view = view;
    }

    @Override
    public void getDataFromOutsideIntent() {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        // A share with a type and data but no extras gets its data copied into EXTRA_STREAM, which
        // also creates the extras, so it passes the next check and is read like a stream share.
        if (intent.getType() != null && intent.getExtras() == null && intent.getData() != null) {
            intent.putExtra(android.content.Intent.EXTRA_STREAM, intent.getData());
        }
        if (intent.getType() == null || intent.getExtras() == null) {
            return;
        }

        // Login is checked only after the intent is found usable; without an account the activity
        // closes.
        if (!AccountUtil.hasLoginedAccount()) {
            ToastUtils.showMessage(context, "请先登录");
            activity.finish();
            return;
        }

        //将分享来的图片等加入集合shareObjects中
        if (shareObjects != null) {
            shareObjects.clear();
        } else {
            shareObjects = new ArrayList<Object>();
        }
        // For a multiple share, 10 Uris trigger the limit toast and close; 1 to 9 are copied in
        // order.
        if (android.content.Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList<Uri> imgUris = intent.getExtras().getParcelableArrayList(
                    Intent.EXTRA_STREAM);
            if (imgUris != null && !imgUris.isEmpty()) {
                if (imgUris.size() > sharePicMaxNum) {
                    ToastUtils.showMessage(activity, "一次最多只能分享" + sharePicMaxNum + "个文件");
                    activity.finish();
                    return;
                }
                for (int i = 0; i < imgUris.size(); i++) {
                    Uri uris = imgUris.get(i);
                    shareObjects.add(uris);
                }
            }
            // isAllPic also fails on an empty list, so a multiple share with no Uris is rejected
            // as unsupported.
            if (!isAllPic()) {
                ToastUtils.showMessage(activity, "不支持的附件格式");
                activity.finish();
                return;
            }
        } else {
            // Falls back from stream to text to intent data; if all are absent a null entry is
            // still added, which the send methods treat like text.
            Object shareObject = intent.getExtras().getParcelable(android.content.Intent.EXTRA_STREAM);
            if (shareObject == null) {
                shareObject = intent.getExtras().getString(android.content.Intent.EXTRA_TEXT);
            }
            if (shareObject == null) {
                shareObject = intent.getData();
            }
            shareObjects.add(shareObject);

            String mimeType = intent.getType();
            initSingleShareObject(mimeType);
        }

        // Reached only when the shared data was accepted.
        view.initOutIntentData(true);

    }

    /*
     * 判断外部分享多图时，图片格式是否符合要求，png,jpg,gif三种格式
     *
     * */
    private boolean isAllPic() {
        // Suffixes are compared on the lower-cased path without a dot, so "a.PNG" passes while
        // "a.jpeg" fails; non-Uri entries are skipped, and the first bad path ends the scan.
        boolean isAllPic = true;

        if (shareObjects == null || shareObjects.isEmpty()) {
            return false;
        }

        for (int i = 0; i < shareObjects.size(); i++) {
            Object shareObject = shareObjects.get(i);
            if (shareObject instanceof Uri) {
                String filePath = ImageUtils.getPath(context, shareObject.toString());
                if (filePath.toLowerCase().endsWith("png") || filePath.toLowerCase().endsWith("jpg") || filePath.toLowerCase().endsWith("gif")) {
                    //什么都不干
                } else {
                    isAllPic = false;
                    break;
                }
            }
        }

        return isAllPic;
    }

    /*
     * 判断分享的是单文件，满足几个条件：不是图片
     *
     * */
    private void initSingleShareObject(String type) {
        // Only the first entry matters: a Uri counts as a local file unless its path ends in png,
        // jpg or gif or the MIME type contains "image/"; "report.pdf" with "application/pdf" sets
        // the flag, while a String entry never does.
        Object shareObject = shareObjects.get(0);
        if (shareObject instanceof Uri) {
            String path2 = ImageUtils.getPath(context, shareObject.toString());
            if (path2.toLowerCase().endsWith("png") || path2.toLowerCase().endsWith("jpg") || path2.toLowerCase().endsWith("gif")
                    || ((type != null) && type.contains("image/"))) {

            } else {
                isLocalFile = true; // 外部分享的是单文件
            }
        }
    }

    @Override
    public void sendFileToGroup(Group group) {
        // A null group is ignored.
        if (group == null) {
            return;
        }

        String confirmTitle = "确认分享到已有群组";
        String confirmContent = group.groupName;
        //外部分享单文件弹出确认分享到群组的窗口
        if (isLocalFile) {
            // Single files need a confirmation before the chat opens; text and images are handed
            // off at once.
            showLocalFileDialog(confirmTitle, confirmContent, group);
        } else if (shareObjects.get(0) == null || shareObjects.get(0) instanceof String) {
            // 外部分享的文字（没有文字时只打开群聊）：带进群聊的输入框
            ActivityIntentTools.shareGelleryPicToGroup(activity, (String) shareObjects.get(0), group);
        } else {
            // 外部分享的图片：群聊里逐张发出
            ActivityIntentTools.shareGelleryPicToGroup(activity, getSharePicPaths(), group);
        }
    }

    /** 外部分享时在搜索里选中的人：文字带进与他的会话的输入框，图片逐张发出，单文件上传发出 */
    @Override
    public void sendFileToPerson(String userId) {
        // Unlike the group path, a single file goes to the person's chat with no confirmation
        // dialog, passing the whole shareObjects list as an extra.
        if (isLocalFile) {
            Intent intent = new Intent(activity, ChatActivity.class);
            intent.putExtra("isCreate", true);
            intent.putExtra("userId", userId);
            intent.putExtra("shareObject", shareObjects);
            activity.startActivity(intent);
        } else if (shareObjects.get(0) == null || shareObjects.get(0) instanceof String) {
            ActivityIntentTools.shareGelleryPicToPerson(activity, (String) shareObjects.get(0), userId);
        } else {
            ActivityIntentTools.shareGelleryPicToPerson(activity, getSharePicPaths(), userId);
        }
    }

    private ArrayList<String> getSharePicPaths() {
        // Each entry becomes a path through its toString form, so this expects shareObjects to
        // hold Uris.
        ArrayList<String> pics = new ArrayList<String>();
        for (Object uri : shareObjects) {
            pics.add(ImageUtils.getPath(context, uri.toString()));
        }
        return pics;
    }


    private void gotoChatActivityWithShareObjects(Activity context, Group group) {
        Intent intent = new Intent();
        intent.setClass(context, ChatActivity.class);
        intent.putExtra("isCreate", true);
        intent.putExtra("groupId", group.groupId);
        intent.putExtra("header", group);
        intent.putExtra("title", group.groupName);
        // A group with exactly one participant also passes that participant's id.
        if (group.paticipant.size() == 1) {
            intent.putExtra("userId", group.paticipant.get(0).id);
        }

        intent.putExtra("shareObject", shareObjects);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /*
    * 外部分享单文件的弹出窗口
    *
    * */
    private void showLocalFileDialog(String confirmTitle, String confirmContent, final Group group) {
        // Only the confirm button has a listener, which opens the group chat carrying the share
        // objects; the dialog is kept in the dialog field.
        dialog = com.dornemex.eas.eclite.support.lib.DialogFactory.showMyDialog2Btn(activity, confirmTitle, confirmContent,
                context.getString(R.string.cancel), null, context.getString(R.string.confirm),
                new com.melvenix.android.dailog.MyDialogBase.onBtnClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                        gotoChatActivityWithShareObjects(activity, group);
                    }
                });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

}
