/*
 * Helpers for confirming a forward of chat messages to a group. The static methods read share data
 * from the calling activity's Intent extras. They sort merged messages by send time, build a
 * preview of up to four lines, and show a confirm dialog whose confirm button calls
 * ActivityIntentTools.forwardToShare with that same Intent. An instance holds an activity, a popup
 * grid and a helper that reports a file message sent to a thread.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.openserver.SendFileDetailRequest;
import com.dornemex.eas.eclite.message.openserver.SendFileDetailResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareChatMsgUtil {
	
	private Activity mAct;

	private RecMessageItem recMsg;

	private Group mGroup;

	private TextView tv_chat;
	/**
	 * Uses the first param entry's picUrl as the file id, so recMsg.param must not be empty. The
	 * response is ignored.
	 */
	private void sendFileDetail(RecMessageItem recMsg, String groupId) {
		SendFileDetailRequest req = new SendFileDetailRequest();
		req.networkId = UserPrefs.getNetworkId();
		req.messageId = recMsg.msgId;
		req.threadId = groupId;
		req.fileId = recMsg.param.get(0).picUrl;
		req.userId = UserPrefs.getWbUserId();;

		SendFileDetailResponse response = new SendFileDetailResponse();
		NetInterface.doSimpleHttpRemoter(req, response, new AsynCallback<Response>() {

			@Override
			public void callback(Response result) {
			}

		});
	}
	 
	protected List<ShareOtherDialog.ShareItem> itemList = new ArrayList<ShareOtherDialog.ShareItem>();
	/**
	 * Needs a non-empty list, because the sorter returns null for null or empty input and the loop
	 * would then throw NullPointerException.
	 */
	public static String clearUpContent(List<SendMessageItem> shareSendMsgs, boolean isPublicAcc){
    	List<SendMessageItem> shareMsgOrderBySendTime = getShareMsgOrderBySendTime(shareSendMsgs);
    	String confirmContent = "";
        // Only the four earliest messages by send time appear in the preview.
        for(int i=0; i<shareMsgOrderBySendTime.size()&&i<4; i++){//最多显示4条消息
        	String str ="";
    		if(isPublicAcc){
    			str = shareMsgOrderBySendTime.get(i).mergeName+": "+shareMsgOrderBySendTime.get(i).content;
    		}else{
        		// Outside public accounts, a message with an empty name is labelled with the
        		// current user's name.
        		if(TextUtils.isEmpty(shareMsgOrderBySendTime.get(i).name)){
        			str = Me.get().name+": "+shareMsgOrderBySendTime.get(i).content;
        		}else{
        			str = shareMsgOrderBySendTime.get(i).name+": "+shareMsgOrderBySendTime.get(i).content;
        		}
    		}
    		// Newlines are stripped so each message takes one line, and the lines are joined with
    		// "\n". For example, messages "A: hi" and "B: x\ny" give "A: hi\nB: xy".
    		str = str.replace("\n", "");
    		if(i==0){
    			confirmContent += str;
    		}else{
    			confirmContent += ("\n"+str);
    		}
		}
    	return confirmContent;
    }
	PopupWindowGrid popupWindowGrid ;
	
	public ShareChatMsgUtil(Activity context){
		mAct = context;
		popupWindowGrid=new PopupWindowGrid(mAct);
	}
	
	/**
	 * 按发送时间排序要转发的消息
	 * @return 排序后的列表，列表为空时返回null
	 */
    public static List<SendMessageItem> getShareMsgOrderBySendTime(List<SendMessageItem> shareSendMsgs){
   	 // The list is sorted in place in ascending sendTime order and the same list is returned.
   	 // Every sendTime must be non-null for compareTo.
   	 if(shareSendMsgs!=null&&shareSendMsgs.size()>0){
   		 Comparator<SendMessageItem> comparator = new Comparator<SendMessageItem>(){
       	    public int compare(final SendMessageItem s1, final SendMessageItem s2) {
		           return s1.sendTime.compareTo(s2.sendTime);       
   	       }};
   	       Collections.sort(shareSendMsgs, comparator);      
   	       return shareSendMsgs;
   		 }
   	return null;
   }
   
    public static void showSingleMsgDialog(final Group g,final Activity mActivity){
    	String str="";
    	// One special group name gets the localized assistant label after a space. Other names are
    	// appended directly with no space.
    	if(g.groupName.equals("文件传输助手")){
    		str =mActivity.getResources().getString(R.string.confirm_sharing_to)+" " + mActivity.getResources().getString(R.string.file_transfer_assistant);
    	}else{
    		str =mActivity.getResources().getString(R.string.confirm_sharing_to)+ g.groupName;
    	}
        // Cancel has no listener. Confirm forwards using the activity's current Intent with the
        // group's own public-account flag.
        DialogFactory.showMyDialogRelay(mActivity, "", g.paticipant, -1, null, 
        		str, mActivity.getString(R.string.cancel), null, mActivity.getString(R.string.confirm),
                new MyDialogBase.onBtnClickListener() {
            @Override
            public void onBtnClick(View v) {
            	if(mActivity!=null){
            		Intent ii=mActivity.getIntent();
                	ActivityIntentTools.forwardToShare(mActivity,ii,g,g.isPublicAccount());
            	}
            }
        });
    }
    
    /**
     * Returns true and shows the merge dialog only when there is no single ShareMsg extra and a
     * ShareMergeMsgs list is present. Otherwise it returns false and shows nothing.
     */
    public static boolean showMergeMsgDialog(final Group g,final Activity mActivity){
    	SendMessageItem shareSendMsg = (SendMessageItem) mActivity.getIntent().getSerializableExtra("ShareMsg");

		List<SendMessageItem> shareSendMsgs = (List<SendMessageItem>) mActivity
				.getIntent().getSerializableExtra("ShareMergeMsgs");
		final String shareGroupName = mActivity
				.getIntent().getStringExtra("ShareMergeMsgGroupName");
		// A missing group type defaults to 1, which gives the two-person title "name和me的聊天记录". Any
		// other type gives "name的聊天记录".
		int shareGroupType = mActivity.getIntent().getIntExtra(
				"shareMergeMsgGroupType", 1);
		boolean isPublicAcc = mActivity.getIntent().getBooleanExtra("isPublicAcc", false);
		if(shareSendMsg==null&&shareSendMsgs!=null){
			 String sendToTitle;
			 if(shareGroupType == 1){  //个人与个人
				
				 sendToTitle =shareGroupName+"和"+Me.get().name+"的聊天记录";
				 
	        }else {
	        	sendToTitle =shareGroupName+"的聊天记录";
	        }

			String confirmContent;
			confirmContent = ShareChatMsgUtil.clearUpContent(shareSendMsgs,isPublicAcc);
			String str = sendToTitle + "";
			// The preview is the up-to-four-line text from clearUpContent. Only the forward button
			// acts, and it passes the isPublicAcc value from the Intent.
			DialogFactory.showMergeMsgDialog(mActivity, str,
					confirmContent, 4,"取消",
					new MyDialogBase.onBtnClickListener() {
						@Override
						public void onBtnClick(View v) {
						}
					}, "转发", new MyDialogBase.onBtnClickListener() {
						@Override
						public void onBtnClick(View v) {
							Intent ii=mActivity.getIntent();
							ActivityIntentTools.forwardToShare(mActivity,ii,g,isPublicAcc);
						}
					});
			return true;
		}else{
			return false;
		}
    }
	
}
