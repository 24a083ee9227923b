/*
 * Lets the user manage a grid of custom emotion images: add one from the picker, select some and
 * delete them. EmotionEditPresenter holds the edit mode and item list, while this activity turns
 * taps into presenter calls and implements IEmotionEditView only to draw what it is handed or to
 * launch the picker. The title bar's right button, grid taps and the bottom delete button all go
 * to the presenter, and each lifecycle callback is relayed to it. A picked image returns in
 * onActivityResult: a GIF is size-checked and uploaded as-is, and any other image is downscaled,
 * saved locally and then uploaded.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melvenix.android.dailog.MyDialogBase;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.abstractview.IEmotionEditView;
import com.melvenix.android.ui.adapter.EmotionEditAdapter;
import com.melvenix.android.ui.entity.EmotionEditListItem;
import com.melvenix.android.ui.viewmodel.EmotionEditPresenter;
import com.melvenix.android.ui.viewmodel.IEmotionEditPresenter;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.support.lib.DialogFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EmotionEditActivity extends SwipeBackActivity implements IEmotionEditView,View.OnClickListener{
    private final String GET_PICTURE_RESULT="getPicture";
    /**
     * Request code for the picker launched in getPicFromContent; onActivityResult acts only on
     * results carrying this code.
     */
    private final int REQUEST_CODE_GET_PHOTO=0;

    private RecyclerView gallery;
    private EmotionEditAdapter mEmotionEditAdapter;

//============底部============
    //底部条目
    private View mBottomBar;
    //图片选择数量显示
    private TextView mEmotionCount;
    //图片删除按钮
    private TextView mEmotionDelete;
    //============底部END============
    private IEmotionEditPresenter mPresenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_emotion_edit_layout);

        initLayout();

        // initLayout has already run, so the adapter and bottom-bar views exist before the
        // presenter is created, started with onCreate and given this activity as its view.
        mPresenter=new EmotionEditPresenter();
        mPresenter.onCreate();
        mPresenter.setView(this);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.emotion_edit_title);
        mTitleBar.setRightBtnText(R.string.emotion_edit_right_button_text);
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles edit mode and swaps the right button label to match: the edit label in
                // normal mode, the cancel label while editing. The delete confirmation resets the
                // same label, so both places must stay in step.
                if(mPresenter.getEditMode()){
                    //切换到普通模式
                    mPresenter.setEditMode(false);
                    mTitleBar.setRightBtnText(R.string.emotion_edit_right_button_text);
                }else {
                    //切换到编辑模式
                    mPresenter.setEditMode(true);
                    mTitleBar.setRightBtnText(R.string.btn_cancel);
                }
            }
        });
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initLayout() {
        mEmotionCount= (TextView) findViewById(R.id.tv_count);
        mEmotionDelete= (TextView) findViewById(R.id.tv_remove);
        mEmotionDelete.setOnClickListener(this);
        mBottomBar=findViewById(R.id.bottom_bar);

        gallery = (RecyclerView) findViewById(R.id.gallery_grid);
        // Four columns, scrolling vertically.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(this,4);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gallery.setLayoutManager(gridLayoutManager);

        mEmotionEditAdapter=new EmotionEditAdapter(this);
        gallery.setAdapter(mEmotionEditAdapter);

        mEmotionEditAdapter.setItemClickListener(new EmotionEditAdapter.OnItemListener<EmotionEditListItem>() {
            @Override
            public void onItemClick(EmotionEditListItem dataItem) {
                // The Add tile starts the add flow. Any other tile counts as a selection change,
                // and the presenter gets the whole adapter list rather than the tapped item.
                if(dataItem.getItemType() == EmotionEditListItem.ItemType.Add){
                    mPresenter.addEmotionAction();
                }else {
                    mPresenter.onItemCheckChange(mEmotionEditAdapter.getData());
                }
            }
        });
    }

    @Override
    public void getPicFromContent() {
        Intent intent = Utils.getPicFromSDCard(this);
        // A null intent means nothing is launched, and a failure to start the activity is only
        // logged, so the user sees no feedback in either case.
        if(intent!=null){
            try {
                startActivityForResult(intent,REQUEST_CODE_GET_PHOTO);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void renderTip(String tip) {
        ToastUtils.showMessage(this,tip);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPresenter.onStop();
    }

    /**
     * Builds a .jpg file under FileUtils.IMAGE_PATH, named from the current second plus a suffix
     * from _0 to _99, and takes the first name not already on disk. Two calls in the same second
     * therefore get _0 and _1. If all 100 names exist, the loop runs out and the existing _99 file
     * is returned.
     */
    public File createFilePhoto() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted 'IMG' is literal text; the rest is a timestamp to the second.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        File tempFile = null;
        for (int i = 0; i < 100; i++) {
            String indexStr = "_" + i;
            tempFile = new File(FileUtils.IMAGE_PATH, dateFormat.format(date) + indexStr + ".jpg");
            if (!tempFile.exists()) {
                break;
            }
        }
        return tempFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored.
        if(resultCode==RESULT_OK){
            if(requestCode==REQUEST_CODE_GET_PHOTO){
                Uri uri=data.getData();
                // The content URI is resolved to a file path, and the result is dropped silently
                // if no file exists there.
                String path=ImageUtils.getRealFilePath(this,uri);
                File f=new File(path);
                if(!f.exists()){
                    return;
                }
                String fullName=f.getName();
                // The extension keeps its dot and is compared in lower case, so "a.GIF" gives
                // ".GIF" and then ".gif". A name with no dot gives "" and goes down the bitmap
                // branch.
                int lastPointIndex=fullName.lastIndexOf(".");
                String type=lastPointIndex<0?"":fullName.substring(lastPointIndex,fullName.length());
                if(type.toLowerCase().equals(".gif")){

                    // GIFs are capped at 512000 bytes (500 × 1024); a 600000-byte GIF is refused
                    // with a toast and never uploaded.
                    if(f.length()>512000l){
                        ToastUtils.showMessage(EmotionEditActivity.this, "您上传的表情尺寸过大，无法添加");
                        return;
                    }
                    mPresenter.uploadFileToServer(path);
            } else {

                    // Other formats are decoded by Glide into a bitmap no larger than 280×280,
                    // skipping both memory and disk cache. The callback then saves the bitmap and
                    // uploads the saved path, so the upload happens after this method has
                    // returned.
                    Glide.with(this).load(uri)
                            .asBitmap()
                            .skipMemoryCache(true)
                            //去除本地缓存
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .override(280, 280)
                            .into(new SimpleTarget<Bitmap>() {

                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    Date date = new Date(System.currentTimeMillis());
                                    // The saved bitmap is named with the same
                                    // 'IMG'_yyyyMMdd_HHmmss timestamp as createFilePhoto, but
                                    // without its numeric suffix.
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");

                                    String path = ImageUtils.saveLocalPicToAlbum(dateFormat.format(date), 100, resource);

                                    mPresenter.uploadFileToServer(path);
                                }
                            });
            }
            }
        }
    }

    @Override
    public void renderList(List<EmotionEditListItem> listItems) {
        // Replaces the adapter's whole list and redraws every cell.
        mEmotionEditAdapter.setData(listItems);
        mEmotionEditAdapter.notifyDataSetChanged();
    }

    @Override
    public void renderShowWaitDialog(String waitMsg) {
        // Goes through LoadingDialog's shared instance; renderDismissWaitDialog closes it through
        // that same instance.
        LoadingDialog.getInstance().showLoading(this,waitMsg);
    }

    @Override
    public void renderDismissWaitDialog() {
        LoadingDialog.getInstance().dismissLoading();
    }

    @Override
    public void gotoCropPicture(String path) {


    }

    @Override
    public void renderBottomBar(String content, String deleteContent,boolean deleteBtnEnable,boolean bottomBarVisible) {
        mEmotionCount.setText(content);
        mEmotionDelete.setText(deleteContent);
        mEmotionDelete.setEnabled(deleteBtnEnable);
        // GONE also removes the bar from the layout, so it takes no space while hidden.
        mBottomBar.setVisibility(bottomBarVisible?View.VISIBLE:View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_remove://删除

                // Deletion happens only after confirmation; the cancel button is given no
                // listener.
                DialogFactory.showMyDialog2Btn(this, "是否删除选中表情", "",
                        "取消", null, "确定", new MyDialogBase.onBtnClickListener() {
                            @Override
                            public void onBtnClick(View v) {
                                // On confirm, the presenter removes the selection and leaves edit
                                // mode, and the title button label returns to its normal text,
                                // matching the toggle in initTitleBar.
                                mPresenter.removeEmotion();
                                mPresenter.setEditMode(false);
                                mTitleBar.setRightBtnText(R.string.emotion_edit_right_button_text);
                            }
                        });
                break;
            default:
        }
    }
}
