/*
 * Looks up the child views of a to-do message row by resource id once per reused view. It keeps
 * them in package-private fields that ChatingItemMsgTodo reads directly. The casts assume the
 * layout gives each id the matching widget type, and an id missing from the layout leaves its
 * field null.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.ui.baseview.HolderItemViews;
import com.melvenix.client.R;

/**
 * 待办消息的实体Holder
 * 
 */
public class ChatingItemMsgTodoHolder extends HolderItemViews {

    /**
     * Row body that carries the click handlers and is hidden or shown on each binding.
     */
    View itemDetail;

    TextView tvMsgDate;

    ImageView avatar;

    TextView tvTitle;

    TextView tvTime;

    TextView tvContent;

    ImageView mUnreadPoint;
    
    TextView todo_status_text;

    public ChatingItemMsgTodoHolder(View mConvertView) {
        super(mConvertView);

        itemDetail = mConvertView.findViewById(R.id.xtchating_item_msg_todo_detail);
        tvMsgDate = (TextView) mConvertView
                .findViewById(R.id.xtchating_item_msg_todo_tv_msgdate);

        avatar = (ImageView) mConvertView
                .findViewById(R.id.xtchating_item_msg_todo_avatar);
        tvTitle = (TextView) mConvertView
                .findViewById(R.id.xtchating_item_msg_todo_tv_title);
        tvTime = (TextView) mConvertView
                .findViewById(R.id.xtchating_item_msg_todo_tv_time);
        tvContent = (TextView) mConvertView
                .findViewById(R.id.xtchating_item_msg_todo_tv_content);

        mUnreadPoint = (ImageView) mConvertView.findViewById(R.id.iv_unread);

        todo_status_text = (TextView) mConvertView.findViewById(R.id.todo_status_text);
    }
}
