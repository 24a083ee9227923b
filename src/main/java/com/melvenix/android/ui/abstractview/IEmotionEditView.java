/*
 * Contract a presenter uses to drive an emotion-editing screen: wait dialogs, tips, list and
 * bottom-bar rendering, picture cropping and picking content.
 */
package com.melvenix.android.ui.abstractview;

import com.melvenix.android.ui.entity.EmotionEditListItem;

import java.util.List;

public interface IEmotionEditView {
    void renderShowWaitDialog(String msg);

    void renderDismissWaitDialog();

    void renderTip(String msg);

    void gotoCropPicture(String path);

    void renderList(List<EmotionEditListItem> list);

    void renderBottomBar(String imgPath, String txt, boolean downloadFlag, boolean rightEnable);

    void getPicFromContent();
}
