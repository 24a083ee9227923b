/*
 * Backs an alphabetical person picker list. Each row shows a PersonDetail's avatar, name, job
 * title, selection tick and account-status badge, and rows can be grouped under letter headers.
 * getView reuses a holder per row and fills its content through displayViewLayout. It then sets
 * header, divider and left-icon visibility from the neighbouring rows' sortLetter, the item's
 * account state and pType. The SectionIndexer part maps a fast-scroll letter to the first row
 * whose sortLetter reaches that letter. The four-argument constructor also looks up the group in
 * the cache and, for an external group, schedules a task whose success redraws the list.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.HashMap;
import java.util.List;

public class PersonChooseAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    /**
     * Rows in display order. Headers and dividers compare each row only with its direct
     * neighbours, so rows must be grouped by sortLetter to get one header per letter.
     */
    private List<PersonDetail> originalDatas;
    /**
     * Selection consulted with contains, so membership depends on PersonDetail equality. setDatas
     * refills this same list instance instead of replacing it.
     */
    private List<PersonDetail> selectedPersons;
    /**
     * Fast-scroll index of 26 letters followed by '#'. getSections returns it one character per
     * section.
     */
    private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private boolean isDividerListView = false;// 是否显示分隔>
    private boolean isHideLeftBtn = false;// 是否隐藏左侧ICON

    /**
     * When null, the ext-flag checks are off. isExtFlat reads this map directly, so it needs a
     * non-null map set through setInnerFlagMaps first.
     */
    HashMap<String, String> innerFlagMaps = null;
    /**
     * Holds the id returned when checkExtFlag schedules its task, and stays -1 if no task was
     * scheduled.
     */
    private int mCheckExtTaskId = -1;
    /**
     * 是否显示删除按钮
     */
    private boolean showDeleteBtn = false;

    /**
     * getView compares this with "2" and "3" to hide the select icon for partner or internal
     * contacts. setpType ignores null, so the value is never null.
     */
    private String pType = "";
    private String groupId;

    /**
     * This constructor skips the group lookup, so no refresh task is ever scheduled for this
     * instance.
     */
    public PersonChooseAdapter(Context context, List<PersonDetail> originalDatas, List<PersonDetail> selectedPersons) {
        this.mContext = context;
        this.originalDatas = originalDatas;
        this.selectedPersons = selectedPersons;
    }

    public PersonChooseAdapter(Context context, List<PersonDetail> originalDatas, List<PersonDetail> selectedPersons, String groupId) {
        this.mContext = context;
        this.originalDatas = originalDatas;
        this.selectedPersons = selectedPersons;
        this.groupId = groupId;
        checkExtFlag(groupId);
    }

    public void setInnerFlagMaps(HashMap<String, String> map) {
        innerFlagMaps = map;
    }

    private boolean isShowExtFlat() {
        return innerFlagMaps != null;
    }

    private boolean isExtFlat(String openId) {
        // True for a non-null id that is absent from the map. A null id is never flagged.
        return (openId != null) && (innerFlagMaps.get(openId) == null);
    }

    public void setpType(String ty) {
        if (ty != null) {
            this.pType = ty;
        }
    }

    public void setIsHideLeftBtn(boolean isHideLeftBtn) {
        this.isHideLeftBtn = isHideLeftBtn;
    }

    public void setIsDividerListView(boolean isDividerListView) {
        this.isDividerListView = isDividerListView;
    }

    public void setShowDeleteBtn(boolean showDeleteBtn) {
        this.showDeleteBtn = showDeleteBtn;
    }

    /**
     * Replaces the row list by reference but copies the selection into the existing list, so
     * callers holding that list see the current selection. Call notifyDataSetChanged afterwards to
     * redraw.
     */
    public void setDatas(List<PersonDetail> originalDatas, List<PersonDetail> selectedPersons) {
        this.originalDatas = originalDatas;
        this.selectedPersons.clear();
        this.selectedPersons.addAll(selectedPersons);
    }

    public void setOriginalDatas(List<PersonDetail> originalDatas) {
        this.originalDatas = originalDatas;
    }

    @Override
    public int getCount() {
        return originalDatas != null ? originalDatas.size() : 0;
    }

    @Override
    public Object getItem(int pos) {
        // Only a null list yields null. A position out of range still throws.
        return originalDatas != null ? originalDatas.get(pos) : null;
    }

    @Override
    public long getItemId(int id) {
        // The position doubles as the id, so ids do not follow an item when the data changes.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonChooseHolder personChooseHolder = null;

        if (convertView == null) {
            // Inflated without a parent, so the layout root's own layout params are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.common_member_item, null);
            personChooseHolder = new PersonChooseHolder(convertView);
            convertView.setTag(personChooseHolder);
        } else {
            personChooseHolder = (PersonChooseHolder) convertView.getTag();
        }

        // Content is bound before the visibility rules below, so the left-icon choices made there
        // override the ones displayViewLayout sets.
        displayViewLayout(personChooseHolder, originalDatas.get(position));
        if (isDividerListView) {
            // 分组区分
            if (originalDatas.size() > 0) {
                // A single row always gets a header and no divider. This branch also keeps the
                // position+1 lookups below from running past the end.
                if (originalDatas.size() == 1) {
                    personChooseHolder.memberHolder.titleLayout.setVisibility(View.VISIBLE);
                    personChooseHolder.memberHolder.tv_title
                            .setText(originalDatas.get(position).sortLetter);
                    personChooseHolder.memberHolder.iv_listview_divider.setVisibility(View.GONE);
                } else if (position == 0) {// 显示第一个';
                    personChooseHolder.memberHolder.titleLayout.setVisibility(View.VISIBLE);
                    personChooseHolder.memberHolder.tv_title
                            .setText(originalDatas.get(position).sortLetter);

                    if (!originalDatas.get(position).sortLetter
                            .equals(originalDatas.get(position + 1).sortLetter)) {
                        personChooseHolder.memberHolder.iv_listview_divider.setVisibility(View.GONE);
                    } else {
                        personChooseHolder.memberHolder.iv_listview_divider.setVisibility(View.VISIBLE);
                    }
                } else if (position >= 1 && position < originalDatas.size() - 1) {
                    if (!originalDatas.get(position).sortLetter
                            .equals(originalDatas.get(position - 1).sortLetter)) {
                        personChooseHolder.memberHolder.titleLayout.setVisibility(View.VISIBLE);
                        personChooseHolder.memberHolder.tv_title
                                .setText(originalDatas.get(position).sortLetter);
                    } else {
                        personChooseHolder.memberHolder.titleLayout.setVisibility(View.GONE);
                    }

                    if (!originalDatas.get(position).sortLetter
                            .equals(originalDatas.get(position + 1).sortLetter)) {
                        personChooseHolder.memberHolder.iv_listview_divider.setVisibility(View.GONE);
                    } else {
                        personChooseHolder.memberHolder.iv_listview_divider.setVisibility(View.VISIBLE);
                    }
                } else if (position == originalDatas.size() - 1) {// 显示最后一个';
                    if (!originalDatas.get(position).sortLetter
                            .equals(originalDatas.get(position - 1).sortLetter)) {
                        personChooseHolder.memberHolder.titleLayout.setVisibility(View.VISIBLE);
                        personChooseHolder.memberHolder.tv_title
                                .setText(originalDatas.get(position).sortLetter);
                    } else {
                        personChooseHolder.memberHolder.titleLayout.setVisibility(View.GONE);
                    }
                    personChooseHolder.memberHolder.iv_listview_divider.setVisibility(View.GONE);
                }
            } else {
                personChooseHolder.memberHolder.titleLayout.setVisibility(View.GONE);
                personChooseHolder.memberHolder.iv_listview_divider.setVisibility(View.GONE);
            }
        } else {
            // In ungrouped mode there are no headers, and every row has a divider indented by the
            // list_divider_padding_left_49dp dimension.
            personChooseHolder.memberHolder.titleLayout.setVisibility(View.GONE);
            personChooseHolder.memberHolder.iv_listview_divider.setVisibility(View.VISIBLE);
            personChooseHolder.memberHolder.iv_listview_divider.setPadding(
                    mContext.getResources().getDimensionPixelSize(R.dimen.list_divider_padding_left_49dp), 0, 0, 0);
        }

        // Hiding takes precedence. A deactivated person (hasOpened -1) keeps the icon's space, but
        // the icon itself is not shown.
        if (isHideLeftBtn) {
            personChooseHolder.memberHolder.leftIcon.setVisibility(View.GONE);
        } else if (originalDatas.get(position) != null && originalDatas.get(position).hasOpened == -1) {
            personChooseHolder.memberHolder.leftIcon.setVisibility(View.INVISIBLE);
        } else {
            personChooseHolder.memberHolder.leftIcon.setVisibility(View.VISIBLE);
        }

        // Applied after the general rule. pType "2" makes the icon of partnerType 1 rows INVISIBLE
        // and "3" does the same for partnerType 0 rows, even where the icon was GONE.
        if (originalDatas.get(position).partnerType == 1) {
            // 外部联系人
            if (pType != null && pType.equals( "2")) {
                // pType==2 时不显示选择按钮
                personChooseHolder.memberHolder.leftIcon.setVisibility(View.INVISIBLE);
            }
        } else if (originalDatas.get(position).partnerType == 0) {
            // 内部联系人
            if (pType != null && pType.equals("3")) {
                // pType==3 时不显示选择按钮
                personChooseHolder.memberHolder.leftIcon.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Fills the avatar, name, job title, tick image, partner tag and status badge for one row. A
     * null detail leaves everything except the hidden right icon as the recycled view had it.
     */
    private void displayViewLayout(PersonChooseHolder personChooseHolder, PersonDetail detail) {
        personChooseHolder.memberHolder.rightIcon.setVisibility(View.GONE);
        if (detail != null) {
            String username = detail.name;
            String department = detail.jobTitle;

            String photoUrl = detail.photoUrl;
            // Resizes the avatar URL to 180 before loading, with common_img_people as the
            // placeholder.
            photoUrl = ImageLoaderUtils.getResizeUrl(photoUrl, 180);
            ImageLoaderUtils.displayImage(mContext, photoUrl, personChooseHolder.memberHolder.avatar, R.drawable.common_img_people, false, 90);

            // Blank text and the literal string "null" both render as an empty name.
            if (StringUtils.hasText(username) && !"null".equals(username)) {
                personChooseHolder.memberHolder.tvName.setText(username);
            } else {
                personChooseHolder.memberHolder.tvName.setText("");
            }

            // Same rule as the name, but an empty title also collapses the view with GONE.
            if (StringUtils.hasText(department) && !"null".equals(department)) {
                personChooseHolder.memberHolder.tvDepartment.setVisibility(View.VISIBLE);
                personChooseHolder.memberHolder.tvDepartment.setText(department);
            } else {
                personChooseHolder.memberHolder.tvDepartment.setText("");
                personChooseHolder.memberHolder.tvDepartment.setVisibility(View.GONE);
            }

            // The tick reflects membership at bind time, so after selectedPersons changes the
            // adapter must be notified to redraw.
            if (selectedPersons != null && selectedPersons.contains(detail)) {
                personChooseHolder.memberHolder.leftIcon.setImageResource(R.drawable.common_select_check);
            } else {
                personChooseHolder.memberHolder.leftIcon.setImageResource(R.drawable.common_select_uncheck);
            }

            // 商业伙伴
            if (detail.partnerType == 1) {
                personChooseHolder.memberHolder.tip_person_businesspartner.setVisibility(View.VISIBLE);
            } else {
                personChooseHolder.memberHolder.tip_person_businesspartner.setVisibility(View.GONE);
            }

            // hasOpened -1 shows the canceled text and hides the tick. Otherwise hasOpened() false
            // shows the unactivated text and an opened account hides the badge. Both text cases
            // size the badge to the common_member_info_avatar dimension.
            if (detail != null) {
                if (detail.hasOpened == -1) {// 注销的人
                    personChooseHolder.memberHolder.badgeStatusView.setText(mContext.getResources()
                            .getString(R.string.canceled));
                    personChooseHolder.memberHolder.badgeStatusView.showAvatarTips1((int) mContext.getResources()
                                    .getDimension(R.dimen.common_member_info_avatar),
                            (int) mContext.getResources().getDimension(R.dimen.common_member_info_avatar));
                    personChooseHolder.memberHolder.leftIcon.setVisibility(View.INVISIBLE);
                } else {
                    if (!detail.hasOpened()) {
                        personChooseHolder.memberHolder.badgeStatusView.setText(mContext.getResources()
                                .getString(R.string.unactivated));
                        personChooseHolder.memberHolder.badgeStatusView.showAvatarTips1((int) mContext.getResources()
                                        .getDimension(R.dimen.common_member_info_avatar),
                                (int) mContext.getResources().getDimension(R.dimen.common_member_info_avatar));
                    } else {
                        if (personChooseHolder.memberHolder.badgeStatusView != null) {
                            personChooseHolder.memberHolder.badgeStatusView.hide();
                        }
                    }
                    personChooseHolder.memberHolder.leftIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Tag object for a recycled row. It wraps CommonMemberHolder, which holds the child views.
     */
    public class PersonChooseHolder {
        private CommonMemberHolder memberHolder;

        public PersonChooseHolder(View v) {
            memberHolder = new CommonMemberHolder(v);
        }
    }

    @Override
    public Object[] getSections() {
        // Builds 27 one-character strings, with index i matching mSections.charAt(i).
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        // Walks from the requested section down to 'A' and returns the first row that fits,
        // skipping manager-group rows. '#' needs an exact first character. A letter matches any
        // row whose first character is at or after it, e.g. with rows A,B,D, section C returns 2
        // (the D row). If nothing reaches the letter, the previous letter is tried. Rows starting
        // with '#' never match a letter, because '#' sorts before 'A'. Each sortLetter must be
        // non-empty for charAt(0).
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                PersonDetail person = originalDatas.get(j);
                if (AndroidUtils.s(R.string.manager).equals(person.sortLetter)) {// 跳过管理员分组的项
                    continue;
                } else {
                    if (mSections.charAt(i) == '#') {
                        if (person.sortLetter.charAt(0) == mSections.charAt(i)) {
                            return j;
                        }
                    } else if (match(person.sortLetter.charAt(0), mSections.charAt(i))) {
                        return j;
                    }
                }
            }
        }
        // -1 when no row matches any section from the requested one down, e.g. for an empty list.
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * Compares UTF-16 code values and is true when ch1 equals ch2 or comes later, e.g.
     * match('D','C') is true.
     */
    public static boolean match(char ch1, char ch2) {
        return ch1 >= ch2;
    }

    /**
     * Does nothing for a blank id or a group not found in Cache. Only an external group schedules
     * the concurrent task, whose success callback redraws the list through this adapter.
     */
    private void checkExtFlag(final String groupId) {
        if (StringUtils.isStickBlank(groupId)) {
            return;
        }
        Group group = Cache.loadGroup(groupId);
        if (group != null) {
            if (group.isExtGroup()) {
                mCheckExtTaskId = TaskManager.runInConcurrentTaskManager(null,
                        new TaskManager.TaskRunnable<String>() {

                            @Override
                            public void run(String taskKey) throws AbsException {
                            }

                            @Override
                            public void success(String taskKey) {
                                PersonChooseAdapter.this.notifyDataSetChanged();
                            }

                            @Override
                            public void fail(String taskKey, AbsException e) {
                            }
                        });
                return;
            }
        }

    }
}
