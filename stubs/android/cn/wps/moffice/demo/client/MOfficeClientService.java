// 替身（stand-in）：代替 WPS 移动版 SDK 的客户端服务 cn.wps.moffice.demo.client.MOfficeClientService。
// 原服务是与设备上 WPS 程序通信的桥，这里没有 WPS，不提供绑定。
package cn.wps.moffice.demo.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * WPS 客户端服务
 */
public class MOfficeClientService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
