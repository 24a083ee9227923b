/*
 * Presenter contract for a list of MarkInfo rows that can be refreshed, paged with loadMore, and
 * have single entries removed.
 */
package com.melvenix.android.ui.viewmodel;

import android.content.Context;

import com.melvenix.android.domain.MarkInfo;
import com.melvenix.android.ui.abstractview.ITagView;

public interface ITagPresenter extends IFragListPresenter<MarkInfo> {

	 void setView(ITagView view);

	 void setContext(Context context);
	
	 void loadRefresh();

	 void removeTag(MarkInfo markInfo);

	 void loadMore();

}
