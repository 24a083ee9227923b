/*
 * Contract for loading a contact list for a given eid as Group objects.
 */
package com.dornemex.eas.eclite.ui.Implements;

import com.dornemex.eas.eclite.model.Group;

import java.util.List;

/**
 * 描述: 获取通讯录列表数据接口
 */
public interface IGetPersonContactList {

    public List<Group> getPersonContactPersonList(String eid);
}
