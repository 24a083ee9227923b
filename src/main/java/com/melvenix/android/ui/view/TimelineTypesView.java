/*
 * A horizontal selector of four timeline categories, inflated from dialog_timeline_type, that
 * highlights exactly one button and reports taps to an optional TypeItemListener. Both
 * constructors inflate the layout into this view and call initLayout. initLayout looks up the four
 * buttons, labels them and selects the first category, and only then wires the click handlers.
 * Every tap goes through showCurrentItemList, which has reset return all buttons to the normal
 * color and icon before it styles the chosen one. The matching listener callback then fires if a
 * listener is set, and the selected value is kept in mCurrentItem.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melvenix.android.util.ExpandAnimation;
import com.melvenix.client.R;

/**
 * 负责切换消息类型的控件
 */
public class TimelineTypesView extends LinearLayout {

    /**
     * Created in initLayout with the no-argument constructor, so it binds to the Looper of the
     * thread that builds the view, and that thread must have one.
     */
    private Handler mHandler;

    private TimelineTypeButton mTypeBtnCompany; // 最新微博
    private TimelineTypeButton mTypeBtnFollow; // 关注数据
    private TimelineTypeButton mTypeBtnDiscussion; //  交流数据
    private TimelineTypeButton mTypeBtnBulletin;

    /**
     * Null until initTypeItemListener is called; every click handler checks for null, so taps
     * before then only change the highlight.
     */
    private TypeItemListener mTypeItemListener = null; // 每个类型选中后的监听,用于使主界面改变数据内容等
    private ExpandAnimation.KDAnimationListener mAnimationListener = null;

    private Context mContext;

    public static final int ANIMATION_DURATION = 200;

    /**
     * Holds the raw value last passed to showCurrentItemList, even when that value fell through to
     * the default branch, so it can differ from the highlighted button: 7 is stored while the
     * company button is shown selected.
     */
    private int mCurrentItem = 0;

    /**
     * These are the indices accepted by showCurrentItemList. The click handlers pass the same
     * numbers 0 to 3 as literals, so a constant changed here needs the matching literal changed
     * too.
     */
    public static final int TYPE_COMPANY = 0;
    public static final int TYPE_FOLLOW = 1;
    public static final int TYPE_DISCUSSION = 2;
    public static final int TYPE_BULLETIN = 3;

    /**
     * Programmatic constructor: besides inflating, it sets FILL_PARENT in both directions, whereas
     * the XML constructor keeps the layout params that come from attributes.
     */
    public TimelineTypesView(Context context) {
        super(context);

        mContext = context;
        // Inflating with this view as root attaches the layout's children directly to this
        // LinearLayout, which is why initLayout can find the buttons with findViewById.
        LayoutInflater.from(context).inflate(R.layout.dialog_timeline_type, this);
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        setLayoutParams(params);

        initLayout();
    }

    public TimelineTypesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.dialog_timeline_type, this);

        initLayout();
    }

    private void initLayout() {

        mHandler = new Handler();
        mTypeBtnCompany = (TimelineTypeButton) findViewById(R.id.dialog_timeline_type_btn_company);
        mTypeBtnFollow = (TimelineTypeButton) findViewById(R.id.dialog_timeline_type_btn_follow);
        mTypeBtnDiscussion = (TimelineTypeButton) findViewById(R.id.dialog_timeline_type_btn_discussion);
        mTypeBtnBulletin = (TimelineTypeButton) findViewById(R.id.dialog_timeline_type_btn_bulletin);
        mTypeBtnCompany.setText(R.string.timeline_type_company);
        mTypeBtnFollow.setText(R.string.timeline_type_follow);
        mTypeBtnDiscussion.setText(R.string.timeline_type_discussion);
        mTypeBtnBulletin.setText(R.string.timeline_type_bulletin);

        // Selects the company category before any listener can be set, so the initial highlight
        // never triggers a TypeItemListener callback.
        showCurrentItemList(0);

        initListener();
    }

    private void initListener() {

        mTypeBtnCompany.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The highlight is updated before the callback, so the view already shows the new
                // selection when the listener runs.
                TimelineTypesView.this.showCurrentItemList(0);
                if (mTypeItemListener != null) {
                    mTypeItemListener.onCompanyClick();
                }
            }
        });

        mTypeBtnFollow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                TimelineTypesView.this.showCurrentItemList(1);
                if (mTypeItemListener != null) {
                    mTypeItemListener.onFollowClick();
                }

            }
        });

        mTypeBtnDiscussion.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                TimelineTypesView.this.showCurrentItemList(2);
                if (mTypeItemListener != null) {
                    mTypeItemListener.onDiscussionClick();
                }
            }
        });
        mTypeBtnBulletin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                TimelineTypesView.this.showCurrentItemList(3);
                if (mTypeItemListener != null) {
                    mTypeItemListener.onBulletinClick();
                }
            }
        });
    }

    public void expand(final int duration) {
    }

    /**
     * 
     * @Description: 增加类型选变化监听器
     * @param mTypeItemListener
     * @return: void
     */
    public void initTypeItemListener(TypeItemListener mTypeItemListener) {

        // Replaces any earlier listener; passing null turns callbacks off, since every click
        // handler checks for null.
        this.mTypeItemListener = mTypeItemListener;
    }

    public void initExpandAnimationListener(ExpandAnimation.KDAnimationListener mAnimationListener) {
        this.mAnimationListener = mAnimationListener;
    }

    /**
     * 
     * @Description: 设置显示当前选项
     * @param currentItem
     * @return: void
     */
    public void showCurrentItemList(int currentItem) {
        mCurrentItem = currentItem;
        // Unknown values such as -1 or 4 take the default branch and highlight the company button,
        // exactly as TYPE_COMPANY does.
        switch (currentItem) {
        case TYPE_COMPANY:
            showCompanyList();
            break;
        case TYPE_FOLLOW:
            showFollowList();
            break;
        case TYPE_DISCUSSION:
            showDiscussionList();
            break;
        case TYPE_BULLETIN:
            showBulletinList();
            break;
        default:
            showCompanyList();
            break;
        }
    }

    /**
     * 
     * @Description: 显示Company列表
     * @return: void
     */
    private void showCompanyList() {
        // reset must come first: it returns all four buttons to normal, and the selected style
        // applied after it is what leaves only this button highlighted.
        reset();
        mTypeBtnCompany.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_selected));
        mTypeBtnCompany.setIconResource(R.drawable.status_list_activities_down);
    }

    /**
     * 
     * @Description: 显示Follow列表
     * @return: void
     */
    private void showFollowList() {
        reset();
        mTypeBtnFollow.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_selected));
        mTypeBtnFollow.setIconResource(R.drawable.status_list_follows_down);

    }

    /**
     * 
     * @Description: 显示Discussion列表
     * @return: void
     */
    private void showDiscussionList() {
        reset();
        mTypeBtnDiscussion.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_selected));
        mTypeBtnDiscussion.setIconResource(R.drawable.status_list_discuss_down);

    }

    private void showBulletinList() {
        reset();
        mTypeBtnBulletin.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_selected));
        mTypeBtnBulletin.setIconResource(R.drawable.status_list_notice_down);
    }

    /**
     * 
     * @Description: 重置Type item 状态
     * @return: void
     */
    private void reset() {

        mTypeBtnCompany.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));
        mTypeBtnFollow.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));
        mTypeBtnDiscussion.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));
        mTypeBtnBulletin.setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));

        // Each normal icon here has a matching down drawable set by the corresponding show method,
        // so adding a category needs an entry in both places.
        mTypeBtnCompany.setIconResource(R.drawable.status_list_activities_normal);
        mTypeBtnFollow.setIconResource(R.drawable.status_list_follows_nomal);
        mTypeBtnDiscussion.setIconResource(R.drawable.status_list_discuss_normal);
        mTypeBtnBulletin.setIconResource(R.drawable.status_list_notice_normal);
    }

    /**
     * Implementations must define all five methods; this view invokes only the four click
     * callbacks, one per button.
     */
    public interface TypeItemListener {

        public void onCompanyClick();

        public void onFollowClick();

        public void onDismissListener();

        public void onDiscussionClick();

        public void onBulletinClick();
    }
}
