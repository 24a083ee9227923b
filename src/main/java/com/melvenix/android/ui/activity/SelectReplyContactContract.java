/*
 * Defines the presenter–view contract for the reply-contact picker: View lists the screen
 * operations the presenter may drive, and Presenter holds the group, the three person lists and
 * the user actions the activity forwards.
 */
package com.melvenix.android.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.base.BaseView;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

public class SelectReplyContactContract {
	/**
	 * Implemented by the activity; every method is a screen change or a query on the activity's
	 * state.
	 */
	interface View extends BaseView<Presenter>{
		/**设置右上角添加按钮的状态*/
		public void setRightBtnStatus(int visibility);
		public void showLoadingDialog(String message);
		public void closeLoadingDialog();
		public void finishActivity();
		public Context getContext();
		public void setLlSelectAllStatus(int visibility);
		public void setTopTitle(String s);
		public void setConfirmBtnText(String s);
		public void setPersonSelectBottomLayoutStatus(int visibility);
		public void initViewsEvent();
		public boolean isSelectAll();
		public void setConfirmBtnEnabled(boolean enabled);
		/**设置全选的勾选状态*/
		public void toggleSelectAll(boolean isSelectAll);
		/**显示吐司*/
		public void showToast(String s);
		/**显示吐司*/
		public void showToast(String s,int time);
		/**
		 * Sets RESULT_OK with the given intent and closes the screen.
		 */
		public void setResultAndFinish(Intent data);
		public void showMyDialog2Btn(String s1,String s2);
		public boolean isActivityFinishing();
		public void startActivityAndFinish(Intent intent);
		/**
		 * Refreshes the main list; SelectedAdapterNotify refreshes the strip of chosen people.
		 */
		public void adapterNotify();
		public void SelectedAdapterNotify();
	}
	
	/**
	 * The activity reads its lists through these getters, so the adapters share the presenter's
	 * list objects.
	 */
	interface Presenter extends BasePresenter{
		/** 设置按钮文字和状态 */
		public void setBtnFinishTextAndStatue();
		/**加载群数据*/
		public void loadGroupAsync();
		
		/**
		 * Cancels the task started by loadGroupAsync.
		 */
		void cancleLoadGroupTask();
		
		public List<PersonDetail> getSelectedPersonDetails();
		
		public List<PersonDetail> getSearchPersonDetails();
		
		public List<PersonDetail> getSourcePersonDetails();
		
		/**
		 * headerCount lets the presenter subtract the list's header rows from the raw position.
		 */
		public PersonDetail getSearchPersonDetailsItem(int position,int headerCount);

		public void addPersonDetailsFromSourcePersonDetails();

		public void clearSelectedPersonDetails();
		
		public PersonDetail getSelectedPersonDetailsItem(int position);
        public Group getGroup();
        public void selectPerson(PersonDetail person);
        public boolean getIsDeleteMember();
		public void confirmBtnClick();
		/**远程删除群成员*/
		public void remoteDelGroupUser();
		public void searchPersonDetailsFilter(CharSequence s);
		public void clearSearchPersonDetails();
		/**
		 * Checks whether a person id is already in the selected list, as the manager-mode tap
		 * does.
		 */
		public boolean isPersonIdInSelectPersonDetails(String id);
		public void managersSelectPerson(PersonDetail person);
		/**
		 * Called only for RESULT_OK on the add-person or create-group request codes.
		 */
		public void  reqAddPersonAndCreateGroup(int requestCode, int resultCode, Intent data);
	}

}
