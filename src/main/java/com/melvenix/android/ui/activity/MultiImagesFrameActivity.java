/*
 * A full-screen image viewer that takes a list of images from Intent extras, shows them in a
 * swipeable gallery and offers per-image actions. The static launchers pack the images either as a
 * Picture list or as an ImageInfo list with a public id. onCreate prefers the Picture list;
 * otherwise it fills in missing URLs on the ImageInfo list, and it finishes if neither yields
 * images. The gallery calls back through onItemChanged and onItemLongClick, which update the
 * overlay buttons or open the options dialog. The dialog's entries are gathered in the shared
 * itemIDs list, which an asynchronous QR scan of the locally cached file may extend; each chosen
 * entry then leads to share, collect, save or QR handling.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.google.zxing.manager.QrCodeTaskManager;
import com.google.zxing.qrinterface.IQrCodeResultCallBack;
import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.glide.common.GlideImageLoader;
import com.melvenix.android.glide.compat.FileNameGenerator;
import com.melvenix.android.glide.compat.Md5FileNameGenerator;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.controller.ImageController;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.utils.DocFileUtil;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ru.truba.touchgallery.TouchView.KDGalleryView;
import ru.truba.touchgallery.TouchView.KDUrlTouchImageView;
import ru.truba.touchgallery.bean.ImageInfo;
import ru.truba.touchgallery.bean.Picture;

public class MultiImagesFrameActivity extends KDBaseActivity implements View.OnClickListener,
        KDGalleryView.OnCurrentItemChanged {
    /**
     * onCreate reads this with a default of true; false hides the "more" and "original" buttons
     * and keeps showOptDialog from opening.
     */
    public static final String EXTRA_SHOW_BTNS = "extra_buttons";
    /**
     * When false, the position indicator mIndifyTv is hidden; it defaults to true.
     */
    public static final String EXTRA_SHOW_INDEX = "extra_index";
    private KDGalleryView imageGallery;
    /**
     * Position of the first image to show; onCreate reads it with a default of -1.
     */
    public static final String CLICK_POSITION = "click_positon";
    public static final String PARAM_PICTURES = "pictures";
    /**
     * When true, the gallery gets a black background and finish uses the head_out exit animation.
     */
    public static final String INTENT_IS_FROM_USERINFO = "intent_is_from_userinfo";

    /**
     * The list the gallery actually shows; every later lookup indexes it by the gallery's current
     * position.
     */
    ArrayList<ImageInfo> datas = null;
    private ArrayList<Picture> pictures;
    private ArrayList<ImageInfo> extraImageInfoList;
    /**
     * Only read in the ImageInfo branch of onCreate, so it stays null when images arrive through
     * PARAM_PICTURES; it feeds URL building and the disk-cache check.
     */
    private String mPublishId;
    private int currentIndex = 0;

    private boolean showBtns;
    /**
     * Defaults to true; when set, the options dialog offers saving to the local gallery.
     */
    private boolean isCanSave;// 是否能够保持和分享
    /**
     * Defaults to true; controls whether the two items that lead to shareImage and to collecting
     * the file are added.
     */
    private boolean isShowSaveOrShare;// 是否显示保存或者分享按钮
    private boolean showIndex;
    private boolean isFromColleague = false;
    private boolean isFromUserInfo = false;
    private int mTaskId;
    private int mJudgeTaskId = -1;
    private boolean isQRImage = false;
    /**
     * Text read from the current image by judgeQrCodeImage; the QR item of the dialog consumes it.
     */
    private String QRImageText;
    /**
     * Created on first use in showOptDialog and reused for later openings.
     */
    private DialogBottom dialog;

    /**
     * Wraps one path as a single jpg Picture at position 0, with buttons shown and the index
     * hidden; a null or empty path launches nothing.
     */
    public static void showImageByPath(Activity context, String path) {
        if (!TextUtils.isEmpty(path)) {
            Picture image = new Picture();
            image.original_pic = path;
            image.contentType = "image/jpg";
            ArrayList<Picture> list = new ArrayList<Picture>(1);
            list.add(image);

            Intent intent = new Intent(context, MultiImagesFrameActivity.class);

            intent.putExtra(CLICK_POSITION, 0);
            intent.putExtra(MultiImagesFrameActivity.PARAM_PICTURES, list);
            intent.putExtra("extra_buttons", true);
            intent.putExtra("extra_index", false);
            context.startActivity(intent);
        }
    }

    /**
     * Builds exactly the same Intent as showImageByPath.
     */
    public static void showImageByPath1(Activity context, String path) {
        if (!TextUtils.isEmpty(path)) {
            Picture image = new Picture();
            image.original_pic = path;
            image.contentType = "image/jpg";
            ArrayList<Picture> list = new ArrayList<Picture>(1);
            list.add(image);

            Intent intent = new Intent(context, MultiImagesFrameActivity.class);

            intent.putExtra(CLICK_POSITION, 0);
            intent.putExtra(MultiImagesFrameActivity.PARAM_PICTURES, list);
            intent.putExtra("extra_buttons", true);
            intent.putExtra("extra_index", false);
            context.startActivity(intent);
        }
    }

    /**
     * Passes isColleague as false; since no save or share flags are put, onCreate applies their
     * defaults of true.
     */
    public static void actionShowImageGallery(Activity context, String publicid,
                                              ArrayList<ImageInfo> datas, int index) {
        actionShowImageGallery(context, publicid, datas, index, false);
    }

    /**
     * Passes parallel arrays of message ids and picture lengths together with image state and
     * origin lists, then plays the slide-in-from-right transition.
     */
    public static void actionShowGalleryFromChatting(Activity context, String publicid, String msgIds[],
                                                     String[] msgLen, ArrayList<Integer> imgStates,
                                                     ArrayList<Integer> imgFrom, int index) {
        Intent intent = new Intent();
        intent.setClass(context, MultiImagesFrameActivity.class);
        intent.putExtra("extra_publicId", publicid);
        intent.putExtra("extra_msgIds", msgIds);
        intent.putExtra("extra_msgPicLen", msgLen);
        intent.putIntegerArrayListExtra("extra_imgstate", imgStates);
        intent.putIntegerArrayListExtra("extra_imgfrom", imgFrom);
        intent.putExtra(MultiImagesFrameActivity.CLICK_POSITION, index);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

    }

    /**
     * The save and share flags are not put here, so both default to true in the viewer.
     */
    public static void actionShowImageGallery(Activity context, String publicid,
                                              ArrayList<ImageInfo> datas, int index, boolean isColleague) {
        Intent intent = new Intent();
        intent.setClass(context, MultiImagesFrameActivity.class);
        intent.putExtra("extra_publicId", publicid);
        intent.putExtra("extra_imageinfo_list", datas);
        intent.putExtra("extra_forward_isfromcolleague", isColleague);
        intent.putExtra(MultiImagesFrameActivity.CLICK_POSITION, index);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 查看大图
     *
     * @param context
     * @param publicid
     * @param datas       显示的图片集合列表
     * @param index       显示第index张图
     * @param isColleague
     * @param isCanSave   是否能够保持和分享
     */
    public static void actionShowImageGallery(Activity context, String publicid,
                                              ArrayList<ImageInfo> datas, int index, boolean isColleague,
                                              boolean isCanSave) {
        Intent intent = new Intent();
        intent.setClass(context, MultiImagesFrameActivity.class);
        intent.putExtra("extra_publicId", publicid);
        intent.putExtra("extra_imageinfo_list", datas);
        intent.putExtra("extra_forward_isfromcolleague", isColleague);
        intent.putExtra("isCanSave", isCanSave);
        intent.putExtra(MultiImagesFrameActivity.CLICK_POSITION, index);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * @param context
     * @param publicid
     * @param datas             显示的图片集合列表
     * @param index             显示第index张图
     * @param isColleague
     * @param isCanSave         是否能够保持和分享
     * @param isShowSaveOrShare 是否显示保存或者分享按钮
     */
    public static void actionShowImageGallery(Activity context, String publicid,
                                              ArrayList<ImageInfo> datas, int index, boolean isColleague,
                                              boolean isCanSave,boolean isShowSaveOrShare) {
        // The fullest launcher: every flag the ImageInfo path of onCreate reads is set explicitly.
        Intent intent = new Intent();
        intent.setClass(context, MultiImagesFrameActivity.class);
        intent.putExtra("extra_publicId", publicid);
        intent.putExtra("extra_imageinfo_list", datas);
        intent.putExtra("extra_forward_isfromcolleague", isColleague);
        intent.putExtra("isCanSave", isCanSave);
        intent.putExtra("isShowSaveOrShare", isShowSaveOrShare);
        intent.putExtra(MultiImagesFrameActivity.CLICK_POSITION, index);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }


    @
            Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiimage);

        currentIndex = getIntent().getIntExtra(CLICK_POSITION, -1);
        isFromUserInfo = getIntent().getBooleanExtra(INTENT_IS_FROM_USERINFO, false);
        pictures = (ArrayList<Picture>) getIntent().getSerializableExtra(PARAM_PICTURES);
        // The Picture list is used only when it is non-empty and the start position points at a
        // non-null element; for example, 3 pictures with position 5 fall through to the ImageInfo
        // extras.
        if (pictures != null && !pictures.isEmpty() && pictures.size() > currentIndex && pictures.get(currentIndex) != null) {
            datas = ImageUtils.convertPicturesToImageInfos(pictures);
        } else {

            mPublishId = this.getIntent().getStringExtra("extra_publicId");
            extraImageInfoList = (ArrayList<ImageInfo>) getIntent().getSerializableExtra(
                    "extra_imageinfo_list");
            if (extraImageInfoList != null && extraImageInfoList.size() > 0) {
                for (ImageInfo image : extraImageInfoList) {
                    // Only entries without a URL are filled in: isGifType 1 gives image/gif and
                    // any other value image/png, and the URL is built from the server flag, gif
                    // flag, public id and server id at the controller's big size.
                    if (TextUtils.isEmpty(image.mUrl)) {
                        image.mContentType = (image.isGifType == 1 ? "image/gif" : "image/png");
                        image.mUrl = ImageUtils.makeImageUrl(image.fromServer, image.isGifType, mPublishId, image.idOnServer,
                                ImageController.BigSize.x, ImageController.BigSize.y);
                    }
                }
                datas = extraImageInfoList;
            } else {
                // With no usable images the activity closes, and the return keeps initImageGallery
                // from running with datas still null.
                finish();
                return;
            }
        }
        // These flags are read after the image source is settled, so a finished activity never
        // reads them.
        showBtns = getIntent().getBooleanExtra(EXTRA_SHOW_BTNS, true);
        showIndex = getIntent().getBooleanExtra(EXTRA_SHOW_INDEX, true);
        isCanSave = getIntent().getBooleanExtra("isCanSave", true);
        isShowSaveOrShare = getIntent().getBooleanExtra("isShowSaveOrShare", true);
        isFromColleague = this.getIntent().getBooleanExtra(
                "extra_forward_isfromcolleague", false);

        initImageGallery();
    }

    /**
     * Styles the gallery's overlay buttons and indicator, wires their clicks to onClick, installs
     * the disk-cache file name generator, then hands over the list and the start position.
     */
    private void initImageGallery() {

        imageGallery = (KDGalleryView) findViewById(R.id.gallery);
        if (isFromUserInfo) {
            imageGallery.getMulti_images_frame_root().setBackgroundColor(
                    getResources().getColor(R.color.full_black));
        }
        imageGallery.mMoreVew.setText(getString(R.string.more));
        imageGallery.mMoreVew.setTextColor(getResources().getColor(R.color.primary_light_fc6));
        imageGallery.mMoreVew.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_font_fs3));
        imageGallery.mMoreVew.setBackgroundResource(R.drawable.pic_btn_font);
        imageGallery.tv_original.setText(getResources().getString(R.string.look_original_picture));
        imageGallery.tv_original.setTextColor(getResources().getColor(R.color.primary_light_fc6));
        imageGallery.tv_original.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_font_fs3));
        imageGallery.tv_original.setBackgroundResource(R.drawable.pic_btn_font);
        imageGallery.mIndifyTv.setTextColor(getResources().getColor(R.color.primary_light_fc6));
        imageGallery.mIndifyTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_font_fs2));
        imageGallery.mIndifyTv.setBackgroundResource(R.drawable.pic_tip_number);

        imageGallery.mMoreVew.setOnClickListener(this);

        imageGallery.tv_original.setOnClickListener(this);
        imageGallery.initImageLoaderNameGenerator(ImageLoaderUtils.diskCacheFileNameGenerator());

        imageGallery.setOnItemChangeListener(this);
        imageGallery.showImageList(datas);

        imageGallery.setCurrentIndex(currentIndex);

        // Applied after the list and position are set; onItemChanged repeats this check because it
        // makes the "more" button visible again on each page change.
        if (!showBtns) {
            imageGallery.mMoreVew.setVisibility(View.GONE);
            imageGallery.tv_original.setVisibility(View.GONE);
        }
        if (!showIndex) {
            imageGallery.mIndifyTv.setVisibility(View.GONE);
        }
    }

    @
            Override
    protected void onPause() {
        super.onPause();
        // Cancels the concurrent task registered under mJudgeTaskId, which starts as -1.
        TaskManager.getInstance().getConcurrentEngineManager().cancelById(mJudgeTaskId, true);
    }

    @
            Override
    public void finish() {
        // The transition is set right after super.finish: -1 as the enter animation with head_out
        // for the user-info case, otherwise slide in from the left.
        super.finish();
        if (isFromUserInfo) {
            overridePendingTransition(-1, R.anim.head_out);
        } else {
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    @Override
    public void onClick(View v) {

        // Views are matched by identity; "more" opens the options dialog and "original" starts the
        // full-size download.
        if (v == imageGallery.mMoreVew) {
            showOptDialog();
        }
        else if (v == imageGallery.tv_original) {
            downOriginalImg();

        }

    }

    @Override
    public void onItemChanged(int current) {
        // The "original" button is hidden first and shown again only when the image is marked
        // original and its original is not yet in the disk cache; its label carries the size
        // formatted by StringUtils.getFileSize.
        currentIndex = current;
        imageGallery.tv_original.setVisibility(View.GONE);
        if (datas != null) {
            if (!ImageUtils.isImageOriginalInDiskCache(datas.get(current), mPublishId) && datas.get(current).isOriginal) {
                imageGallery.tv_original.setText(getResources().getString(R.string.look_original_picture) + "(" + StringUtils.getFileSize(String.valueOf(datas.get(current).mSize)) + ")");
                imageGallery.tv_original.setVisibility(View.VISIBLE);
            }
            // Images flagged isSecFile never show the "more" button, which matches showOptDialog
            // refusing them.
            if (datas.get(current).isSecFile) {
                imageGallery.mMoreVew.setVisibility(View.GONE);
            } else {
                imageGallery.mMoreVew.setVisibility(View.VISIBLE);
            }
        }

        // showBtns overrides the visibility chosen above, whatever the current image is.
        if (!showBtns) {
            imageGallery.mMoreVew.setVisibility(View.GONE);
            imageGallery.tv_original.setVisibility(View.GONE);
        }
    }

    @
            Override
    public void onItemLongClick(int position) {
        // A long press opens the same dialog as the "more" button.
        showOptDialog();
    }

    /**
     * Builds the full-size URL (size 0,0, server flag 0), or the document "original" URL when
     * fromServer is 1, writes it into the current item's mUrl and reloads the image.
     */
    private void downOriginalImg() {
        if (datas != null) {
            final int index = imageGallery.getCurrentItem();
            String url = ImageUtils.makeImageUrl(0, datas.get(index).isGifType, mPublishId, datas.get(index).idOnServer, 0, 0);
            if (datas.get(imageGallery.getCurrentItem()).fromServer == 1) {// 公共文档
                url = ImageLoaderUtils.getDocumentPicUrl(datas.get(index).idOnServer, "original");
            }
            if (datas != null) {
                String mUrl = datas.get(imageGallery.getCurrentItem()).mUrl;
                int currentIndex = this.currentIndex;
                // Overwriting mUrl lets the adapter refresh, and later lookups by URL (such as
                // showOptDialog's cache search) use the original image.
                datas.get(imageGallery.getCurrentItem()).mUrl = url;
                final String finalUrl = url;

                final ImageView imageView = ((KDUrlTouchImageView) imageGallery.getCurrentView()).getImageView();
                ImageLoaderUtils.displayImage(this, finalUrl, R.drawable.no_photo, new ImageLoaderUtils.ILoadProgressListener() {

                    @Override
                    public void progress(int progress) {
                    }

                    @Override
                    public void onResourceReady(Bitmap resource,
                                                GlideAnimation<? super Bitmap> glideAnimation) {
                        // GIFs get the decoded bitmap set straight on the view; other images hand
                        // the URL to the touch view through setOriginalUrl.
                        if (datas.get(index).isGifType != 1) {
                            ((KDUrlTouchImageView) imageGallery.getCurrentView()).setOriginalUrl(finalUrl);
                        } else {
                            imageView.setImageBitmap(resource);
                        }
                    }

                    @Override
                    public void onDownloading(long bytesRead, long totalSize) {
                        // Shows download progress on the button; for example, 512 of 2048 bytes
                        // reads as the label followed by "(25.0%)".
                        imageGallery.tv_original.setText(getResources().getString(R.string.look_original_picture) + "(" + String.format("%.1f%%)", (100f * bytesRead / totalSize)));
                    }

                    @Override
                    public void onDownloaded() {
                    }

                    @Override
                    public void onDelivered() {
                        // Once the image is delivered, the button is made invisible but keeps its
                        // space in the layout.
                        imageGallery.tv_original.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onConnecting() {
                        imageGallery.tv_original.setVisibility(View.VISIBLE);
                    }
                });
                // Rebinds the gallery pages so they pick up the replaced mUrl.
                imageGallery.mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens only when buttons are enabled, the gallery index is inside datas and the image is not
     * a secure file; the item list is rebuilt from scratch on every call.
     */
    private void showOptDialog() {
        if (showBtns) {
            final int index = imageGallery.getCurrentItem();
            if (datas != null && datas.size() - 1 >= index && !datas.get(index).isSecFile) {
                if (dialog == null) {
                    dialog = new DialogBottom(this);
                }
                itemIDs = new ArrayList<Integer>();
                // Share and collect are offered only for fromServer values 0 and 1, and only when
                // isShowSaveOrShare is set.
                if (1 == datas.get(index).fromServer || datas.get(index).fromServer == 0) {
                    if (isShowSaveOrShare) {
                        itemIDs.add(com.melvenix.lib.R.string.titlebar_popupwinodw_item_zf);
                        itemIDs.add(com.melvenix.lib.R.string.titlebar_popupwinodw_item_sc);
                    }
                }
                // First looks for a local copy named by the MD5 generator under
                // FileUtils.IMAGE_PATH, and falls back to Glide's disk cache for the same URL.
                String filePath = FileUtils.IMAGE_PATH
                        + mFileNameGenerator.generate(datas.get(index).mUrl);
                File temp = new File(filePath);
                if (temp == null || !temp.exists()) {
                    String url = datas.get(index).mUrl;
                    temp = GlideImageLoader.findInDiskCache(MultiImagesFrameActivity.this, url);
                }
                if (isCanSave) {
                    itemIDs.add(R.string.save_to_local);
                }
                // Cancel is appended last; judgeQrCodeImage relies on this when it inserts the QR
                // item.
                itemIDs.add(R.string.btn_dialog_cancel);
                // With a local file the dialog is shown only after the asynchronous QR scan
                // finishes; without one it opens at once.
                if (null != temp && temp.exists()) {
                    judgeQrCodeImage(temp.getAbsolutePath(), index);
                } else {
                    showOptionDialogNoQrcode(index);
                }
            }
        }
    }

    private void shareImage(final int index) {
        // An image without a message id is shared as a server file built from its server id, name
        // and extension.
        if (TextUtils.isEmpty(datas.get(index).msgId)) {// 微博图片不是消息：按文件服务器上的文件分享
            KdDocInfos file = new KdDocInfos();
            file.fileID = datas.get(index).idOnServer;
            file.fileName = datas.get(index).mName;
            file.fileExt = FileUtils.getExtensionName(file.fileName);
            ActivityIntentTools.gotoPersonContactsSelectAndShare(this, file);
            return;
        }
        // Otherwise the message is loaded from the message cache on a worker task, and success
        // passes the task parameter to the contact picker; failures are ignored.
        final ArrayList<RecMessageItem> recMsgs = new ArrayList<RecMessageItem>();
        TaskManager.getInstance();
        TaskManager.runInConcurrentTaskManager(recMsgs, new TaskManager.TaskRunnable<ArrayList<RecMessageItem>>() {
            @Override
            public void fail(ArrayList<RecMessageItem> param, AbsException e) {
            }

            @Override
            public void run(ArrayList<RecMessageItem> param) throws AbsException {
                recMsgs.add(MsgCacheItem.loadMsg(datas.get(index).msgId));
            }

            @Override
            public void success(ArrayList<RecMessageItem> param) {
                ActivityIntentTools.gotoPersonContactsSelectAndShare(MultiImagesFrameActivity.this, param, null);
            }
        });
    }

    /**
     * Turns an image URL into the local file name that showOptDialog checks under
     * FileUtils.IMAGE_PATH.
     */
    FileNameGenerator mFileNameGenerator = new Md5FileNameGenerator();

    @
            Override
    protected void onDestroy() {
        // Cancels the concurrent task registered under mTaskId before the activity is torn down.
        TaskManager.getInstance().getConcurrentEngineManager().cancelById(mTaskId, true);
        super.onDestroy();
    }


    private void judgeQrCodeImage(String filePath, final int index) {
        // 4: recognise a QR code in the image file
        com.google.zxing.qrinterface.IQrCodeManager qrCodeTaskManager = QrCodeTaskManager.getCurrentOperType(this, 4, filePath);
        qrCodeTaskManager.startOperateQrCode(new IQrCodeResultCallBack() {

            @Override
            public void onResultSuccess(int operateType, Object data) {
                // For non-blank text, cancel is taken out and put back after the QR item so it
                // stays last; for example [save, cancel] becomes [save, qrcode, cancel].
                if (!StringUtils.isStickBlank(data.toString())) {
                    itemIDs.remove(Integer.valueOf(R.string.btn_dialog_cancel));
                    itemIDs.add(R.string.btn_dialog_qrcode);
                    QRImageText = (String) data.toString();
                    itemIDs.add(R.string.btn_dialog_cancel);
                }
                // Both callbacks end by showing the dialog, so each scan opens it exactly once
                // whatever the outcome.
                showOptionDialogNoQrcode(index);
            }

            @Override
            public void onResultFail(String data) {
                LogUtil.d("QRcodeImageF" + data);
                showOptionDialogNoQrcode(index);
            }
        });
    }

    /**
     * Shared by showOptDialog, the QR scan callback and the dialog; it must be filled before
     * showOptionDialogNoQrcode runs.
     */
    List<Integer> itemIDs;

    /**
     * Expects dialog and itemIDs to be prepared by showOptDialog; the dialog is dismissed before
     * each chosen action runs.
     */
    private void showOptionDialogNoQrcode(final int index) {
        dialog.setItemStrsAndListeners(itemIDs, new DialogBottom.DialogBottomItemStrIDsListener() {
            @Override
            public void onItemStrClick(int id) {
                dialog.dismiss();
                switch (id) {
                    // The QR item acts only when non-blank decoded text was stored.
                    case R.string.btn_dialog_qrcode:
                        if (!StringUtils.isStickBlank(QRImageText))
                            decodeTheQrImageText(QRImageText);
                        break;
                    case R.string.save_to_local:
                        // Saves whatever image the gallery itself holds as current.
                        imageGallery.saveToGallery();
                        break;

                    case com.melvenix.lib.R.string.titlebar_popupwinodw_item_zf:
                        shareImage(index);
                        break;
                    case com.melvenix.lib.R.string.titlebar_popupwinodw_item_sc:
                        // Files with fromServer 0 are collected by idOnXtServer, all others by
                        // idOnServer; a JSONException is reported with a long toast.
                        try {
                            DocFileUtil.collectionFile(datas.get(index).fromServer == 0 ? datas
                                            .get(index).idOnXtServer
                                            : datas.get(index).idOnServer,
                                    MultiImagesFrameActivity.this);
                        } catch (JSONException e) {
                            Toast.makeText(MultiImagesFrameActivity.this, "收藏失败",
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        });
        dialog.show();
    }

    private void decodeTheQrImageText(String qrdoceText) {
        // 2: hand the decoded QR text to the QR code handler
        com.google.zxing.qrinterface.IQrCodeManager manager = QrCodeTaskManager.getCurrentOperType(this, 2, qrdoceText);
        // Success needs nothing further here; only a failure is shown, as a code-analysis-failed
        // toast.
        manager.startOperateQrCode(new IQrCodeResultCallBack() {

            @Override
            public void onResultSuccess(int operateType, Object data) {

            }

            @Override
            public void onResultFail(String data) {
                ToastUtils.showMessage(MultiImagesFrameActivity.this, getResources().getString(R.string.code_analysis_failed));
            }
        });

    }
}
