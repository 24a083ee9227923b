/*
 * Shows one of four status timelines (public, friends, hots, bulletin) in the group_timeline
 * container, with four tabs across the top that each have a text view and an underline. A tab tap
 * goes to setChooseCategory, which highlights that tab and calls changeTimelineType; that method
 * sets the title and hands off to changeOrNewFragment, which swaps fragments. Fragments are tagged
 * with their category's display name, so one already added is found again and reused instead of
 * rebuilt. currentStatusCategory is the state all these paths share: it records which category is
 * on screen, and choosing it again calls onShowRepeat on that fragment instead of replacing it.
 * The title bar adds a compose button and a "more" popup that opens hot topics or search.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.dailog.DialogTimelineType;
import com.melvenix.android.dailog.StatusPopUpWindow;
import com.melvenix.android.data.StatusCategory;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.SearchFragment;
import com.melvenix.android.ui.fragment.TimeLineFragment;
import com.melvenix.android.ui.view.TimelineTypesView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.ExpandAnimation;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;

import java.util.LinkedHashMap;

public class TimelineActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Intent extra key; its value must be the exact name of a StatusCategory constant, because
     * onCreate passes it to valueOf, which throws IllegalArgumentException for any other name and
     * NullPointerException when the extra is missing.
     */
    public static final String SHOW_TIMELINE = "show_timeline";
    /**
     * Created on the first showTypeDialog call and reused after that, so its item listener is
     * attached only once.
     */
    private DialogTimelineType typeDialog = null;
    /**
     * Selected type as an index: 0 public, 1 friends, 2 hots, 3 bulletin, following the listeners
     * below; the dialog compares a tapped item against it to tell a new choice from a repeat.
     */
    private int mTimelineTypesIndex = 0;
    public final static int REQUEST_CODE_WRITE = 0x1ff;
    private LinearLayout llTimelineTypesViewBg;
    private TimelineTypesView mTimelineTypesView;

    private KDBaseFragment timelineFragment = null;
    /**
     * Category whose fragment is showing, or null before the first switch; its display name is
     * also that fragment's tag.
     */
    private StatusCategory currentStatusCategory = null;

    private FragmentTransaction ft;
    private TextView tv_dongtai;
    private TextView tv_guanzhu;
    private TextView tv_remen;
    private TextView tv_gonggao;

    private View line_dongtai;
    private View line_guanzhu;
    private View line_remen;
    private View line_gonggao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_group_timeline);

        String category = getIntent().getStringExtra(SHOW_TIMELINE);
        StatusCategory category1 = StatusCategory.valueOf(category);

        // The title bar and tab views must exist before setChooseCategory runs, since it colours
        // the tabs and changeTimelineType writes the title into mTitleBar.
        initActionBar();
        initTitleBar();
        initViews();
        setChooseCategory(category1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        // The right button opens the compose screen for a result under REQUEST_CODE_WRITE and
        // records a "new_status" tracking event.
        mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_eidt);
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityIntentTools.gotoActivityForResult(TimelineActivity.this, StatusNewActivity.class,
                        REQUEST_CODE_WRITE);
                TrackUtil.traceEvent(TimelineActivity.this, "new_status", "inner");
            }
        });
        // 更多：热门话题、搜索用户与动态
        mTitleBar.setPopUpBtnStatus(View.VISIBLE);
        ((TextView) mTitleBar.getPopUpBtn()).setText(R.string.more);
        mTitleBar.setTopPopClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitleBar.getPopUpWindow().showwindow(mTitleBar.getPopUpBtn());
            }
        });
        // LinkedHashMap keeps insertion order, so the popup lists hot topic before search; both
        // values are left null.
        LinkedHashMap<Integer, Integer> items = new LinkedHashMap<Integer, Integer>();
        items.put(R.string.hot_topic, null);
        items.put(R.string.search, null);
        mTitleBar.getPopUpWindow().setItem(this, items, new StatusPopUpWindow.StatusPopUpWindowItemClickListener<Integer>() {
            @Override
            public void onitemclick(Integer titleid) {
                mTitleBar.getPopUpWindow().dismiss();
                // The target is chosen by the tapped item's string resource id: hot_topic opens
                // TopicRecentlyActivity, and any other item goes to the search class.
                ActivityIntentTools.gotoActivityNotFinish(TimelineActivity.this,
                        titleid == R.string.hot_topic ? TopicRecentlyActivity.class : SearchFragment.class);
            }
        });
    }

    /**
     * On the first call this builds the dialog, wires its listeners and passes it the current
     * index; on later calls it only shows the existing dialog again.
     */
    private void showTypeDialog() {
        if (typeDialog == null) {
            typeDialog = new DialogTimelineType(this, R.style.dialog_transparent);
            typeDialog.initTypeItemListener(new TimelineTypesView.TypeItemListener() {

                @Override
                public void onFollowClick() {
                    DebugTool.info("Dialog", "onFollowClick");
                    typeDialog.dismiss();
                    // A different type updates the index before switching, so a second tap on the
                    // same item reaches the else branch and asks the current fragment to
                    // repeat-show instead.
                    if (mTimelineTypesIndex != 1) {
                        mTimelineTypesIndex = 1;
                        changeTimelineType(StatusCategory.friendsTimeline);
                    } else if (timelineFragment != null) {
                        timelineFragment.onShowRepeat(TimelineActivity.this);
                    }
                }

                @Override
                public void onDiscussionClick() {
                    DebugTool.info("Dialog", "onDiscussionClick");
                    typeDialog.dismiss();
                    if (mTimelineTypesIndex != 2) {
                        mTimelineTypesIndex = 2;
                        changeTimelineType(StatusCategory.hotsTimeline);
                    } else if (timelineFragment != null) {
                        timelineFragment.onShowRepeat(TimelineActivity.this);
                    }
                }

                @Override
                public void onCompanyClick() {
                    DebugTool.info("Dialog", "onCompanyClick");
                    typeDialog.dismiss();
                    if (mTimelineTypesIndex != 0) {
                        mTimelineTypesIndex = 0;
                        changeTimelineType(StatusCategory.publicTimeline);
                    } else if (timelineFragment != null) {
                        timelineFragment.onShowRepeat(TimelineActivity.this);
                    }
                }

                @Override
                public void onBulletinClick() {
                    DebugTool.info("Dialog", "onBulletinClick");
                    typeDialog.dismiss();
                    if (mTimelineTypesIndex != 3) {
                        mTimelineTypesIndex = 3;
                        changeTimelineType(StatusCategory.bulletinTimeline);
                    } else if (timelineFragment != null) {
                        timelineFragment.onShowRepeat(TimelineActivity.this);
                    }
                }

                @Override
                public void onDismissListener() {
                    DebugTool.info("Dialog", "onBulletinClick");
                    typeDialog.dismiss();
                }
            });
            typeDialog.showCurrentItemList(mTimelineTypesIndex);
        } else {
            typeDialog.show();
        }
    }

    /**
     * Wires the four tab text views to this activity's onClick; the underline views are only
     * toggled later by setChooseCategory.
     */
    private void initViews() {
        tv_dongtai = (TextView) this.findViewById(R.id.tv_timeline_dongtai);
        tv_guanzhu = (TextView) this.findViewById(R.id.tv_timeline_guanzhu);
        tv_remen = (TextView) this.findViewById(R.id.tv_timeline_remen);
        tv_gonggao = (TextView) this.findViewById(R.id.tv_timeline_gonggao);

        line_dongtai = this.findViewById(R.id.line_timeline_dongtai);
        line_guanzhu = this.findViewById(R.id.line_timeline_guanzhu);
        line_remen = this.findViewById(R.id.line_timeline_remen);
        line_gonggao = this.findViewById(R.id.line_timeline_gonggao);

        tv_dongtai.setOnClickListener(this);
        tv_guanzhu.setOnClickListener(this);
        tv_remen.setOnClickListener(this);
        tv_gonggao.setOnClickListener(this);
    }

    /**
     * Sets up the expandable type panel: tapping the background expands mTimelineTypesView, and
     * the title bar becomes clickable again once the expand animation ends.
     */
    private void init() {
        llTimelineTypesViewBg = (LinearLayout) findViewById(R.id.timeline_types_ll_bg);
        llTimelineTypesViewBg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTimelineTypesView.expand(200);
            }
        });
        mTimelineTypesView = (TimelineTypesView) findViewById(R.id.timeline_types_view);
        mTimelineTypesView.initExpandAnimationListener(new ExpandAnimation.KDAnimationListener() {

            @Override
            public void onAnimationEnd() {
                setTitleBarClickEnable(true);
            }
        });
        mTimelineTypesView.initTypeItemListener(new TimelineTypesView.TypeItemListener() {

            @Override
            public void onFollowClick() {
                // These listeners always call changeTimelineType, even for the type already shown;
                // changeOrNewFragment then sees the same category and calls onShowRepeat instead
                // of swapping fragments.
                mTimelineTypesIndex = 1;
                changeTimelineType(StatusCategory.friendsTimeline);
            }

            @Override
            public void onDismissListener() {
                // Keeps the background opposite to the panel: visible while the panel is hidden
                // and gone while it shows.
                if (mTimelineTypesView.getVisibility() != View.VISIBLE) {
                    llTimelineTypesViewBg.setVisibility(View.VISIBLE);
                } else {
                    llTimelineTypesViewBg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onDiscussionClick() {
                mTimelineTypesIndex = 2;
                changeTimelineType(StatusCategory.hotsTimeline);
            }

            @Override
            public void onCompanyClick() {
                mTimelineTypesIndex = 0;
                changeTimelineType(StatusCategory.publicTimeline);
            }

            @Override
            public void onBulletinClick() {
                mTimelineTypesIndex = 3;
                changeTimelineType(StatusCategory.bulletinTimeline);
            }
        });
    }

    /**
     * Only the four known categories change the title; any other value keeps the old title but
     * still goes through the fragment switch.
     */
    public void changeTimelineType(StatusCategory category) {
        if (category == StatusCategory.publicTimeline) {
            mTitleBar.setTopTitle(R.string.publictimeline);
        } else if (category == StatusCategory.friendsTimeline) {
            mTitleBar.setTopTitle(R.string.friendstimeline);
        } else if (category == StatusCategory.hotsTimeline) {
            mTitleBar.setTopTitle(R.string.hotstimeline);
        } else if (category == StatusCategory.bulletinTimeline) {
            mTitleBar.setTopTitle(R.string.bulletintimeline);
        }
        changeOrNewFragment(category);
    }

    // change or new fragment
    private void changeOrNewFragment(StatusCategory category) {
        // Before the first switch there is no current category, and the equality test below cannot
        // match then because the requested category is not null.
        String orgFragmentTag = currentStatusCategory == null ? "" : currentStatusCategory.getDisplayName();
        KDBaseFragment orgFragment = (KDBaseFragment) getFragment(orgFragmentTag);
        KDBaseFragment fragment = (KDBaseFragment) getFragment(category.getDisplayName());

        // 同一分类再次选中
        if (orgFragment != null && category == currentStatusCategory) {
            orgFragment.onShowRepeat(this);
            return;
        }

        // A category with no tagged fragment gets a new TimeLineFragment, built with the category
        // and true; after that it is found by tag.
        if (fragment == null) {
            fragment = TimeLineFragment.newInstance(category, true);
        }

        // Replaces the old fragment with the new one in group_timeline under the category's
        // display name, which is the tag the lookups above use.
        changeFragment(R.id.group_timeline, orgFragment, fragment, category.getDisplayName());

        // The current category is updated last, so the next call compares against the category
        // just shown.
        fragment.onShowInParentActivity(this);
        currentStatusCategory = category;
    }

    /**
     * llTimelineTypesViewBg is assigned only in init, hence the null check before enabling it.
     */
    private void setTitleBarClickEnable(boolean enable) {
        mTitleBar.setTitleClickEnable(enable);
        if (llTimelineTypesViewBg != null) {
            llTimelineTypesViewBg.setEnabled(enable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_timeline_dongtai:
                setChooseCategory(StatusCategory.publicTimeline);
                break;
            case R.id.tv_timeline_guanzhu:
                setChooseCategory(StatusCategory.friendsTimeline);
                break;
            case R.id.tv_timeline_remen:
                setChooseCategory(StatusCategory.hotsTimeline);
                break;
            case R.id.tv_timeline_gonggao:
                setChooseCategory(StatusCategory.bulletinTimeline);
                break;
            default:
                break;
        }
    }

    /**
     * Exactly one underline is made visible and one label coloured guide_fc5; for example, tapping
     * tv_guanzhu passes friendsTimeline, so only line_guanzhu shows and the other three labels
     * turn secondary_fc2.
     */
    private void setChooseCategory(StatusCategory category) {
        line_dongtai.setVisibility(category == StatusCategory.publicTimeline ? View.VISIBLE : View.INVISIBLE);
        line_guanzhu.setVisibility(category == StatusCategory.friendsTimeline ? View.VISIBLE : View.INVISIBLE);
        line_remen.setVisibility(category == StatusCategory.hotsTimeline ? View.VISIBLE : View.INVISIBLE);
        line_gonggao.setVisibility(category == StatusCategory.bulletinTimeline ? View.VISIBLE : View.INVISIBLE);
        tv_dongtai.setTextColor(getResources().getColor(
                category == StatusCategory.publicTimeline ? R.color.guide_fc5 : R.color.secondary_fc2));
        tv_guanzhu.setTextColor(getResources().getColor(
                category == StatusCategory.friendsTimeline ? R.color.guide_fc5 : R.color.secondary_fc2));
        tv_remen.setTextColor(getResources().getColor(
                category == StatusCategory.hotsTimeline ? R.color.guide_fc5 : R.color.secondary_fc2));
        tv_gonggao.setTextColor(getResources().getColor(
                category == StatusCategory.bulletinTimeline ? R.color.guide_fc5 : R.color.secondary_fc2));

        // The switch is delegated after the tab styling, so a repeat tap restyles the same tab and
        // then goes down the onShowRepeat path.
        changeTimelineType(category);
    }
}
