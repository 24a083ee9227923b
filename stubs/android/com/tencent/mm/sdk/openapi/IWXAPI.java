// 替身（stand-in）：代替微信开放 SDK（旧 libammsdk）的 com.tencent.mm.sdk.openapi.IWXAPI，只含本项目用到的成员。
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * 微信开放接口
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
