/*
 * A drop-down picker with three type buttons (inbox, mentions, replies) inflated from one layout.
 * Exactly one button is styled as selected through its text color and icon. A tap first calls
 * expand. Then, if the tapped type differs from mCurrentItem, it restyles the buttons through
 * showCurrentItemList and notifies the TypeItemListener; tapping the already selected type only
 * logs. showCurrentItemList is public, so callers can change the selection without the listener
 * being notified.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.ExpandAnimation;
import com.melvenix.client.R;

/**
 * 收件箱下拉选组件
 *
 */
public class InboxTypesView extends LinearLayout {
	public static final int TYPE_INBOX = 0; // 收件箱
	public static final int TYPE_MENTION = 1; // 提及我的
	public static final int TYPE_COMMENT = 2; // 收到的回复


	public static final int ANIMATION_DURATION = 200;            // 动画时长
	private Context mContext;
	private TimelineTypeButton mTypeBtnInbox;
	private TimelineTypeButton mTypeBtnMention;
	private TimelineTypeButton mTypeBtnComment;
	private TypeItemListener mTypeItemListener = null;
	private ExpandAnimation.KDAnimationListener mAnimationListener = null;
	private Handler mHandler; 
	/**
	 * Holds the selected type. Only showCurrentItemList writes it, and the click handlers read it
	 * to ignore repeat selections.
	 */
	private int mCurrentItem = TYPE_INBOX;         // 当前选的是哪一项

	public InboxTypesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		LayoutInflater.from(context).inflate(R.layout.dialog_inbox_type, this);
		initLayout();
	}
	
	public InboxTypesView(Context context) {
		super(context);
		this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.dialog_inbox_type, this);
        // Only the code-built variant is made to fill its parent; the XML constructor leaves
        // sizing to the layout attributes.
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		initLayout();
	}


	private void initLayout() {
		mHandler =new Handler();
		mTypeBtnInbox = (TimelineTypeButton) findViewById(R.id.dialog_inbox_type_inbox);
		mTypeBtnMention = (TimelineTypeButton) findViewById(R.id.dialog_inbox_type_mention);
		mTypeBtnComment = (TimelineTypeButton) findViewById(R.id.dialog_inbox_type_comment);

		mTypeBtnInbox.setText(R.string.inbox_type_inbox);
		mTypeBtnMention.setText(R.string.inbox_type_mention);
		mTypeBtnComment.setText(R.string.inbox_type_comment);

		// Inbox is marked selected before the click listeners are attached, so the initial styling
		// never reaches the TypeItemListener.
		showCurrentItemList(TYPE_INBOX);
		initListener();

	}

	private void initListener() {

		mTypeBtnInbox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// expand runs on every tap, even when the selection does not change.
				expand(ANIMATION_DURATION);
				if (mCurrentItem == TYPE_INBOX)
				    DebugTool.info("dialog", "已在收件箱");
				else {
					showCurrentItemList(TYPE_INBOX);
					
					// The listener is optional; the visual selection still changes when it is
					// null.
					if (mTypeItemListener != null) {
						mTypeItemListener.onInboxClick();
					}
				}
			}
		});

		mTypeBtnMention.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				expand(ANIMATION_DURATION);
				if (mCurrentItem == TYPE_MENTION)
				    DebugTool.info("dialog", "已在提及");
				else {
					showCurrentItemList(TYPE_MENTION);

					if (mTypeItemListener != null) {
						mTypeItemListener.onMentionClick();
					}
				}

			}
		});

		mTypeBtnComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				expand(ANIMATION_DURATION);
				if (mCurrentItem == TYPE_COMMENT)
				    DebugTool.info("dialog", "已在回复");
				else {
					showCurrentItemList(TYPE_COMMENT);

					if (mTypeItemListener != null) {
						mTypeItemListener.onCommentClick();
					}
				}
			}
		});

	}

	
	public void initExpandAnimationListener(ExpandAnimation.KDAnimationListener listener) {
		mAnimationListener = listener;
	}
	
	public void expand(int handleTo) {
	}

	public interface TypeItemListener {
		public void onDismissListener();
		public void onInboxClick();
		public void onMentionClick();
		public void onCommentClick();
	}
	
	public void initTypeItemListener(TypeItemListener mTypeItemListener) {
		this.mTypeItemListener = mTypeItemListener;
	}

	/**
	 * mCurrentItem is stored before styling, so an unknown typeId such as 5 is kept as is while
	 * the inbox button is styled as selected. A later inbox tap then sees 5 != TYPE_INBOX and
	 * still calls onInboxClick.
	 */
	public void showCurrentItemList(int typeId) {
		
		mCurrentItem = typeId;

		switch (typeId) {
		case TYPE_INBOX:
			showInboxList();
			break;

		case TYPE_MENTION:
			showMentionList();
			break;

		case TYPE_COMMENT:
			showCommentList();
			break;

		default:
			showInboxList();
			break;
		}
	}

	/**
	 * 显示收件箱列表
	 */
	private void showInboxList() {
		
		// Each show method sets the color and icon of all three buttons, so nothing from the
		// previous selection is left behind.
		mTypeBtnInbox.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_selected));
		mTypeBtnMention.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));
		mTypeBtnComment.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));

		mTypeBtnInbox.setIconResource(R.drawable.menu_list_all_press2);
		mTypeBtnMention.setIconResource(R.drawable.inbox_list_mention_normal);
		mTypeBtnComment.setIconResource(R.drawable.inbox_list_comment_normal);

	}

	/**
	 * 显示@我的列表
	 */
	private void showMentionList() {
		
		mTypeBtnInbox.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));
		mTypeBtnMention.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_selected));
		mTypeBtnComment.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));

		mTypeBtnInbox.setIconResource(R.drawable.menu_list_all_normal);
		mTypeBtnMention.setIconResource(R.drawable.inbox_list_mention_down);
		mTypeBtnComment.setIconResource(R.drawable.inbox_list_comment_normal);
	}

	/**
	 * 显示回复列表
	 */
	private void showCommentList() {
		
		mTypeBtnInbox.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));
		mTypeBtnMention.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));
		mTypeBtnComment.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_selected));

		mTypeBtnInbox.setIconResource(R.drawable.menu_list_all_normal);
		mTypeBtnMention.setIconResource(R.drawable.inbox_list_mention_normal);
		mTypeBtnComment.setIconResource(R.drawable.inbox_list_comment_down);
	}
}
