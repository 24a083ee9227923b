// 替身（stand-in）：代替微信开放 SDK（旧 libammsdk）的 com.tencent.mm.sdk.openapi.IWXAPIEventHandler。
package com.tencent.mm.sdk.openapi;

/**
 * 接收微信请求与结果的回调
 */
public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
