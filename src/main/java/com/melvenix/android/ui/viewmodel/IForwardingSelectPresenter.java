/*
 * Declares the steps for forwarding shared content: attach a view, read the incoming intent, then
 * send to a group or a person.
 */
package com.melvenix.android.ui.viewmodel;

import com.melvenix.android.ui.abstractview.IForwardingSelectView;
import com.dornemex.eas.eclite.model.Group;

/**
 * 点击我们app图标后，选择联系人、群聊等
 * 
 */

public interface IForwardingSelectPresenter {

    void setView(IForwardingSelectView view);

    void getDataFromOutsideIntent();

    void sendFileToGroup(Group group);

    void sendFileToPerson(String userId);
}
