/*
 * Presents four selectable type buttons (all, company, community, team) and keeps track of which
 * one is current. Each click first runs expand, which calls the type listener's dismiss callback
 * and starts an ExpandAnimation on the whole view. If the clicked type differs from the current
 * one, the buttons are restyled at once and the matching listener callback is posted to run after
 * the animation duration. All restyling goes through showCurrentItemList, which records the
 * current type and then sets backgrounds, text colors and icons on all four buttons. Both
 * listeners are set through the init methods and may be absent.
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

public class NetworkTypesView extends LinearLayout {
	/**
	 * The four type codes are also the switch cases in showCurrentItemList, where any other int is
	 * styled like TYPE_ALL.
	 */
	public static final int TYPE_COMPANY = 0;
	public static final int TYPE_COMMUNITY = 1;
	public static final int TYPE_TEAM = 2;
	public static final int TYPE_ALL = 3;
	/**
	 * Used both as the duration passed to expand by the click handlers and as the delay before a
	 * listener callback, so the callback runs once the animation has had its 200 ms.
	 */
	public static final int ANIMATION_DURATION = 200;
	private Context mContext;
	private TypeItemListener mTypeItemListener = null;
	private ExpandAnimation.KDAnimationListener mAnimationListener = null;
	/**
	 * Created in initLayout with the no-argument constructor, so it posts to the Looper of the
	 * thread that constructs the view.
	 */
	private Handler mHandler;
	/**
	 * Starts as TYPE_COMPANY, but initLayout overwrites it with TYPE_ALL right away, so a new view
	 * treats All as selected and a first click on All only logs.
	 */
	private int mCurrentItem = TYPE_COMPANY;
	private TimelineTypeButton mTypeBtnAll;
	private TimelineTypeButton mTypeBtnCompany;
	private TimelineTypeButton mTypeBtnCommunity;
	private TimelineTypeButton mTypeBtnTeam;

	/**
	 * onDismissListener runs synchronously at the start of every expand; the four click callbacks
	 * run ANIMATION_DURATION later, and only when the selection actually changes.
	 */
	public interface TypeItemListener {
		public void onDismissListener();

		public void onALLClick();

		public void onCompanyClick();

		public void onCommunityClick();

		public void onTeamClick();

	}

	public NetworkTypesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Inflation must come before initLayout, because initLayout finds the four buttons by id
		// among the inflated children.
		LayoutInflater.from(context).inflate(R.layout.dialog_network_type, this);
		initLayout();
	}

	public NetworkTypesView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.dialog_network_type, this);
		// Only the code-built path forces full-size layout params; the XML path leaves sizing to
		// the attributes.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		initLayout();
	}


	private void initLayout() {
		mHandler = new Handler();
		mTypeBtnAll = (TimelineTypeButton) findViewById(R.id.dialog_network_type_all);
		mTypeBtnCompany = (TimelineTypeButton) findViewById(R.id.dialog_network_type_company);
		mTypeBtnCommunity = (TimelineTypeButton) findViewById(R.id.dialog_network_type_community);
		mTypeBtnTeam = (TimelineTypeButton) findViewById(R.id.dialog_network_type_team);
		mTypeBtnAll.setText(R.string.menu_left_all);
		mTypeBtnCompany.setText(R.string.menu_left_company);
		mTypeBtnCommunity.setText(R.string.menu_left_community);
		mTypeBtnTeam.setText(R.string.menu_left_team);
		// Sets the initial styling and current type to All before any click handler is attached.
		showCurrentItemList(TYPE_ALL);

		initListener();
	}

	private void initListener() {
		mTypeBtnAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs on every click, including one on the already-selected type, so the dismiss
				// callback and the animation happen either way.
				expand(ANIMATION_DURATION);
				if (mCurrentItem == TYPE_ALL) {
					DebugTool.info("dialog","已在全部工作圈");
				} else {
					showCurrentItemList(TYPE_ALL);
					if (mTypeItemListener != null) {
						// The restyle above is immediate, while the listener callback is delayed
						// by ANIMATION_DURATION, matching the duration passed to expand.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mTypeItemListener.onALLClick();
							}
						}, ANIMATION_DURATION);
					}
				}
			}
		});

		// Same pattern as the All button, with TYPE_COMPANY and onCompanyClick; the community and
		// team handlers below follow it too.
		mTypeBtnCompany.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				expand(ANIMATION_DURATION);
				if (mCurrentItem == TYPE_COMPANY) {
					DebugTool.info("dialog","已在公司");
				} else {
					showCurrentItemList(TYPE_COMPANY);
					if (mTypeItemListener != null) {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mTypeItemListener.onCompanyClick();
							}
						}, ANIMATION_DURATION);
					}
				}
			}
		});

		mTypeBtnCommunity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				expand(ANIMATION_DURATION);
				if (mCurrentItem == TYPE_COMMUNITY) {
					DebugTool.info("dialog","已在社区");
				} else {
					showCurrentItemList(TYPE_COMMUNITY);
					if (mTypeItemListener != null) {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mTypeItemListener.onCommunityClick();
							}
						}, ANIMATION_DURATION);
					}
				}
			}
		});

		mTypeBtnTeam.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				expand(ANIMATION_DURATION);
				if (mCurrentItem == TYPE_TEAM) {
					DebugTool.info("dialog","已在团队");
				} else {
					showCurrentItemList(TYPE_TEAM);
					if (mTypeItemListener != null) {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mTypeItemListener.onTeamClick();
							}
						}, ANIMATION_DURATION);
					}
				}
			}
		});
	}

	/**
	 * The stored listener is read on each expand call, so setting it later affects only animations
	 * started afterwards; a null value is handed to ExpandAnimation as is.
	 */
	public void initExpandAnimationListener(ExpandAnimation.KDAnimationListener animationListener) {
		mAnimationListener = animationListener;
	}

	/**
	 * Public, so callers can run the same dismiss-and-animate step without a click; the duration
	 * is passed unchanged to the ExpandAnimation built for this view.
	 */
	public void expand(int duration) {
		if (mTypeItemListener != null) {
			mTypeItemListener.onDismissListener();
		}
		ExpandAnimation expandAni = new ExpandAnimation(this, duration, mAnimationListener);
		this.startAnimation(expandAni);
	}

	/**
	 * Replacing or clearing the listener takes effect on the next click or expand.
	 */
	public void initTypeItemListener(TypeItemListener typeItemListener) {
		mTypeItemListener = typeItemListener;
	}

	/**
	 * Stores the value without checking it, then restyles: passing 7 stores 7 but draws the All
	 * styling, and a later All click then sees 7 != TYPE_ALL, so it restyles and fires onALLClick.
	 */
	public void showCurrentItemList(int currentItem) {
		mCurrentItem = currentItem;
		switch (mCurrentItem) {
			case TYPE_COMPANY:
				showCompanyList();
				break;
			case TYPE_COMMUNITY:
				showCommunityList();
				break;
			case TYPE_TEAM:
				showTeamList();
				break;
			case TYPE_ALL:
			default:
				showALLList();
				break;
		}
	}

	/**
	 * Every show method sets the same normal backgrounds, so only text color and icon mark the
	 * selected button; all four buttons are set each time so the previous highlight is cleared.
	 */
	private void showALLList() {
		mTypeBtnAll.setBackgroundResource(R.drawable.menu_list_bg_all_normal);
		mTypeBtnCompany.setBackgroundResource(R.drawable.menu_list_bg_company_normal);
		mTypeBtnCommunity.setBackgroundResource(R.drawable.menu_list_bg_community_normal);
		mTypeBtnTeam.setBackgroundResource(R.drawable.menu_list_bg_team_normal);

		mTypeBtnAll.setTextColor(mContext.getResources().getColor(R.color.network_all_white_color));
		mTypeBtnCompany.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));
		mTypeBtnCommunity.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));
		mTypeBtnTeam.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));

		mTypeBtnAll.setIconResource(R.drawable.menu_list_all_press);
		mTypeBtnCompany.setIconResource(R.drawable.menu_list_company_normal);
		mTypeBtnCommunity.setIconResource(R.drawable.menu_list_community_normal);
		mTypeBtnTeam.setIconResource(R.drawable.menu_list_team_normal);
	}


	/**
	 * Highlights Company with its blue text color and pressed icon; the other three get the normal
	 * text color and normal icons.
	 */
	private void showCompanyList() {
		mTypeBtnAll.setBackgroundResource(R.drawable.menu_list_bg_all_normal);
		mTypeBtnCompany.setBackgroundResource(R.drawable.menu_list_bg_company_normal);
		mTypeBtnCommunity.setBackgroundResource(R.drawable.menu_list_bg_community_normal);
		mTypeBtnTeam.setBackgroundResource(R.drawable.menu_list_bg_team_normal);

		mTypeBtnAll.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));
		mTypeBtnCompany.setTextColor(mContext.getResources().getColor(R.color.network_company_blue_color));
		mTypeBtnCommunity.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));
		mTypeBtnTeam.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));

		mTypeBtnAll.setIconResource(R.drawable.menu_list_all_normal);
		mTypeBtnCompany.setIconResource(R.drawable.menu_list_company_press);
		mTypeBtnCommunity.setIconResource(R.drawable.menu_list_community_normal);
		mTypeBtnTeam.setIconResource(R.drawable.menu_list_team_normal);

	}

	/**
	 * Highlights Community with its green text color and pressed icon; the others are reset to
	 * normal.
	 */
	private void showCommunityList() {
		mTypeBtnAll.setBackgroundResource(R.drawable.menu_list_bg_all_normal);
		mTypeBtnCompany.setBackgroundResource(R.drawable.menu_list_bg_company_normal);
		mTypeBtnCommunity.setBackgroundResource(R.drawable.menu_list_bg_community_normal);
		mTypeBtnTeam.setBackgroundResource(R.drawable.menu_list_bg_team_normal);

		mTypeBtnAll.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));
		mTypeBtnCompany.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));
		mTypeBtnCommunity.setTextColor(mContext.getResources().getColor(R.color.network_community_green_color));
		mTypeBtnTeam.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));

		mTypeBtnAll.setIconResource(R.drawable.menu_list_all_normal);
		mTypeBtnCompany.setIconResource(R.drawable.menu_list_company_normal);
		mTypeBtnCommunity.setIconResource(R.drawable.menu_list_community_press);
		mTypeBtnTeam.setIconResource(R.drawable.menu_list_team_normal);
	}

	/**
	 * Highlights Team with its orange text color and pressed icon; the others are reset to normal.
	 */
	private void showTeamList() {
		mTypeBtnAll.setBackgroundResource(R.drawable.menu_list_bg_all_normal);
		mTypeBtnCompany.setBackgroundResource(R.drawable.menu_list_bg_company_normal);
		mTypeBtnCommunity.setBackgroundResource(R.drawable.menu_list_bg_community_normal);
		mTypeBtnTeam.setBackgroundResource(R.drawable.menu_list_bg_team_normal);

		mTypeBtnAll.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));
		mTypeBtnCompany.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));
		mTypeBtnCommunity.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));
		mTypeBtnTeam.setTextColor(mContext.getResources().getColor(R.color.network_team_orange_color));

		mTypeBtnAll.setIconResource(R.drawable.menu_list_all_normal);
		mTypeBtnCompany.setIconResource(R.drawable.menu_list_company_normal);
		mTypeBtnCommunity.setIconResource(R.drawable.menu_list_community_normal);
		mTypeBtnTeam.setIconResource(R.drawable.menu_list_team_press);
	}


}
