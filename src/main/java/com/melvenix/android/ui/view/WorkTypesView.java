/*
 * Shows four tab buttons, to-do, done, ignored and created, inflated from dialog_work_type, with
 * one highlighted at a time. A click calls expand and, if that tab is not already current,
 * restyles all four through showCurrentItemList and fires the matching TypeItemListener callback.
 * mCurrentItem holds the selected type, starting at TYPE_TODO; calling showCurrentItemList
 * directly changes the selection without firing a callback. Each show method sets the text colour
 * and icon of all four buttons, so the previous highlight is cleared in the same step.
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

public class WorkTypesView extends LinearLayout{

	private TimelineTypeButton mTypeBtnTodo; // 待处理
	private TimelineTypeButton mTypeBtnDone; // 已处理
	private TimelineTypeButton mTypeBtnIgnore; // 已忽略
	private TimelineTypeButton mTypeBtnCreate; // 我发起的
	
	/**
	 * Used by the show methods to look up colours.
	 */
	private Context mContext;
	private Handler mHandler;
	
	/**
	 * These constants are the values showCurrentItemList switches on and mCurrentItem stores.
	 */
	public final static int TYPE_TODO=0; // 待回复
	public final static int TYPE_DONE=1;// 已回复
	public final static int TYPE_IGNORE=2;// 已忽略
	public final static int TYPE_CREATE=3;// 发出的
	
	/**
	 * Null until initTypeItemListener is called; clicks still restyle the buttons without it.
	 */
	private TypeItemListener mTypeItemListener = null;
	/**
	 * Duration passed to expand on every button click.
	 */
	public static final int ANIMATION_DURATION = 200;
	private ExpandAnimation.KDAnimationListener mAnimationListener = null;
	private int mCurrentItem = TYPE_TODO;
	
	/**
	 * Inflating into this view adds the layout's children to it, so initLayout can find the
	 * buttons by id right after.
	 */
	public WorkTypesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		LayoutInflater.from(context).inflate(R.layout.dialog_work_type, this);
		initLayout();
	}
	
	public WorkTypesView(Context context) {
		super(context);
		this.mContext = context;
		LayoutInflater.from(context).inflate(R.layout.dialog_work_type, this);
		// Only the code-built constructor sets fill-parent params; the XML constructor takes its
		// size from the layout attributes.
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		initLayout();
	}
	
	/**
	 * 初始化
	 */
	private void initLayout() {
		mHandler = new Handler();
		mTypeBtnTodo = (TimelineTypeButton) WorkTypesView.this
				.findViewById(R.id.dialog_work_type_todo);
		mTypeBtnDone = (TimelineTypeButton) WorkTypesView.this
				.findViewById(R.id.dialog_work_type_done);
		mTypeBtnCreate = (TimelineTypeButton) WorkTypesView.this
				.findViewById(R.id.dialog_work_type_create);
		mTypeBtnIgnore = (TimelineTypeButton) WorkTypesView.this
				.findViewById(R.id.dialog_work_type_ignore);

		mTypeBtnTodo.setText(R.string.work_type_todo);
		mTypeBtnDone.setText(R.string.work_type_done);
		mTypeBtnCreate.setText(R.string.work_type_create);
		mTypeBtnIgnore.setText(R.string.work_type_ignore);
		// Starts on to-do, matching mCurrentItem's initial value; no listener is registered yet,
		// so nothing is notified.
		showCurrentItemList(TYPE_TODO);
		initListener();
	}
	
	/**
	 * 初始化监听器
	 */
	private void initListener() {
		mTypeBtnTodo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Called before the check, so it runs even when the tapped tab is already
				// selected.
				expand(ANIMATION_DURATION);
				// Re-tapping the current tab only logs; the listener hears about actual changes.
				if (mCurrentItem == TYPE_TODO) {
					DebugTool.info("dialog", "已在未处理");
				} else {
					showCurrentItemList(TYPE_TODO);
					if (mTypeItemListener != null) {
						mTypeItemListener.onTodoClick();
					}
				}
			}
		});

		mTypeBtnDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				expand(ANIMATION_DURATION);
				if (mCurrentItem == TYPE_DONE) {
					DebugTool.info("dialog", "已在已处理");
				} else {
					showCurrentItemList(TYPE_DONE);
					if (mTypeItemListener != null) {
						mTypeItemListener.onDoneClick();
					}
				}
			}
		});

		mTypeBtnCreate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				expand(ANIMATION_DURATION);
				if (mCurrentItem == TYPE_CREATE) {
					DebugTool.info("dialog", "已在我发起");
				} else {
					showCurrentItemList(TYPE_CREATE);
					if (mTypeItemListener != null) {
						mTypeItemListener.onCreateClick();
					}
				}
			}
		});

		mTypeBtnIgnore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				expand(ANIMATION_DURATION);
				if (mCurrentItem == TYPE_IGNORE) {
					DebugTool.info("dialog", "已在忽略");
				} else {
					showCurrentItemList(TYPE_IGNORE);
					if (mTypeItemListener != null) {
						mTypeItemListener.onIgnoreClick();
					}
				}
			}
		});
	}

	public void expand(int duration){
		
	}
	
	public void initExpandAnimationListener(ExpandAnimation.KDAnimationListener listener) {
		mAnimationListener = listener;
	}
	
	/**
	 * The click handlers here call the four click methods; onDismissListener is not called in this
	 * class.
	 */
	public interface TypeItemListener {
		public void onDismissListener();

		public void onTodoClick();

		public void onDoneClick();

		public void onCreateClick();

		public void onIgnoreClick();
	}
	
	/**
	 * Replaces any earlier listener; null silences the callbacks.
	 */
	public void initTypeItemListener(TypeItemListener mTypeItemListener) {
		this.mTypeItemListener = mTypeItemListener;
	}
	
	/**
	 * 点击哪个显示哪个
	 */
	public void showCurrentItemList(int currentItem) {
		// Stored before the switch, so an unknown value such as 7 is kept in mCurrentItem while
		// the to-do style is shown; a later to-do click then counts as a change and fires
		// onTodoClick.
		mCurrentItem = currentItem;
		switch (currentItem) {
		case TYPE_TODO:
			showTodoList();
			break;
		case TYPE_DONE:
			showDoneList();
			break;
		case TYPE_IGNORE:
			showIgnoreList();
			break;
		case TYPE_CREATE:
			showCreateList();
			break;

		default:
			showTodoList();
			break;
		}
	}
	
	/**
	 * 待处理
	 */
	private void showTodoList() {
		// The selected button gets the selected colour and a down icon while the other three reset
		// to normal, so the result does not depend on the previous tab.
		mTypeBtnTodo.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_selected));
		mTypeBtnDone.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));
		mTypeBtnIgnore.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));
		mTypeBtnCreate.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));

		mTypeBtnTodo.setIconResource(R.drawable.work_list_todo_down);
		mTypeBtnDone.setIconResource(R.drawable.work_list_complete_normal);
		mTypeBtnIgnore.setIconResource(R.drawable.work_list_ignore_normal);
		mTypeBtnCreate.setIconResource(R.drawable.work_list_create_normal);
	}

	/**
	 * 已处理
	 */
	private void showDoneList() {
		// Same pattern as showTodoList, with done as the selected button.
		mTypeBtnTodo.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));
		mTypeBtnDone.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_selected));
		mTypeBtnIgnore.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));
		mTypeBtnCreate.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));

		mTypeBtnTodo.setIconResource(R.drawable.work_list_todo_normal);
		mTypeBtnDone.setIconResource(R.drawable.work_list_complete_down);
		mTypeBtnIgnore.setIconResource(R.drawable.work_list_ignore_normal);
		mTypeBtnCreate.setIconResource(R.drawable.work_list_create_normal);
	}

	/**
	 * 我发起的
	 */
	private void showCreateList() {
		// Same pattern, with the created button selected.
		mTypeBtnTodo.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));
		mTypeBtnDone.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));
		mTypeBtnIgnore.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));
		mTypeBtnCreate.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_selected));

		mTypeBtnTodo.setIconResource(R.drawable.work_list_todo_normal);
		mTypeBtnDone.setIconResource(R.drawable.work_list_complete_normal);
		mTypeBtnIgnore.setIconResource(R.drawable.work_list_ignore_normal);
		mTypeBtnCreate.setIconResource(R.drawable.work_list_create_down);
	}

	/**
	 * 已忽略
	 */
	private void showIgnoreList() {
		mTypeBtnTodo.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));
		mTypeBtnDone.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));
		mTypeBtnIgnore.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_selected));
		mTypeBtnCreate.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));

		mTypeBtnTodo.setIconResource(R.drawable.work_list_todo_normal);
		mTypeBtnDone.setIconResource(R.drawable.work_list_complete_normal);
		// The ignore tab's selected icon is the _press drawable, where the other tabs use _down.
		mTypeBtnIgnore.setIconResource(R.drawable.work_list_ignore_press);
		mTypeBtnCreate.setIconResource(R.drawable.work_list_create_normal);
	}
	
}
