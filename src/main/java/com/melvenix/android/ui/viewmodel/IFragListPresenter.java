/*
 * Click and long-press callbacks for a list whose rows are of type M.
 */
package com.melvenix.android.ui.viewmodel;

public interface IFragListPresenter<M> extends IViewModel {


	 void onItemClick(int position, M item);

	 boolean onItemLongClick(int position, M item);

}
