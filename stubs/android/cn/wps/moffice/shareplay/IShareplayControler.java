// 替身（stand-in）：代替 WPS 共享播放 SDK 的接口 cn.wps.moffice.shareplay.IShareplayControler，只含本项目用到的成员。
package cn.wps.moffice.shareplay;

import cn.wps.moffice.shareplay.exception.ShareplayException;

/**
 * WPS 共享播放控制
 */
public interface IShareplayControler {

    /** 状态：正在共享 */
    int STATE_PLAYING = 3;
    /** 状态：共享已结束 */
    int STATE_FINISHED = 2;
    /** 状态：已退出共享 */
    int STATE_EXIT = 4;

    void startShareplay(String filePath, String password) throws ShareplayException;

    void joinShareplay(String accessCode, String server) throws ShareplayException;

    void finishShareplay();

    void backToShareplay();

    void checkShareplayState();

    void dispose();

    /**
     * 共享播放的回调
     */
    interface ReceiverCallback {
        /** 发起共享成功，得到接入码和服务器 */
        void onReceive(String accessCode, String server);

        /** 连接结果：0 已连接，1 无法建立连接 */
        void onReceiveConnCode(int connCode);

        /** 共享状态 */
        void onReceiveState(int state);
    }
}
