/*
 * Extends the base search: after the local query it also queries the web when ifSearchAll is set,
 * and each text change also hands the keyword to mT9SearchThread.
 */
package com.melvenix.android.ui.fragment;

import android.os.Bundle;

public class SearchCommonFragment extends SearchBaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void execQueryAfterLocalTask(final String keyword) {
		super.execQueryAfterLocalTask(keyword);
		if(ifSearchAll){
			startQueryFromWeb(keyword);
		}
	}

	@Override
	protected void execTextChangeTask(final String keyword) {
		super.execTextChangeTask(keyword);
		mT9SearchThread.waitingToSearch(keyword);
	}

}
