/*
 * Debounces keyword input on a worker thread and runs the T9 search once input pauses.
 * waitingToSearch stores the keyword, raises changed and wakes the thread; run waits for that
 * flag, then sleeps in 10 ms ticks until two ticks pass with no further change, and searches if
 * the keyword differs from the last one searched. Results reach the listener on this worker
 * thread, using the ifSearch flags and limitCount as they are at search time.
 */
package com.dornemex.eas.eclite.t9;

import com.melvenix.android.domain.SearchInfo;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class T9SearchThread extends Thread {

	private AtomicBoolean changed = new AtomicBoolean(false); //关键词是否已经改变，准备搜索
	private String keyword;
	private String curSearchKeyword;
	/**
	 * Quiet 10 ms ticks since the last change; reset at the top of each outer loop and on every
	 * change.
	 */
	private AtomicInteger count = new AtomicInteger(0);
	private boolean running;
	private SearchListener mListener = null;
	
	/**
	 * search data interface
	 *
	 */
	public interface SearchListener {
		/**
		 * when the serach return results the callback will be called
		 */
		void onResult(List<SearchInfo> results, String keyword);
	}
	
	private boolean ifSearchContact = false;
	private boolean ifSearchGroup = false;
	private boolean ifSearchPublicAccount = false;
	private boolean ifSearchMyFile = false;
	private int limitCount = 0;

    
	public T9SearchThread(SearchListener listener) {
		super();
		this.setName("searcher controll thread");
		this.running = true;
		mListener = listener;
	}
	
	public void setIfSearchContact(boolean ifSearchContact) {
		this.ifSearchContact = ifSearchContact;
	}

	public void setIfSearchGroup(boolean ifSearchGroup) {
		this.ifSearchGroup = ifSearchGroup;
	}
	
	public void setIfSearchPublicAccount(boolean ifSearchPublicAccount) {
		this.ifSearchPublicAccount = ifSearchPublicAccount;
	}
	
	public void setIfSearchMyFile(boolean ifSearchMyFile) {
		this.ifSearchMyFile = ifSearchMyFile;
	}
	
	public void setLimitCount(int limitCount) {
	    this.limitCount = limitCount;
	}

	/**
	 * Wakes a waiting run loop and clears running, so the outer loop ends at its next check.
	 */
	public void destorySeacher() {
        synchronized (this) {
            this.notifyAll();
        }
        this.running = false;
	}
	
	public void run() {
		while(running) {
            count.set(0);
            synchronized (this) {
                try {
                    if(!changed.get()) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The first pass after a wake-up usually still sees changed true, so the shortest
            // delay is three ticks: sleep, reset to 0, two more sleeps, about 30 ms.
            while (count.get() < 2) {
				try {
					Thread.sleep(10);
					count.incrementAndGet();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!running) {
				}
				if (changed.get()) {
					LogUtil.i("Searcher", "keyword changed ：" + keyword+" count "+count);
					count.set(0);
					changed.set(false);
					// Clearing this lets a changed keyword, even one equal to the last, pass the
					// check below and be searched again.
					curSearchKeyword=null;
				}
			}
			if (!running) {
			}
            LogUtil.i("Searcher", "searching ：" + keyword);
			// After a search curSearchKeyword equals keyword, so a wake-up with no new input skips
			// searching.
			if(keyword!=null && !keyword.equals(curSearchKeyword)){
				doT9Search(keyword);
			}
		}
	}
	
	/**
	 * Calls Thread.start, which throws IllegalThreadStateException if called a second time.
	 */
	public void startSearcher() {
        start();
	}

	public void waitingToSearch(String keyword) {
		// changed is set before the synchronized notify, so run either sees the flag inside its
		// own synchronized check and skips wait, or is already waiting when notifyAll arrives.
		changed.set(true);
		this.keyword = keyword;
		T9.get().stop();
		synchronized (this) {
			this.notifyAll();
		}
	}
	
	/**
	 * do the search, and may call the onResult callback with the results
	 */
	private void doT9Search(String keyword) {
	    if(keyword!=null){
	    	// Recorded before searching so run skips a repeat of this keyword until a change
	    	// clears it; exceptions from the search or listener are logged and swallowed, keeping
	    	// the loop alive.
	    	curSearchKeyword=keyword;
	        try {
	            long begin = System.currentTimeMillis();
	            List<SearchInfo> results = T9.get().searchCommon(keyword, ifSearchContact, 
	            		ifSearchGroup, ifSearchGroup, ifSearchPublicAccount, false, limitCount);
	            LogUtil.i("T9", "search " + keyword + " use: " + (System.currentTimeMillis()-begin));
	            if(results != null && mListener != null) {
	                mListener.onResult(results, keyword);
	            }
	        }catch (Exception e) {
	            LogUtil.e("T9", "Search Error!", e);
	        }
	    }
	}

}
