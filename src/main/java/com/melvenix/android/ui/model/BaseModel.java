/*
 * Base for observer-style models that push typed updates to registered clients. Clients are held
 * through weak references, so a client that has been garbage collected drops out the next time the
 * list is walked. Subclasses decide how each update type reaches a client in notifyClient, and
 * handle main-thread messages in handleMsg. A main-looper Handler runs delayed notifications and
 * messages on the UI thread.
 */
package com.melvenix.android.ui.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Model基类
 *
 */
public abstract class BaseModel<Client, Type> {
    /**
     * Holding weak references means the model never keeps a client alive. Cleared entries are
     * pruned during register, unregister and notifyAllClients.
     */
    protected List<WeakReference<Client>> mClients = new LinkedList<WeakReference<Client>>();//客户端列表
    protected Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    };//界面Handler

    /**
     * 处理消息
     * @param msg
     */
    protected abstract void handleMsg(Message msg);

    /**
     * 注册客户端
     * @param client
     */
    public synchronized void register(Client client) {
        // A null client is ignored. A client that is already registered, compared by identity, is
        // not added a second time.
        if (client == null) {
            return;
        }
        Iterator<WeakReference<Client>> it = mClients.iterator();
        Client c;
        while (it.hasNext()) {
            c = it.next().get();
            if (c == null) {
                it.remove();
            } else if (c == client) {
                return;
            }
        }
        mClients.add(new WeakReference<Client>(client));
    }

    /**
     * 撤销注册客户端
     * @param client
     */
    public synchronized void unregister(Client client) {
        // Removes every entry for this client and prunes cleared references on the way. Unknown
        // clients are ignored.
        Iterator<WeakReference<Client>> it = mClients.iterator();
        Client c;
        while (it.hasNext()) {
            c = it.next().get();
            if (c == null) {
                it.remove();
            } else if (c == client) {
                it.remove();
            }
        }
    }

    /**
     * 延迟通知所有客户端
     * @param type
     * @param datas
     */
    protected synchronized void notifyAllClientsDelay(int delay, final Type type, final Object... datas) {
        // Runs on the main thread after delay milliseconds with the same type and data array. The
        // lock is not held while it waits.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyAllClients(type, datas);
            }
        }, delay);
    }

    /**
     * 通知所有客户端
     * @param type
     * @param datas
     */
    protected synchronized void notifyAllClients(Type type, Object... datas) {
        // Iterates while holding the lock. notifyClient must not register or unregister on this
        // model, because that would change the list during the loop.
        Iterator<WeakReference<Client>> it = mClients.iterator();
        Client c;
        while (it.hasNext()) {
            c = it.next().get();
            if (c == null) {
                it.remove();
            } else {
                notifyClient(c, type, datas);
            }
        }
    }

    /**
     * 通知指定客户端
     * @param client
     * @param type
     * @param datas
     */
    protected abstract void notifyClient(Client client, Type type, Object... datas);
}
