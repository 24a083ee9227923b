/*
 * Base worker thread: each instance starts itself when constructed, then loops taking messages
 * from its queue and passing those with a non-negative what to the subclass's handleMessage.
 * Messages are posted with a due time of SystemClock.uptimeMillis plus a delay. Subclasses report
 * results through invokeListener to the registered listeners whose type matches.
 */
package com.dornemex.eas.eclite.service;

import android.os.SystemClock;

import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @ClassName: EcLiteBaseService
 * @Description: 消息部分的服务基类, 包含消息处理循环,消息添加,消息删除,侦听添加,侦听删除,以及服务关闭接口;
 * 
 */
abstract class EcLiteBaseService extends Thread {

	private AtomicBoolean running = new AtomicBoolean(true);
	private EcLiteServiceMessageQueue queue = new EcLiteServiceMessageQueue();
	private List<EcLiteMessageCallback> listeners = new LinkedList<EcLiteMessageCallback>();

	EcLiteBaseService() {
		// The thread name is the subclass's simple name, which the start and stop log lines use.
		setName(this.getClass().getSimpleName());
		this.start();
		LogUtil.i(EcLite.TAG, getName() + " start");
	}

	/**
	 * 添加监听
	 * 
	 * @param linstener
	 */
	public void addListener(EcLiteMessageCallback linstener) {
		// 为了避免重复添加同一个监听, 需要先尝试移除
		removeListener(linstener);
		listeners.add(linstener);
	}

	/**
	 * 移除监听
	 * 
	 * @param linstener
	 */
	public void removeListener(EcLiteMessageCallback linstener) {
		listeners.remove(linstener);
	}

	/**
	 * 移除所有监听
	 */
	public void removeAllListener() {
		listeners.clear();
	}

	/**
	 * 请求关闭服务
	 */
	public void destroyService() {
		LogUtil.i(EcLite.TAG, getName() + " ondestroy");
		// Clearing running only ends the loop at its next check, so a stop message is also queued
		// to end it from inside the loop.
		this.running.set(false);
		EcLiteServiceMessage msg = new EcLiteServiceMessage();
		// 负值消息使处理循环退出
		msg.what = -10;
		queue.enqueueMessage(msg, SystemClock.uptimeMillis());
	}

	/**
	 * 发送消息
	 * 
	 * @param msg
	 * @param time
	 */
	public void sendMessage(EcLiteServiceMessage msg, int time) {
		// time is a delay in milliseconds; 0 makes the message due at once.
		queue.enqueueMessage(msg, time + SystemClock.uptimeMillis());
	}

	/**
	 * 删除消息队列中的msg
	 * 
	 * @param msg
	 */
	public void removeMessage(int msg) {
		queue.removeMessages(msg);
	}

	/**
	 * 判断消息队列中是否包含msg
	 * 
	 * @param msg
	 * @return
	 */
	public boolean isContainMessage(int msg) {
		return queue.containMessage(msg);
	}

	/**
	 * 线程循环， 进行消息处理
	 */
	public void run() {

		while (running.get()) {
			// Exceptions from next or handleMessage are swallowed, so one failing message does not
			// end the thread.
			try {
				EcLiteServiceMessage item = queue.next();
				if (item.what >= 0) {
					handleMessage(item);
				} else {
					this.running.set(false);
					break;
				}
			} catch (Exception e) {
			}
		}
		LogUtil.i(EcLite.TAG, getName() + " stop");
	}

	abstract void handleMessage(EcLiteServiceMessage item);

	/**
	 * 通知对应类型的监听
	 * 
	 * @param msgType
	 * @param resp
	 */
	protected void invokeListener(int msgType, Response resp) {
		// Only callbacks whose getType equals msgType run; an exception in one is logged and the
		// rest still run.
		for (EcLiteMessageCallback callback : listeners) {
			if (callback.getType() == msgType) {
				try {
					callback.callback(resp);
				} catch (Exception ex) {
					LogUtil.e(EcLite.TAG, ex.getMessage(), ex);
				}
			}
		}
	}

}
