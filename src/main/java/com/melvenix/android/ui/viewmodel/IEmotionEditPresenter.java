/*
 * Declares what the emotion-editing screen can ask of its presenter: toggling and querying edit
 * mode, uploading a picked file, deleting checked emotions, reporting check changes and starting
 * an add.
 */
package com.melvenix.android.ui.viewmodel;

import com.melvenix.android.ui.abstractview.IEmotionEditView;
import com.melvenix.android.ui.entity.EmotionEditListItem;

import java.util.List;

public interface IEmotionEditPresenter extends IViewModel {

    void setView(IEmotionEditView iAdContentsView);

    void setEditMode(boolean state);

    boolean getEditMode();

    void uploadFileToServer(String tempUrl);

    void removeEmotion();

    void onItemCheckChange(List<EmotionEditListItem> list);

    void addEmotionAction();

}
