/*
 * Process-wide singleton that forwards every operation to a single OKHttpWSPush it creates, so all
 * callers share one connection. The connection state, flag, timer and event live in that wrapped
 * task, not in the proxy.
 */
package com.melvenix.android.push;

public class PushProxy extends PushBaseTask { 
    
    private static PushProxy instance = null;
    
    private PushBaseTask pushTask = null;
    
    private PushProxy() {
        // The only place where the transport implementation is chosen.
        pushTask = new OKHttpWSPush();
    }

    public static PushProxy getInstance() {
        // The instance is created on the first call and returned by every later call.
        if (instance == null) {
            instance = new PushProxy();
        }
        return instance;
    }
    
    @Override
    public void close() {
        pushTask.close();
    }

    public void startConnet() {
        pushTask.startConnet();
    }

    @Override
    protected void retryConnet() {
        // Calling the protected methods on pushTask compiles because both classes are in this
        // package.
        pushTask.retryConnet();
        
    }

    public void trySendMsg(String msg) {
        pushTask.trySendMsg(msg);        
    }
    
    @Override
    protected void onReceiveMessage(String message) {
        pushTask.onReceiveMessage(message);
    }

    @Override
    protected void startConnetCountDownTimer() {
        pushTask.startConnetCountDownTimer();
    }

    @Override
    protected void cancelConnetCountDownTimer() {
        pushTask.cancelConnetCountDownTimer();
    }

    @Override
    protected void initConnetion(ConnetListener listener) {
        pushTask.initConnetion(listener);
    }

    @Override
    protected void connet(ConnetListener listener) {
        pushTask.connet(listener);
    }

    @Override
    protected void closeConnet() {
        pushTask.closeConnet();
    }

    @Override
    protected void sendMsg(String msg) {
        pushTask.sendMsg(msg);
    }

    @Override
    public boolean isConnecting() {
        return pushTask.isConnecting();
    }

    @Override
    public boolean isOpen() {
        return pushTask.isOpen();
    }

    @Override
    public boolean isClosing() {
        return pushTask.isClosing();
    }

    @Override
    public boolean isFlushAndClose() {
        return pushTask.isFlushAndClose();
    }

    @Override
    public boolean isClosed() {
        return pushTask.isClosed();
    }


}
