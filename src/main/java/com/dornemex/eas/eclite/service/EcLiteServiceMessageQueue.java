/*
 * Keeps pending service messages in a singly linked list sorted by when, and every change is made
 * under the queue's own monitor. enqueueMessage inserts and notifies, next blocks a consumer until
 * the head is due, and removeMessages unlinks and recycles messages by what. size counts the
 * queued messages.
 */
package com.dornemex.eas.eclite.service;

import android.os.SystemClock;
import android.util.AndroidRuntimeException;

class EcLiteServiceMessageQueue {
    EcLiteServiceMessage mMessages;

    int size = 0;

    /***
     * 检查消息队列是否包含 { what } message.
     */
    final boolean containMessage(int what) {
        // Tests the head, then each successor in turn, so every node is checked.
        synchronized (this) {
            EcLiteServiceMessage p = mMessages;
            if (p != null && p.what == what) {
                return true;
            }
            //依次检查后续的消息
            for (; p != null; ) {
                EcLiteServiceMessage n = p.next;
                if (n != null && n.what == what) {
                    return true;
                }
                p = n;
            }
            return false;
        }
    }

    /**
     * 按 when 排序将消息加入消息队列，并唤醒等待中的消息循环。
     */
    final boolean enqueueMessage(EcLiteServiceMessage msg, long when) {
        // A nonzero when marks a message as already queued, so it cannot be added twice.
        if (msg.when != 0) {
            throw new AndroidRuntimeException(msg + " This message is already in use.");
        }

        synchronized (this) {
            size++;

            msg.when = when;
            EcLiteServiceMessage p = mMessages;
            // A when of 0 always becomes the new head, even ahead of messages already queued with
            // when 0.
            if (p == null || when == 0 || when < p.when) {
                // New head, wake up the event queue if blocked.
                msg.next = p;
                mMessages = msg;
                this.notify();
            } else {
                // Inserted within the middle of the queue.
                EcLiteServiceMessage prev = null;
                for (; ; ) {
                    prev = p;
                    p = p.next;
                    // Breaks only on a strictly later time, so equal times stay in arrival order:
                    // inserting 20 into 10, 20, 30 gives 10, 20, new 20, 30.
                    if (p == null || when < p.when) {
                        break;
                    }
                }
                msg.next = p; // invariant: p == prev.next
                prev.next = msg;
                this.notify();
            }
        }
        return true;
    }

    public int getSize() {
        return size;
    }

    final EcLiteServiceMessage next() {
        for (; ; ) {
            long nextPollTimeoutMillis = 0;
            long now;
            synchronized (this) {
                now = SystemClock.uptimeMillis();
                EcLiteServiceMessage msg = pullNextLocked(now);
                if (msg != null) {
                    size--;
                    return msg;
                }
            }

            //没有到期的消息：有消息时等到它的时间，队列为空时一直等到有新消息
            synchronized (this) {
                // mMessages is read again under this lock, so a message enqueued after the first
                // block is still seen. For example, a head due at 1500 with now at 1000 waits 500
                // ms, while a head already due (gap of zero or less) skips waiting and loops. An
                // interruption is swallowed and the loop retries.
                try {
                    if (mMessages != null) {
                        nextPollTimeoutMillis = mMessages.when - now;
                        if (nextPollTimeoutMillis > 0) {
                            this.wait(nextPollTimeoutMillis);
                        }
                    } else {
                        this.wait();
                    }
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * The caller must hold the queue lock. Returns the head only if it is due at now, and leaves
     * its when and next as they are.
     */
    final EcLiteServiceMessage pullNextLocked(long now) {
        EcLiteServiceMessage msg = mMessages;

        if (msg != null && now >= msg.when) {
            mMessages = msg.next;
        } else {
            msg = null;
        }
        return msg;
    }

	final boolean removeMessages(int what) {
		synchronized (this) {
			EcLiteServiceMessage p = mMessages;
			boolean ret = false;
			// Remove matching messages at the head
			while (p != null && p.what == what) {
				ret = true;
				// The successor is saved before recycle, which can overwrite next when it pools
				// the message.
				EcLiteServiceMessage n = p.next;
				mMessages = n;
				p.recycle();
				p = n;
				size--;
			}
			// Remove matching messages after the head
			while (p != null) {
				EcLiteServiceMessage n = p.next;
				if (n != null && n.what == what) {
					ret = true;
					EcLiteServiceMessage nn = n.next;
					n.recycle();
					p.next = nn;
					size--;
					// p is not advanced after a removal, so consecutive matches after it are all
					// removed.
					continue;
				}
				p = n;
			}
			return ret;
		}
	}

}
