// 替身（stand-in）：代替高德旧版搜索 SDK 的 com.amap.api.search.core.AMapException，只含本项目用到的成员。
package com.amap.api.search.core;

/**
 * 高德搜索异常
 */
public class AMapException extends Exception {

    public static final String ERROR_INVALID_PARAMETER = "无效的参数 - IllegalArgumentException";

    public AMapException(String errorMessage) {
        super(errorMessage);
    }
}
