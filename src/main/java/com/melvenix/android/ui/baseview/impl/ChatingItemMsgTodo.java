/*
 * Fills a to-do message row of a chat list from a RecMessageItem, using the first attachment for
 * avatar, title, time and highlighted text, and the to-do status item for the unread dot and
 * status label. One shared instance serves every row: getInstance points it at a row's view, then
 * setMyTime and bindView fill that view. A tap opens the attachment's target and marks the message
 * read and done; a long press goes to the registered listener.
 */
package com.melvenix.android.ui.baseview.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.baseview.BaseViewTemplate;
import com.melvenix.android.util.DateUtils;
import com.melvenix.android.util.SchemeUtil;
import com.melvenix.android.util.TodoMsgStatusUtil;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.RecMessageItem;

/**
 * 待办消息的显示控制类
 * 
 */
public class ChatingItemMsgTodo extends BaseViewTemplate<RecMessageItem, ChatingItemMsgTodoHolder> {

    /**
     * Single shared instance; mHolder and mConvertView always belong to the view of the latest
     * getInstance call, also when listeners set for an earlier row run.
     */
    private static ChatingItemMsgTodo instance = null;
    private onTodoLongClickListener mListener = null;

    public static ChatingItemMsgTodo getInstance(View convertView) {
        if (instance == null) {
            instance = new ChatingItemMsgTodo();
        }
        instance.initViewHolder(convertView);
        return instance;
    }

    @Override
    public ChatingItemMsgTodoHolder returnNewViewHolder(View mConvertView) {
        return new ChatingItemMsgTodoHolder(mConvertView);
    }

    /**
     * Shows a day label only for the first item or when the previous item was sent on another day,
     * so of two messages on one day the second gets an empty label. It also hides the detail area,
     * which bindView shows again only when attachments exist, so call this first.
     */
    public void setMyTime(RecMessageItem curItem, RecMessageItem preItem) {
        if (preItem == null) {
            mHolder.tvMsgDate.setText(
                    DateUtils.getFormatMyChDayStr(curItem.sendTime));
        }
        else if (!DateUtils.isSameDay(preItem.sendTime, curItem.sendTime)) {
            mHolder.tvMsgDate.setText(
                    DateUtils.getFormatMyChDayStr(curItem.sendTime));
        }
        else {
            mHolder.tvMsgDate.setText("");
        }
        mHolder.itemDetail.setVisibility(View.GONE);
    }

    public String getStringById(Context context, int id) {

        return context.getResources().getString(id).toString();
    }

    @Override
    public void bindView(final RecMessageItem data) {
        // With no attachment it returns before touching any view, so the row keeps what setMyTime
        // or an earlier binding left.
        if(data.param == null || data.param.isEmpty()){
            return;
        }


        mHolder.itemDetail.setVisibility(View.VISIBLE);

        final MessageAttach attach = data.param.get(0);

        ImageLoaderUtils.displayImage(mHolder.avatar.getContext()
                , attach.picUrl, mHolder.avatar
                , R.drawable.small_image_icon_r, false,90);

        mHolder.tvTitle.setText(attach.title);

        // An empty formatted date becomes the unknown string in angle brackets; a date whose day
        // label equals the today string shows hour and minute instead.
        String dateText = DateUtils.getFormatMyChDayStr(attach.dateTime);
        if (TextUtils.isEmpty(dateText)) {
            dateText = "<" + mHolder.itemDetail.getContext().getResources()
                    .getString(R.string.unknown).toString() + ">";
        }
        else if (dateText.equals(getStringById(mHolder.itemDetail.getContext()
                , R.string.today))) {
            dateText = DateUtils.getFormatHmStr(attach.dateTime);
        }
        mHolder.tvTime.setText(dateText);

        // The pattern matches a bracketed part followed by a newline, such as [Leave] plus newline
        // at the start of the name, and that part gets the highlight colour.
        SpannableString spannableString = VerifyTools.getHighLightText(attach.name, "\\[(.*?)\\]\\n"
                , mHolder.tvContent.getContext().getResources()
                .getColor(R.color.high_text_color), true);

        mHolder.tvContent.setText(spannableString);

        // Hidden first because the view is reused; only readStatus 0 shows the unread dot.
        mHolder.mUnreadPoint.setVisibility(View.GONE);

        if(data.mTodoStatusItem.readStatus == 0)
        	mHolder.mUnreadPoint.setVisibility(View.VISIBLE);

        if(!TextUtils.isEmpty(data.mTodoStatusItem.todoStatus)){
        	final String DONE = "done";
        	final String UNDO = "undo";
        	final String CANCEL = "cancel";
        	final String DELETE = "delete";

        	// Known statuses map to string resources, and only done and undo set a colour, so
        	// cancel and delete keep the colour the view last had. Any other status is shown as
        	// its raw text.
        	if (DONE.equals(data.mTodoStatusItem.todoStatus)){// 已处理
        		mHolder.todo_status_text.setText(R.string.has_handle);
        		mHolder.todo_status_text.setTextColor(Color.parseColor("#888888"));
        	}else if(UNDO.equals(data.mTodoStatusItem.todoStatus)){
                  mHolder.todo_status_text.setText(R.string.waite_handle);
        		mHolder.todo_status_text.setTextColor(Color.parseColor("#F35959"));
        	}else if(CANCEL.equals(data.mTodoStatusItem.todoStatus)){
        		mHolder.todo_status_text.setText(R.string.cancel_msg);
        	}else if(DELETE.equals(data.mTodoStatusItem.todoStatus)){
        		mHolder.todo_status_text.setText(R.string.delete_msg);
        	}else{
        		mHolder.todo_status_text.setText(data.mTodoStatusItem.todoStatus);
        	}
        }else{
        	mHolder.todo_status_text.setText("");
        }

        mHolder.itemDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SchemeUtil.gotoLightAppOrScheme(mHolder.itemDetail.getContext(), attach.value, attach.appid, attach.name, attach.title, data);
                TodoMsgStatusUtil.setMsgReadAndDone(data, true,null);
            }
        });

        mHolder.itemDetail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
            	// The long press counts as consumed only when a listener is registered; the
            	// listener's own return value is not used.
            	boolean handled = false;
            	if (mListener != null) {
            		handled = true;
                    mListener.onLongClick(data);
                }
            	return handled;
			}
		});
    }


    public void setOnTodoLongClickListener(onTodoLongClickListener listener){
        mListener = listener;
    }

    public interface onTodoLongClickListener {
        public boolean onLongClick(RecMessageItem item);
    }

}
