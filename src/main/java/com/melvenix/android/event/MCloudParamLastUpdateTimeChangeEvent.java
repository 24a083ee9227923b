/*
 * Has no fields; receiving an instance is itself the whole message.
 */
package com.melvenix.android.event;

/**
 * @Description:账号中心参数的lasttime改变了---表示集合变化了
 */
public class MCloudParamLastUpdateTimeChangeEvent {
    public MCloudParamLastUpdateTimeChangeEvent(){

    }
}
