package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.data.InboxCategory;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.InboxMessage;
import com.melvenix.android.domain.LatestFeed;
import com.melvenix.android.domain.User;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.view.HighLightTextView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.util.Date;

public class InBoxAdapter extends CursorAdapter {
	
	private LayoutInflater mLayoutInflater;
	private SpannableString spannableString;
	private InboxCategory mCategory;
	private String type = "inbox";
	public Activity mActivity; 

	public InBoxAdapter(Activity mActivity, InboxCategory category) {
		super(mActivity, null, false);
		
		this.mActivity = mActivity;
		this.mCategory =category;
		mLayoutInflater = mActivity.getLayoutInflater();
		if (mCategory.equals(InboxCategory.inbox))
			type = "inbox";
		else  if (mCategory.equals(InboxCategory.mention))
			type = "mention";
		else
			type = "comment";
	}

	/**
	 * 移动游标并构造消息对象。
	 */
	@Override
	public Object getItem(int position) {
		mCursor.moveToPosition(position);
		return InboxMessage.fromCursor(mCursor);
	}
	
	/*
	 * 将游标数据绑定到view
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final InboxMessage inboxMessage = InboxMessage.fromCursor(cursor);
		if (inboxMessage == null)
			return;
		
		InboxViewHolder viewHolder = getHolder(view);
		
		if (viewHolder == null || viewHolder.portrait == null || viewHolder == null)
			return;
		
		String inbox_type = "";		
		boolean isUnread = inboxMessage.isUnRead();
		final LatestFeed latestFeed = inboxMessage.getLatestFeed();
		if(latestFeed!=null){
			String fromName= latestFeed.getGroupName();
			if(StringUtils.hasText(fromName)&&!fromName.equalsIgnoreCase("null")){
				viewHolder.txt_from.setText(viewHolder.txt_from.getResources().getString(R.string.come_from)+fromName);
			}else{
				viewHolder.txt_from.setText(viewHolder.txt_from.getResources().getString(R.string.from_hall));
			}
			inbox_type = latestFeed.getType();
			
		}
		User user = latestFeed.getSenderUser();
		if (user != null) {

			if (StringUtils.hasText(latestFeed.getContent()) && !latestFeed.getContent().equalsIgnoreCase("null")) {
				spannableString = ExpressionUtil.getExpressionString(mContext, latestFeed.getContent(),"\\[\\S*?\\]");
				viewHolder.content.setText(spannableString,latestFeed.getGroupId(),latestFeed.getGroupName());
				viewHolder.content.setVisibility(View.VISIBLE);

				ViewTreeObserver viewTreeObserver = viewHolder.content.getViewTreeObserver();
				viewHolder.hasMesure = false;
				viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (!viewHolder.hasMesure){

							int maxLines = viewHolder.content.getLineCount();
							viewHolder.hasMesure = true;
							
							if (maxLines <= viewHolder.MAX)
								viewHolder.tvExpand.setVisibility(View.GONE);
							else
								viewHolder.tvExpand.setVisibility(View.VISIBLE);
						}
						
						return true;
					}
				});
			} else {
				viewHolder.content.setText("");
			}
			
			String sayString;
			if (UserPrefs.getUser().getId().equals(user.getId())) {
				sayString = viewHolder.authorName.getResources().getString(R.string.footer_menu_me);
			} else {
				sayString = user.getScreenName();
			}
			viewHolder.authorName.setText(sayString);

			viewHolder.portrait.setVisibility(View.VISIBLE);
			if(StringUtils.hasText(user.profileImageUrl))
			{
				String showUrl = ImageLoaderUtils.getResizeUrl(user.profileImageUrl, 180);
				ImageLoaderUtils.displayImage(context, showUrl, viewHolder.portrait, R.drawable.common_img_userpic_normal);
			}
		
		}

		int unreadCount = inboxMessage.getUnReadCount();
		if (unreadCount>1) {
			viewHolder.number_message.setVisibility(View.VISIBLE);
			viewHolder.number_message.setText(""+unreadCount );
		} else {
			viewHolder.number_message.setVisibility(View.GONE);
		}

		if (StringUtils.hasText(inbox_type)) { // 评论提示 "Comment", 提及 "Metion"
			Drawable img = null;
			if(inbox_type.equals("Comment")){
				if(isUnread)
				viewHolder.txt_item_name.setBackgroundResource(R.drawable.inbox_img_new2_normal);
				else
					viewHolder.txt_item_name.setBackgroundResource(R.drawable.dm_img_timebg_normal);
				viewHolder.txt_item_name.setText(R.string.inbox_type_comment);
				img = mContext.getResources().getDrawable(R.drawable.inbox_img_ctips_normal);
			}else if(inbox_type.equals("Metion")){
				if(isUnread)
				viewHolder.txt_item_name.setBackgroundResource(R.drawable.inbox_img_new1_normal);
				else
					viewHolder.txt_item_name.setBackgroundResource(R.drawable.dm_img_timebg_normal);
				viewHolder.txt_item_name.setText(R.string.inbox_type_mention);
				img = mContext.getResources().getDrawable(R.drawable.inbox_img_atips_normal);
			}
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            viewHolder.txt_item_name.setCompoundDrawables(img, null, null, null);
		}

		String ref_content = inboxMessage.getContent();
		if (StringUtils.hasText(ref_content) && !ref_content.equals("null")) {
			viewHolder.ref_content.setVisibility(View.VISIBLE);
			ref_content = inboxMessage.getRefUserName()+":" + StringUtils.interception(ref_content, 60) + (StringUtils.getByteLength(ref_content) > 60 ? "..." : "");
			spannableString = ExpressionUtil.getExpressionString(mContext, ref_content,"\\[\\S*?\\]");
			viewHolder.ref_content.setText(spannableString,latestFeed.getGroupId(),latestFeed.getGroupName());
		} else {
			viewHolder.ref_content.setVisibility(View.GONE);
		}
		
		Date update_time = inboxMessage.getUpdateTime();
		
		
		viewHolder.updateAt.setText(Utils.getRelativeDateUnYear(update_time));
		viewHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityIntentTools.gotoUserInfoActivity(mContext, inboxMessage.getLatestFeed().getSenderUser());
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		View view = mLayoutInflater.inflate(R.layout.inbox_list_item, null);
	
		return view;
	}

	private InboxViewHolder getHolder(View view) {

		InboxViewHolder holder = (InboxViewHolder) view.getTag();

		if (holder == null) {
			holder = new InboxViewHolder(view);

			view.setTag(holder);

		}
		return holder;
	}
	
	private class InboxViewHolder {
		boolean hasMesure = false;
		final int MAX = 6;
		private ImageView portrait;
		private TextView authorName, updateAt,txt_item_name;
		private HighLightTextView content;
		private HighLightTextView ref_content;
		private TextView number_message,txt_from,tvExpand;
		private LinearLayout titleLayout;

		public InboxViewHolder(View view) {
			portrait = (ImageView) view.findViewById(R.id.portrait);

			authorName = (TextView) view.findViewById(R.id.authorName);

			content = (HighLightTextView) view.findViewById(R.id.content);

			number_message = (TextView) view.findViewById(R.id.number_message);
			txt_from = (TextView) view.findViewById(R.id.txtFrom);
			updateAt = (TextView) view.findViewById(R.id.sendTime);
			txt_item_name = (TextView) view.findViewById(R.id.txt_item_name);
			ref_content = (HighLightTextView) view.findViewById(R.id.ref_content);
			titleLayout = (LinearLayout) view.findViewById(R.id.titleLayout);
			tvExpand = (TextView) view.findViewById(R.id.inbox_item_tv_expand);
		}

	}
}
