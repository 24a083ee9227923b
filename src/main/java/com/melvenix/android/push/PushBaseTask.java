/*
 * Base for a push connection. startConnet refuses duplicate attempts using ifConnetRunning and the
 * PushStatus state, marks the connection as connecting, posts a status event, then calls
 * initConnetion and connet with a listener. That listener's callbacks update the flag, PushStatus
 * and the shared event, and onClose leads to retryConnet, which updates the retry count and
 * schedules a delayed reconnect. trySendMsg sends only while open and otherwise triggers a retry.
 * An optional 30-second countdown closes and retries when it expires.
 */
package com.melvenix.android.push;

import android.text.TextUtils;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.event.ConnetStatusEvent;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.TimerUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PushBaseTask {
    
    private TimerUtils mTimer = null;
    
    /**
     * True only while an attempt is in flight: set before initConnetion, cleared by every listener
     * callback and by close.
     */
    private AtomicBoolean ifConnetRunning = new AtomicBoolean(false);
    
    /**
     * One event object is mutated and reposted each time, so fields not set for a post keep
     * earlier values; for example failedMsg stays set after a later success.
     */
    ConnetStatusEvent event = new ConnetStatusEvent();

    public void close() {
        // The flag and status are reset before the transport closes, so a later startConnet is not
        // blocked by this connection.
        ifConnetRunning.set(false);
        PushUtils.logcat("close ifConnetRunning == " + ifConnetRunning.get());
        PushStatus.setUnconneted();
        closeConnet();
    }

    
    public void startConnet() {  
        PushUtils.logcat("PushBaseTask startConnet isConnetunable = " + PushStatus.isConneteUnable() + " and isOpen = " + isOpen() + " or isConneting = " + isConnecting() + " and ifConnetRunning = " + ifConnetRunning.get());
        
        if (!PushStatus.isConneteUnable()) {
            // All three guards must pass; if the status is already open or connecting, or an
            // attempt is running, the call does nothing.
            if (!isOpen() && !isConnecting() && !ifConnetRunning.get()) {
                ifConnetRunning.set(true);
                PushStatus.setConneting();
                // The event status uses 1 for connecting, 0 for connected and 2 for failed or
                // closed.
                event.status = 1;
                BusProvider.postOnMain(event);
                PushUtils.logcat("startConnet ifConnetRunning === " + ifConnetRunning.get());
                ConnetListener listener = new ConnetListener() {
                    
                    @Override
                    public void onSuccess() {   
                        ifConnetRunning.set(false);
                        PushStatus.setConneted();
                        PushUtils.logcat("===== conn success == ifConnetRunning === " + ifConnetRunning.get());
                        event.status = 0;
                        // The retry count is captured before resetRetryCount, so subscribers see
                        // how many retries the connection took.
                        event.retryCount = PushStatus.getRetryCount();
                        BusProvider.postOnMain(event);
                        cancelConnetCountDownTimer();
                        PushStatus.resetRetryCount();
                        //连接成功将该模式设为非严格模式
                        if (2 == AppPrefs.getWebSocketMode()) {
                            PushUtils.switchWebsocketModeTask(true);
                        }
                        // Ping starts first, then queries queued while offline run, then the
                        // command check task starts.
                        PushUtils.startPingTask();
                        PushStatus.execQueryCmdAfterConneted();
                        PushUtils.startCheckCmdTask();
                    }

                    @Override
                    public void onFailed(String errMsg) {
                        ifConnetRunning.set(false);
                        PushStatus.setUnconneted();
                        PushUtils.logcat("onFailed ifConnetRunning == " + ifConnetRunning.get() + "===" + errMsg);
                        // onFailed fills the event without posting it; the onClose that
                        // OKHttpWSPush sends right after posts it.
                        event.status = 2;
                        event.failedMsg = errMsg;
                        cancelConnetCountDownTimer();
                        
                    }

                    @Override
                    public void onClose(String closeReason) {
                        ifConnetRunning.set(false);
                        PushStatus.setUnconneted();
                        PushUtils.logcat("onClose ifConnetRunning == " + ifConnetRunning.get() + "===" + closeReason);
                        event.closeMsg = closeReason;
                        event.status = 2;
                        event.retryCount = PushStatus.getRetryCount();
                        BusProvider.postOnMain(event);
                        // Every close, whether by server, failure or network, goes on to
                        // retryConnet.
                        retryConnet();
                    }
                    };
                initConnetion(listener);
                connet(listener);
            }
        } else {
            PushUtils.cancelPingTask();
            PushUtils.cancelConnetDelayTask();
        }

    }
    
    protected void retryConnet() {
        // The countdown is cancelled first so its expiry cannot trigger a second retry.
        cancelConnetCountDownTimer();
        //第2次重试时连接模式不是非严格模式则切换为非严格模式
        if (2 == AppPrefs.getWebSocketMode()) {
            // The count is read before setRetryCount below updates it.
            if (PushStatus.getRetryCount() == 2) {
                PushUtils.switchWebsocketModeTask(true);
            }
        }
        PushUtils.logcat("PushBaseTask retryConnet : PushStatus.isConneteUnable == " + PushStatus.isConneteUnable());
        // When connecting is disabled, nothing is scheduled and the ping task is left as it is.
        if (!PushStatus.isConneteUnable()) {
            PushUtils.cancelPingTask();
            PushStatus.setRetryCount();
            PushUtils.startConnetDelayTask();                
        }
    }
    
    protected abstract void initConnetion(final ConnetListener listener);
    
    protected abstract void connet(final ConnetListener listener);
    
    protected abstract void closeConnet();

    public void trySendMsg(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            PushUtils.logcat("trySendMsg == " + msg);
            // When connecting is disabled, the message is dropped and the user is logged out. When
            // the connection is simply not open, it is also dropped here and only a reconnect is
            // started.
            if (PushStatus.isConneteUnable()) {
                PushUtils.logcat("trySendMsg =不可连接执行断开= ");
                PushUtils.userLogOut();
            } else if (isOpen()) {
                sendMsg(msg);
            } else {
                retryConnet();
            }
        }       
    }
    
    protected abstract void sendMsg(String msg);
    
    protected void onReceiveMessage(String message) {
        PushUtils.logcat("onReceiveMessage == " + message);
        PushStatus.receiveMessage(message);
    }
    
    public abstract boolean isConnecting();

    public abstract boolean isOpen();

    public abstract boolean isClosing();

    public abstract boolean isFlushAndClose();

    public abstract boolean isClosed();
    
    protected void startConnetCountDownTimer() {
        if (mTimer == null) {
            mTimer = new TimerUtils();
        }
        // 30 * 1000 gives 30000 ms. On expiry it closes the connection and retries, and the same
        // TimerUtils instance is reused on later starts.
        mTimer.startTimer(30 * 1000, new TimerUtils.TimerListener() {
            
            @Override
            public void timeOnTick(long millisUntilFinished) {
                
            }
            
            @Override
            public void timeOnFinish() {
                PushUtils.logcat("startConnetCountDownTimer =超时了需要关闭重连= " + (mTimer != null ? mTimer : null));
                close();
                retryConnet();
            }

        });
        PushUtils.logcat("startConnetCountDownTimer =开始计时 mTimer == " + mTimer);
    }
    
    protected void cancelConnetCountDownTimer() {
        PushUtils.logcat("cancelConnetCountDownTimer mTimer == " + mTimer);
        if (mTimer != null) {
            mTimer.cancelTimer();
        }
    }
    
}
