/*
 * Drives the custom-emotion editing screen: it loads the user's emotion list through one model,
 * turns each entry into a list row, and pushes the rows and a bottom-bar state to the attached
 * view. Outside edit mode the rows start with an add button. In edit mode only emotions are shown,
 * and the bar counts the checked rows for deletion. Adding goes upload file, then add record, then
 * sync; removing sends the checked file ids, then syncs. setView must be called and onCreate must
 * run before any callback or action, since the view and both models are set or created there and
 * then used directly.
 */
package com.melvenix.android.ui.viewmodel;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.dataitem.IEmotionDataItem;
import com.melvenix.android.ui.abstractview.IEmotionEditView;
import com.melvenix.android.ui.entity.EmotionEditListItem;
import com.melvenix.android.ui.model.CustomEmotionModel;
import com.melvenix.android.ui.model.EmotionEditModel;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

public class EmotionEditPresenter implements IEmotionEditPresenter, EmotionEditModel.ICallback, CustomEmotionModel.ICallback {

    protected IEmotionEditView mView;
    private EmotionEditModel mEmotionEditModel;//累粗一些共同业务，服务器上传下载。
    private CustomEmotionModel mCustomEmotionModel;//业务逻辑层
    /**
     * Kept so setEditMode can rebuild rows without refetching; replaced wholesale on each
     * successful load and left as it was when a load fails.
     */
    private List<IEmotionDataItem> mEmotionDataItemList = new ArrayList<IEmotionDataItem>();//一开始从服务器取得的所有表情的信息
    /**
     * Base URL from the last successful load, handed to every row built afterwards.
     */
    private String mBaseUrl = "";//表情文件的根路径

    protected boolean bEditMode = false;//列表是否处于编辑模式
    /**
     * Snapshot of the rows last reported by the view, checked or not; removeEmotion reads only the
     * checked ones, and a mode switch empties it.
     */
    private List<EmotionEditListItem> mSelectList = new ArrayList<EmotionEditListItem>();//记录被选中的表情的列表

    public IEmotionEditView getView() {
        return mView;
    }

    public void setView(IEmotionEditView iAdContentsView) {
        this.mView = iAdContentsView;
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onCreate() {
        mEmotionEditModel = new EmotionEditModel();
        // Registering before the request lets the model report the result back through
        // onGetEmotionItemListSuccess or onGetEmotionItemListFail.
        mEmotionEditModel.register(this);
        mEmotionEditModel.getCustomEmotionItemList();

        mCustomEmotionModel = new CustomEmotionModel();
        // This model reports add, remove and sync results; only the other model fetches the list.
        mCustomEmotionModel.register(this);
    }

    @Override
    public void onCreateView() {

    }

    @Override
    public void onActivityCreated() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroyView() {

    }


    @Override
    public void onDestroy() {
        // Both models are created in onCreate, so this requires onCreate to have run first.
        mEmotionEditModel.unregister(this);
        mCustomEmotionModel.unregister(this);
    }

    /*
      * 把底层数据IEmotionDataItem转换成界面的数据EmotionEditListItem
      * */
    private List<EmotionEditListItem> convertIEmotionDataItem(List<IEmotionDataItem> list, String url, boolean isEditMode) {
        // Builds one row per data item in input order, all unchecked and sharing the same base URL
        // and mode; an empty input yields an empty list.
        List<EmotionEditListItem> resultList = new ArrayList<EmotionEditListItem>();
        EmotionEditListItem item;

        for (IEmotionDataItem idi : list) {
            item = new EmotionEditListItem();
            item.setEmotionDataItem(idi);
            item.setItemType(EmotionEditListItem.ItemType.Default);
            item.setBaseUrl(url);
            item.setEditMode(isEditMode);
            item.setChecked(false);

            resultList.add(item);
        }

        return resultList;
    }

    /*
     * 获取表情添加按钮的数据
     * */
    private EmotionEditListItem obtainAddButton() {
        // The add button wraps a stub data item whose only non-null value is a drawable id; its
        // text, URLs and file id are null and its type is 0.
        EmotionEditListItem addItem = new EmotionEditListItem();
        addItem.setEmotionDataItem(new IEmotionDataItem() {
            @Override
            public String getInfo() {
                return null;
            }

            @Override
            public String getImageUrl() {
                return null;
            }

            @Override
            public int getImageResourceId() {
                return R.drawable.emotion_edit_add;
            }

            @Override
            public String getPreViewUrl() {
                return null;
            }

            @Override
            public String getFileId() {
                return null;
            }

            @Override
            public int getType() {
                return 0;
            }
        });

        // Add type with edit mode off, whatever the mode of the rows beside it.
        addItem.setItemType(EmotionEditListItem.ItemType.Add);
        addItem.setEditMode(false);

        return addItem;
    }

    @Override
    public void onGetEmotionItemListSuccess(List<IEmotionDataItem> list, String url) {
        mEmotionDataItemList.clear();
        mEmotionDataItemList.addAll(list);

        mBaseUrl = url;

        // Rows are always built in non-edit form here and the add button goes first, so 4 emotions
        // render as 5 rows with the button at index 0; bEditMode itself is not changed.
        List<EmotionEditListItem> editList = convertIEmotionDataItem(mEmotionDataItemList, url, false);
        editList.add(0, obtainAddButton());
        mView.renderList(editList);
        // Same bottom-bar arguments that setEditMode uses when edit mode is off.
        mView.renderBottomBar("", "", false, false);
    }

    @Override
    public void onGetEmotionItemListFail() {
        // The cached list and base URL stay unchanged, so a later setEditMode still rebuilds from
        // the last good load, while the screen itself shows only the add button.
        ToastUtils.showMessage(MelvenixApplication.getContext(), "获取自定义表情失败");

        //如果获取失败,仍然显示一个添加按钮
        List<EmotionEditListItem> editList = new ArrayList<EmotionEditListItem>();
        editList.add(0, obtainAddButton());
        mView.renderList(editList);
        mView.renderBottomBar("", "", false, false);
    }

    @Override
    public void onUploadFileToServerSuccess(String fileName, String fileId) {
        // Closes the dialog opened by uploadFileToServer before the add request; the add result
        // arrives in onAddEmotionSuccess or onAddEmotionFail.
        mView.renderDismissWaitDialog();

        mCustomEmotionModel.addCustomEmotion(fileName, fileId);//上传到网络
    }

    @Override
    public void onUploadFileToServerFail() {
        mView.renderDismissWaitDialog();
    }

    @Override
    public void setEditMode(boolean state) {
        // Setting the current mode again does nothing, keeping the rows and selection as they are.
        if (state != bEditMode) {
            bEditMode = state;

            List<EmotionEditListItem> editList = convertIEmotionDataItem(mEmotionDataItemList, mBaseUrl, bEditMode);
            // The add button appears only outside edit mode, so in edit mode the row count equals
            // the emotion count: 5 cached emotions give "总共5个表情" and "删除（0）".
            if (!bEditMode) {
                editList.add(0, obtainAddButton());
            }

            mView.renderList(editList);
            if (bEditMode) {
                String topStr = "总共" + editList.size() + "个表情";
                mView.renderBottomBar(topStr, "删除（0）", false, true);
            } else {
                mView.renderBottomBar("", "", false, false);
            }

            // The rebuilt rows are all unchecked, so the old selection is dropped to match.
            mSelectList.clear();
        }
    }

    @Override
    public boolean getEditMode() {
        return bEditMode;
    }

    @Override
    public void uploadFileToServer(String tempUrl) {
        // Either upload callback closes this dialog.
        mView.renderShowWaitDialog("请稍等");

        List<String> urlList = new ArrayList<String>();
        urlList.add(tempUrl);
        mEmotionEditModel.uploadFile(urlList);
    }

    @Override
    public void removeEmotion() {
        mView.renderShowWaitDialog("请稍等");

        List<String> idList = new ArrayList<String>();
        // Only checked rows contribute file ids; with none checked, the dialog is closed straight
        // away and no request is sent.
        for (EmotionEditListItem item : mSelectList) {
            if (item.isChecked()) {
                idList.add(item.getEmotionDataItem().getFileId());
            }
        }

        if (idList.size() > 0) {
            // onRemoveEmotionSuccess or onRemoveEmotionFail closes the dialog.
            mCustomEmotionModel.removeCustomEmotion(idList);
        } else {
            mView.renderDismissWaitDialog();
        }
    }

    @Override
    public void onItemCheckChange(List<EmotionEditListItem> list) {
        // The view's list replaces the stored one rather than merging with it.
        mSelectList.clear();
        mSelectList.addAll(list);

        // Outside edit mode the selection is stored but the bar is left alone; in edit mode, 12
        // rows with 3 checked give "总共12个表情", "删除（3）" and true as the third argument.
        if (bEditMode) {
            int selectCount = 0;
            for (EmotionEditListItem item : mSelectList) {
                if (item.isChecked()) {
                    selectCount++;
                }
            }

            String topStr = "总共" + mSelectList.size() + "个表情";
            String deleteStr = "删除（" + selectCount + "）";

            mView.renderBottomBar(topStr, deleteStr, selectCount > 0, true);
        }
    }

    @Override
    public void addEmotionAction() {
        //判断用户是否添加进度已达150上限
        if (mEmotionEditModel.getCustomEmotionItemCount() <= 150) {
            mView.getPicFromContent();
        } else {
            mView.renderTip("你添加的表情已达到上限，请删除部分后再试。");
        }
    }


    @Override
    public void onAddEmotionSuccess() {
        // A successful add only starts a sync; the list is refetched when
        // onEmotionDataSourceChange fires.
        mCustomEmotionModel.syncCustomEmotion();
    }

    @Override
    public void onAddEmotionFail() {

    }

    @Override
    public void onRemoveEmotionSuccess() {
        mCustomEmotionModel.syncCustomEmotion();

        mView.renderDismissWaitDialog();
    }

    @Override
    public void onRemoveEmotionFail() {
        mView.renderDismissWaitDialog();
    }

    @Override
    public void onSyncEmotionSuccess() {

    }

    @Override
    public void onSyncEmotionFail() {

    }

    @Override
    public void onEmotionDataSourceChange() {
        // Refetching rebuilds the rows through onGetEmotionItemListSuccess, which renders the
        // non-edit layout with the add button.
        mEmotionEditModel.getCustomEmotionItemList();
    }
}
