package com.melvenix.android.ui.model;

import com.dornemex.eas.eclite.message.openserver.PersonsByIdsResponse;

/**
 * 按外部联系人ID查到的外部人员信息，格式与 PersonsByIdsResponse 相同（data 为人员数组）
 */
public class GetExtPersonsByExtIdsResponse extends PersonsByIdsResponse {
}
