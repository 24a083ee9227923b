/*
 * Answers connectivity questions from Android's ConnectivityManager and WifiManager. The checks
 * cover whether an active network is available, whether it is Wi-Fi, and whether Wi-Fi is both
 * switched on and carrying that network. The two general checks take the same decision steps. They
 * differ only in a toast for a mobile cmwap access point, and both count an unexpected exception
 * as connected.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.melvenix.client.R;

/**
 * 客户端业务无关的网络工具类
 */
public class NetworkUtils {
    /**
     * @Title: isNetConnect
     *
     * @Description: 检测终端是否已经链接网络
     *
     * @param pContext
     *
     * @return boolean
     */
    public static boolean isNetConnect(Context pContext) {

        // Stays false only when the service is missing, there is no active network, or it is
        // unavailable; every other path, including an exception such as a null context, ends true.
        boolean flag = false;
        try {
            ConnectivityManager conn = (ConnectivityManager) pContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn != null) {
                NetworkInfo netWrokInfo = conn.getActiveNetworkInfo();
                if (netWrokInfo == null || !netWrokInfo.isAvailable())
                    flag = false;
                else {
                    // Both outcomes of this mobile cmwap test set true, so the result turns only
                    // on the availability check above.
                    if (netWrokInfo.getTypeName().equalsIgnoreCase("MOBILE")
                            && StringUtils.hasText(netWrokInfo.getExtraInfo())
                            && netWrokInfo.getExtraInfo().equalsIgnoreCase("cmwap"))
                        flag = true;
                    else
                        flag = true;
                }
            }
        } catch (Exception e) {
            flag = true;
        }

        return flag;
    }
    
    /**
     * Returns the same value as isNetConnect in each case, and also shows the note13 message when
     * the active network is mobile on the cmwap access point.
     */
    public static boolean isNetConnectCMWAP(Context pContext) {

        boolean flag = false;
        try {
            ConnectivityManager conn = (ConnectivityManager) pContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn != null) {
                NetworkInfo netWrokInfo = conn.getActiveNetworkInfo();
                if (netWrokInfo == null || !netWrokInfo.isAvailable())
                    flag = false;
                else {
                    if (netWrokInfo.getTypeName().equalsIgnoreCase("MOBILE")	
                            && StringUtils.hasText(netWrokInfo.getExtraInfo())
                            && netWrokInfo.getExtraInfo().equalsIgnoreCase("cmwap")) {
                        // A failed toast is ignored, so the answer still comes back as true.
                        try {
                            ToastUtils.showMessage(pContext, R.string.note13, 0);
                        } catch (Exception e) {
                        }
                        flag = true;
                    } else {
                        flag = true;
                    }
                }
            }
        } catch (Exception e) {
            flag = true;
        }

        return flag;
    }

    /**
     * @Title: isWifiNetConnect
     *
     * @Description: 检测终端网络是否已经通过Wifi链接
     *
     * @param pContext
     *
     * @return boolean 当前网络以Wifi接入 返回true,否则为false
     */
    public static boolean isWifiNetConnect(Context pContext) {
        // Requires the type name to be exactly WIFI (case-sensitive, unlike the MOBILE test) and
        // available; there is no try here, so exceptions reach the caller.
        boolean flag = false;
        ConnectivityManager conn = (ConnectivityManager) pContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            NetworkInfo netWrokInfo = conn.getActiveNetworkInfo();
            if (netWrokInfo != null
                    && netWrokInfo.getTypeName().equals("WIFI")
                    && netWrokInfo.isAvailable())
                flag = true;
        }

        return flag;
    }
    
    public static boolean isWifiOpen(Context ct){
    	boolean isWifiOpen = false;
    	WifiManager wifiManager = (WifiManager) ct.getSystemService(Context.WIFI_SERVICE);
    	
    	try{
    		// Both must hold: Wi-Fi enabled but not the active network gives false, and an
    		// exception from either call, such as a null WifiManager, is swallowed and also gives
    		// false.
    		if (wifiManager.isWifiEnabled() && isWifiNetConnect(ct)){ // 判断wifi是否开启
    			isWifiOpen = true;
    		}
    	}catch(Exception e){
    		
    	}
    	return isWifiOpen;
    }
}
