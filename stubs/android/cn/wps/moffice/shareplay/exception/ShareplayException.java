// 替身（stand-in）：代替 WPS 共享播放 SDK 的 cn.wps.moffice.shareplay.exception.ShareplayException。
package cn.wps.moffice.shareplay.exception;

/**
 * 共享播放异常
 */
public class ShareplayException extends Exception {

    public ShareplayException(String message) {
        super(message);
    }
}
