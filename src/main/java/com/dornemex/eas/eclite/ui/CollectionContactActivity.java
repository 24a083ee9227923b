/*
 * Lets the user pick people from the list in the "intent_original_datas" extra, starting from the
 * picks in "intent_selected_person", and returns the picks under "intent_selected_from". Taps on
 * list rows, on avatars in the bottom strip and on the select-all header all change
 * mSelectedPersonDetails, the list also handed to the adapter. refreshBottomView then rebuilds the
 * avatar strip, updates the confirm button and redraws the list. The pType extra filters by
 * partnerType: "2" blocks people whose partnerType is 1, and "3" blocks those whose partnerType is
 * 0. Any finish returns the current picks. Confirming, either directly or through a share dialog,
 * also caches the people and sets "intent_is_confirm_to_end".
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.dailog.ConfirmToShareDialog;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.PersonChooseAdapter;
import com.melvenix.android.ui.view.WaterMarkListView;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.TrackUtil;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CollectionContactActivity extends SwipeBackActivity {
    /**
     * Intent key for the screen title. When the title equals the person_select_choose_item string
     * and the list is non-empty, the select-all header is shown.
     */
    public static final String INTENT_IS_FROM_WHAT = "intent_is_from_what";
    private LinearLayout department_header_layout;
    private LinearLayout add_person_layout;
    private RelativeLayout person_select_bottom_layout;
    private HorizontalScrollView bottom_horizontalScoll_view;
    private TextView opened_deparment;
    private Button confirmBtn;
    private WaterMarkListView mListView;
    private PersonChooseAdapter mAdapter;
    /**
     * The current picks. After setup, the same list object is given to the adapter and returned as
     * the result, so it is changed in place and never replaced.
     */
    private List<PersonDetail> mSelectedPersonDetails;
    /**
     * Every candidate shown in the list, in row order, so a row position indexes straight into it.
     */
    private List<PersonDetail> mOriginalDetails;
    private ImageView choose_tick;
    private String isFromTitle;// 标识是从哪里进来的，部门、我的同事等
    /**
     * Mirrors the select-all tick. It is set by setChooseTickImageStatus and flipped by the header
     * toggle.
     */
    private boolean isContainAll = false;
    private boolean isConfirmToShare = false;   //标识是否需要显示“确认发送”弹窗的flag
    public static final String INTENT_ORG_NAME = "intent_org_name";
    private String orgName = "";
    /**
     * When false (from "is_multiple_choice"), a new pick clears the earlier ones and the
     * select-all header is disabled.
     */
    private boolean isMult = true;
    public static final String FROMWHERE = "fromwhere";
    private String fromwhere = "";
    /**
     * Partner filter from the "pType" extra; null or any value other than "2" or "3" applies no
     * filtering.
     */
    private String pType;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(com.melvenix.client.R.layout.collection_contact_layout);
        initFindViews();
        // Views must be found before initViewsValue fills them, and initViewsEvent attaches
        // listeners last, so the order of these three calls matters.
        initViewsValue();
        initViewsEvent();
    }

    private void initViewsEvent() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Rows blocked by pType are ignored. With pType "2", a person whose partnerType is
                // 1 cannot be toggled; with "3", a person whose partnerType is 0 cannot.
                if ((mOriginalDetails.get(position).partnerType == 1 && pType != null && pType.equals("2")) || (mOriginalDetails.get(position).partnerType == 0 && pType != null && pType.equals("3"))) {
                    return;
                } else {
                    selectPerson(mOriginalDetails.get(position));
                }
            }
        });

        department_header_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the whole candidate list in or out, then rebuilds the strip and the
                // button from the new selection.
                updateSelectedPersons(mOriginalDetails);
                refreshBottomView(mSelectedPersonDetails);
            }
        });
    }

    private void updateSelectedPersons(List<PersonDetail> mOriginalDetails) {
        // When the tick is on, every candidate is removed from the selection. Selected people who
        // are not in this list stay selected.
        if (isContainAll) {
            for (PersonDetail person : mOriginalDetails) {
                if (person != null && mSelectedPersonDetails.contains(person)) {
                    mSelectedPersonDetails.remove(person);
                }
            }
            choose_tick.setImageResource(R.drawable.file_img_tick_normal);
            isContainAll = false;
        } else {
            // Otherwise each unselected candidate is added unless pType excludes it. For example,
            // with pType "2" and three people of whom one has partnerType 1, only the other two
            // are added.
            for (PersonDetail person : mOriginalDetails) {
                if (person != null && !mSelectedPersonDetails.contains(person)) {
                    if (!StringUtils.isBlank(pType) && pType.equals("2")) {
                        if (person.partnerType != 1) {
                            mSelectedPersonDetails.add(person);
                        }
                    } else if (!StringUtils.isBlank(pType) && pType.equals("3")) {
                        if (person.partnerType != 0) {
                            mSelectedPersonDetails.add(person);
                        }
                    } else {
                        mSelectedPersonDetails.add(person);
                    }
                }
            }
            choose_tick.setImageResource(R.drawable.file_img_tick_down);
            isContainAll = true;
            // One tracking event is sent per entry in the whole selection, not per newly added
            // person: three selected people send three events.
            for (int i = 0; i < mSelectedPersonDetails.size(); i++) {
                trackUmeng();
            }
        }
    }

    /**
     * Returns true only when every non-null candidate is in checkedPersons. An empty candidate
     * list returns false, so the tick stays off when there is nothing to select.
     */
    private boolean checkTickStatus(List<PersonDetail> checkedPersons, List<PersonDetail> mOriginalDetails) {
        boolean isContainAllDatas = true;
        if (mOriginalDetails != null && mOriginalDetails.size() == 0) {
            isContainAllDatas = false;
        } else {
            for (PersonDetail person : mOriginalDetails) {
                if (person != null && !checkedPersons.contains(person)) {
                    isContainAllDatas = false;
                    break;
                }
            }
        }
        return isContainAllDatas;
    }

    /**
     * 初始化控件View
     */
    private void initFindViews() {
        // The confirm button starts greyed out and stays that way until refreshBottomView sees a
        // non-empty selection.
        confirmBtn = (Button) findViewById(com.melvenix.client.R.id.confirm_btn);
        confirmBtn.setBackgroundResource(com.melvenix.client.R.drawable.bg_btn_roundcorner_unclickable);
        confirmBtn.setTextColor(getResources().getColor(com.melvenix.client.R.color.btn_unclickable));

        opened_deparment = (TextView) findViewById(com.melvenix.client.R.id.opened_deparment);
        department_header_layout = (LinearLayout) findViewById(com.melvenix.client.R.id.department_header_layout);
        person_select_bottom_layout = (RelativeLayout) findViewById(com.melvenix.client.R.id.person_select_bottom_layout);
        add_person_layout = (LinearLayout) findViewById(com.melvenix.client.R.id.add_person_layout);
        bottom_horizontalScoll_view = (HorizontalScrollView) findViewById(com.melvenix.client.R.id.bottom_horizontalScoll_view);
        choose_tick = (ImageView) findViewById(com.melvenix.client.R.id.choose_tick);
        mListView = (WaterMarkListView) findViewById(com.melvenix.client.R.id.collection_person_list_view);
        // Watermark visibility comes from app preferences; the watermark text comes from the app
        // name and the user's phone number.
        mListView.setIsShowWaterMark(AppPrefs.getNavOrgWaterMarkVis());
        mListView.setWaterMarkCompanyName(getResources().getString(R.string.app_name));
        mListView.setWaterMarkUserName(UserPrefs.getPhoneNumber());
    }

    /**
     * 初始化数据
     */
    private void initViewsValue() {
        // Defaults to multiple choice when the extra is absent.
        isMult = getIntent().getBooleanExtra("is_multiple_choice", true);

        // These extras are cast to lists of PersonDetail without checks; if either extra is
        // missing, it becomes an empty list below.
        mSelectedPersonDetails = (List<PersonDetail>) getIntent().getSerializableExtra("intent_selected_person");
        mOriginalDetails = (List<PersonDetail>) getIntent().getSerializableExtra("intent_original_datas");
        isConfirmToShare = getIntent().getBooleanExtra("intent_is_confirm_to_share", false);
        isFromTitle = getIntent().getStringExtra(INTENT_IS_FROM_WHAT);
        orgName = getIntent().getStringExtra(INTENT_ORG_NAME);
        pType = getIntent().getStringExtra("pType");
        if (isFromTitle == null) {
            isFromTitle = "";
        }

        getTitleBar().setTopTitle(isFromTitle);
        if (!isMult) {
            department_header_layout.setEnabled(false);
        }
        // Both lists are made non-null before the adapter is built, so the adapter and this screen
        // work on the same list objects.
        if (mSelectedPersonDetails == null) {
            mSelectedPersonDetails = new ArrayList<PersonDetail>();
        }
        if (mOriginalDetails == null) {
            mOriginalDetails = new ArrayList<PersonDetail>();
        }

        mAdapter = new PersonChooseAdapter(CollectionContactActivity.this, mOriginalDetails, mSelectedPersonDetails);
        mAdapter.setpType(pType);
        mListView.setAdapter(mAdapter);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        // The bottom bar is made visible only when there are candidates; with an empty list it
        // keeps the visibility set by the layout.
        if (mOriginalDetails != null && mOriginalDetails.size() > 0) {
            opened_deparment.setText(StringUtils.hasText(orgName) ? orgName : "");
            person_select_bottom_layout.setVisibility(View.VISIBLE);
        }
        if (isFromTitle != null) {
            // The select-all header appears only for the person_select_choose_item title with a
            // non-empty list. Its select_all label then replaces the org name set just above.
            if (isFromTitle.equals(getResources().getString(com.melvenix.client.R.string.person_select_choose_item))) {
                if (mOriginalDetails.size() > 0) {
                    department_header_layout.setVisibility(View.VISIBLE);
                    opened_deparment.setText(com.melvenix.client.R.string.select_all);
                } else {
                    department_header_layout.setVisibility(View.GONE);
                }
            } else {
                department_header_layout.setVisibility(View.GONE);
            }
        }

        // the confirm button style is fixed to "bottom_right"
        if ("bottom_right".equals("top_right")) {
            confirmBtn.setVisibility(View.GONE);
            mTitleBar.setRightBtnStatus(View.VISIBLE);
            mTitleBar.setRightBtnText(getResources().getString(com.melvenix.client.R.string.btn_start));
            mTitleBar.setRightBtnEnable(false);
            mTitleBar.setTopRightClickListener(confirm_btn);
        } else if ("bottom_right".equals("bottom_right")) {
            // In this style the title bar's right button stays invisible, and the bottom
            // confirmBtn is shown disabled and wired to confirm_btn.
            mTitleBar.setRightBtnStatus(View.INVISIBLE);
            confirmBtn.setVisibility(View.VISIBLE);
            confirmBtn.setBackgroundResource(com.melvenix.client.R.drawable.bg_btn_roundcorner_unclickable);
            confirmBtn.setTextColor(getResources().getColor(com.melvenix.client.R.color.btn_unclickable));
            confirmBtn.setEnabled(false);
            confirmBtn.setOnClickListener(confirm_btn);
        }
        // Both calls run after the header's visibility is decided, because
        // setChooseTickImageStatus only recomputes the tick while the header is visible.
        setChooseTickImageStatus();
        refreshBottomView(mSelectedPersonDetails);

        // Read through getExtras(), so the launching intent is expected to carry extras; the value
        // picks the label that trackUmeng sends.
        fromwhere = getIntent().getExtras().getString(FROMWHERE);
    }

    /**
     * Without the share flag, the picks are confirmed at once. With it, a dialog lists the names
     * and confirmClickListener confirms when the user approves.
     */
    View.OnClickListener confirm_btn = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isConfirmToShare) {    //确定要分享的人
                confirmAndFinish();
            } else {    //需要显示确认分享dialog的操作
                String title = getResources().getString(com.melvenix.client.R.string.share_dialog_title);
                String confirmContent = "";
                int length = mSelectedPersonDetails.size();
                // Joins names with "、" and adds no separator after the last one: names A, B and C
                // become "A、B、C".
                for (int i = 0; i < length; i++) {
                    if (i != length - 1) {
                        confirmContent += (mSelectedPersonDetails.get(i).name) + "、";
                    } else {
                        confirmContent += (mSelectedPersonDetails.get(i).name);
                    }
                }
                ConfirmToShareDialog confirmDialog = new ConfirmToShareDialog(CollectionContactActivity.this, mSelectedPersonDetails);
                confirmDialog.initConfirmClickListener2(confirmClickListener);
                confirmDialog.showConfirmShareDialog(title, confirmContent);
            }
        }
    };

    private void setChooseTickImageStatus() {
        // While the header is hidden, isContainAll keeps its previous value.
        if (department_header_layout.getVisibility() == View.VISIBLE) {
            isContainAll = checkTickStatus(mSelectedPersonDetails, mOriginalDetails);
            if (isContainAll) {
                choose_tick.setImageResource(R.drawable.file_img_tick_down);
            } else {
                choose_tick.setImageResource(R.drawable.file_img_tick_normal);
            }
        }
    }

    private void refreshBottomView(List<PersonDetail> selectedDatas) {
        // The strip is rebuilt from scratch on each call, so its children match selectedDatas in
        // order; selectPerson relies on this when it removes a child by index.
        add_person_layout.removeAllViews();
        if (selectedDatas == null) {
            mAdapter.notifyDataSetChanged();
            return;
        }
        for (PersonDetail person : selectedDatas) {
            // Each avatar carries its person as the view tag, so tapping it deselects that person
            // through onClickDeleteListener.
            View convertView = LayoutInflater.from(this)
                    .inflate(R.layout.person_contacts_selected_item, null);
            ImageView photo = (ImageView) convertView.findViewById(R.id.photo);
            photo.setTag(person);
            photo.setOnClickListener(onClickDeleteListener);
            String url = ImageLoaderUtils.getResizeUrl(person.photoUrl, 180);
            ImageLoaderUtils.displayImage(getApplicationContext(), url, photo, com.melvenix.client.R.drawable.common_img_userpic_normal, false, 90);
            add_person_layout.addView(convertView);
        }

        // The strip is first scrolled toward the trailing placeholder. After 50 ms it is scrolled
        // fully right, so the newest avatar is visible once the new children are laid out.
        final ImageView last_null_photo = (ImageView) findViewById(com.melvenix.client.R.id.last_null_photo);
        int[] location = new int[2];
        last_null_photo.getLocationOnScreen(location);

        int lay_width = last_null_photo.getLayoutParams().width;
        int lay_height = last_null_photo.getLayoutParams().height;
        int x = location[0];
        int y = location[1];
        bottom_horizontalScoll_view.scrollBy(x + lay_width, y + lay_height);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bottom_horizontalScoll_view.fullScroll(View.FOCUS_RIGHT);
            }
        }, 50);

        // With at least one pick, the button shows the count through the btn_start_count format
        // and is enabled. With none, it goes back to the plain label and the greyed style.
        if (selectedDatas.size() > 0) {

            if ("bottom_right".equals("bottom_right")) {
                confirmBtn.setText(getResources().getString(com.melvenix.client.R.string.btn_start_count, selectedDatas.size()));
                confirmBtn.setBackgroundResource(R.drawable.login_bg_select);
                confirmBtn.setTextColor(getResources().getColor(R.color.white));
                confirmBtn.setEnabled(true);
            } else if ("bottom_right".equals("top_right")) {
                mTitleBar.setRightBtnText(getResources().getString(com.melvenix.client.R.string.btn_start_count, selectedDatas.size()));
                mTitleBar.setRightBtnEnable(true);
            }
            person_select_bottom_layout.postInvalidate();
        } else {
            if ("bottom_right".equals("bottom_right")) {
                confirmBtn.setText(com.melvenix.client.R.string.btn_start);
                confirmBtn.setEnabled(false);
                confirmBtn.setBackgroundResource(com.melvenix.client.R.drawable.bg_btn_roundcorner_unclickable);
                confirmBtn.setTextColor(getResources().getColor(com.melvenix.client.R.color.btn_unclickable));
            } else if ("bottom_right".equals("top_right")) {
                mTitleBar.setRightBtnText(com.melvenix.client.R.string.btn_start);
                mTitleBar.setRightBtnEnable(false);
            }
        }
        // Redraws the list so each row's check state follows the selection.
        mAdapter.notifyDataSetChanged();
    }

    private View.OnClickListener onClickDeleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The tag set when the avatar was built identifies the person, so a tap toggles that
            // person off.
            selectPerson((PersonDetail) view.getTag());
        }
    };

    private void selectPerson(PersonDetail personDetail) {
        // People whose hasOpened is -1 can be neither selected nor deselected.
        if (personDetail.hasOpened == -1) {
            return;
        }
        // Removes the strip child at the same index as the person, which relies on the strip order
        // matching the selection order.
        if (mSelectedPersonDetails.contains(personDetail)) {
            int position = mSelectedPersonDetails.indexOf(personDetail);
            mSelectedPersonDetails.remove(position);
            add_person_layout.removeViewAt(position);
        } else {
            // In single choice, any earlier pick is replaced by this one.
            if (!isMult) {
                mSelectedPersonDetails.clear();
            }
            mSelectedPersonDetails.add(personDetail);
            View convertView = LayoutInflater.from(this)
                    .inflate(R.layout.person_contacts_selected_item, null);
            ImageView photo = (ImageView) convertView.findViewById(R.id.photo);
            photo.setTag(personDetail);
            photo.setOnClickListener(onClickDeleteListener);
            String url = ImageLoaderUtils.getResizeUrl(personDetail.photoUrl, 180);
            ImageLoaderUtils.displayImage(getApplicationContext(), url, photo, com.melvenix.client.R.drawable.common_img_userpic_normal, false, 90);
            add_person_layout.addView(convertView);
            trackUmeng();
        }
        // After every toggle the tick is recomputed and refreshBottomView rebuilds the whole strip
        // from the selection.
        setChooseTickImageStatus();
        refreshBottomView(mSelectedPersonDetails);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle("");

        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finish(), so the current picks are returned as the result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void sendSelectResult() {
        // Uses the same key as confirmAndFinish but without the confirm flag, so the caller can
        // tell a plain exit from a confirmation.
        Intent result = new Intent();
        result.putExtra("intent_selected_from",
                (Serializable) mSelectedPersonDetails);
        setResult(RESULT_OK, result);
    }

    @Override
    public void finish() {
        sendSelectResult();
        super.finish();
    }

    private void confirmAndFinish() {
        // People are written to the cache only when at least one is selected.
        if (mSelectedPersonDetails != null && mSelectedPersonDetails.size() > 0) {
            PersonCacheItem.insertOrUpdate(mSelectedPersonDetails);
        }
        Intent result = new Intent();
        result.putExtra("intent_selected_from",
                (Serializable) mSelectedPersonDetails);
        result.putExtra("intent_is_confirm_to_end", true);
        setResult(RESULT_OK, result);
        // Calls super.finish() directly to skip the override, so the result carrying
        // "intent_is_confirm_to_end" is not overwritten by sendSelectResult.
        super.finish();
    }

    ConfirmToShareDialog.ConfirmClickListener confirmClickListener = new ConfirmToShareDialog.ConfirmClickListener() {
        @Override
        public void doConfirm() {
            confirmAndFinish();
        }
    };

    /**
     * Sends a "session_adduser" event labelled by the fromwhere extra; any other value, including
     * null, sends nothing.
     */
    private void trackUmeng() {
        if ("department".equals(fromwhere)) {
            TrackUtil.traceEvent(this, "session_adduser", "我的部门");
        } else if ("organization".equals(fromwhere)) {
            TrackUtil.traceEvent(this, "session_adduser", "组织架构");
        } else if ("existing_multisession".equals(fromwhere)) {
            TrackUtil.traceEvent(this, "session_adduser", "已有会话");
        }
    }

}
