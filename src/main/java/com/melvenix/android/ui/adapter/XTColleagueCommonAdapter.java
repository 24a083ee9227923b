/*
 * Binds PersonDetail entries to colleague_list_item_new rows showing an avatar, a name, a partner
 * icon, a status badge and an optional section header. Special stort values turn headers into
 * favorites, recent-contacts and "#" sections. In selection mode (isShowRightIcon) a tick shows
 * whether the person's id is in selectedPersonId; otherwise a manager label can show. A person
 * whose identity_postion is "5" is drawn as a no-data hint row carrying its name in place of the
 * person row. setDataSet refills the constructor's list in place, so that list must be non-null
 * and mutable, and it is shared with the caller.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

public class XTColleagueCommonAdapter extends BaseAdapter {
    private Context mContext;
    private List<PersonDetail> mPersonDetails;
    /**
     * Matched against each person's id to choose the ticked or plain tick image; null means
     * nothing is ticked.
     */
    private List<String> selectedPersonId;
    /**
     * Passed to displayImage as is and doubled to 180 for the resized avatar URL.
     */
    private final int ROUNDRADIX = 90;
    private boolean isNeedAlphabet = false;
    private boolean isShowRightIcon = false;

    public XTColleagueCommonAdapter(Context context, List<PersonDetail> personDetails, List<String> selectedPersonId,
                                    boolean isNeedAlphabet, boolean isShowRightIcon) {
        mContext = context;
        mPersonDetails = personDetails;
        this.selectedPersonId = selectedPersonId;
        this.isNeedAlphabet = isNeedAlphabet;
        this.isShowRightIcon = isShowRightIcon;
    }

    /**
     * The list is cleared before copying, so passing the adapter's own list leaves it empty. The
     * caller must call notifyDataSetChanged afterwards.
     */
    public void setDataSet(List<PersonDetail> personDetails) {
        this.mPersonDetails.clear();
        this.mPersonDetails.addAll(personDetails);
    }

    /**
     * The new value takes effect on rows bound after the next refresh.
     */
    public void setNeedAlphabet(boolean isNeedAlphabet) {
        this.isNeedAlphabet = isNeedAlphabet;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return null != mPersonDetails ? mPersonDetails.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null != mPersonDetails ? mPersonDetails.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonDetail personDetail = mPersonDetails.get(position);
        PersonDetailHolder personDetailHolder;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.colleague_list_item_new, null);
            personDetailHolder = new PersonDetailHolder(convertView);
            convertView.setTag(personDetailHolder);
        } else {
            personDetailHolder = (PersonDetailHolder) convertView.getTag();
        }
        setPersonDetailItem(personDetailHolder, personDetail, position);
        return convertView;
    }

    private void setPersonDetailItem(PersonDetailHolder personDetailHolder, PersonDetail personDetail, int position) {

        // The partner icon shows only when partnerType is exactly 1.
        if (personDetail.partnerType == 1) {
            personDetailHolder.partner_person.setVisibility(View.VISIBLE);
        } else {
            personDetailHolder.partner_person.setVisibility(View.GONE);
        }
        // These resets come first on each bind, because a recycled row may have been a hint row, a
        // favorites header or a manager row. Later branches turn views back on as needed.
        personDetailHolder.common_colleague_rl.setVisibility(View.VISIBLE);
        personDetailHolder.no_recent_contact_data_layout.setVisibility(View.GONE);
        personDetailHolder.colleague_manage.setVisibility(View.GONE);
        personDetailHolder.fav_icon.setVisibility(View.GONE);
        String name = personDetail.name;
        String url = ImageLoaderUtils.getResizeUrl(personDetail.photoUrl, XTColleagueCommonAdapter.this.ROUNDRADIX * 2);
        ImageLoaderUtils.displayImage(mContext, url, personDetailHolder.colleague_portrait_icon,
                R.drawable.common_img_userpic_normal, false, ROUNDRADIX);

        if (isNeedAlphabet) {
            personDetailHolder.title.setVisibility(View.VISIBLE);
            personDetailHolder.title.setText(personDetail.stort);
            // "*" becomes the favorites section and also shows the star icon, "a" becomes recent
            // contacts, "b" shows "#", and any other value is shown as is.
            if ("*".equals(personDetail.stort)) {
                personDetailHolder.title.setText(R.string.collect_contacts);
                personDetailHolder.fav_icon.setVisibility(View.VISIBLE);
            } else if ("a".equals(personDetail.stort)) {
                personDetailHolder.title.setText(R.string.recente_contacts);
            } else if ("b".equals(personDetail.stort)) {
                personDetailHolder.title.setText("#");
            }
            personDetailHolder.titleLayout.setVisibility(View.VISIBLE);
            // Row 0 always shows its header, and later rows show it only when isFirstAlphabet
            // marks the start of a new section.
            if (position == 0) {
                personDetailHolder.titleLayout.setVisibility(View.VISIBLE);
            } else {
                personDetailHolder.titleLayout.setVisibility(personDetail.isFirstAlphabet ? View.VISIBLE : View.GONE);
            }
        } else {
            personDetailHolder.titleLayout.setVisibility(View.GONE);
        }
        // Selection mode shows the tick and never the manager label. Otherwise the manager label
        // shows only when manager is 1, and the tick is hidden.
        if (isShowRightIcon) {
            personDetailHolder.left_icon.setVisibility(View.VISIBLE);
            if (null != selectedPersonId && selectedPersonId.contains(personDetail.id)) {
                personDetailHolder.left_icon.setImageResource(R.drawable.file_img_tick_down);
            } else {
                personDetailHolder.left_icon.setImageResource(R.drawable.file_img_tick_normal);
            }
        } else {
            if (personDetail.manager == 1) {
                personDetailHolder.colleague_manage.setVisibility(View.VISIBLE);
            } else {
                personDetailHolder.colleague_manage.setVisibility(View.GONE);
            }
            personDetailHolder.left_icon.setVisibility(View.GONE);
        }
        // The literal text "null" is treated like a missing name.
        if (StringUtils.hasText(name) && !"null".equals(name)) {
            personDetailHolder.colleague_name.setText(name.trim());
        } else {
            personDetailHolder.colleague_name.setText("");
        }
        // -1 is checked first and gives the canceled label. Any other unopened state gives
        // unactivated, and opened people get no badge. Both labels are sized to the
        // xt_header_shadow dimension.
        if (personDetail.hasOpened == -1) {
            personDetailHolder.badgeStatusView.setText(mContext.getResources().getString(R.string.canceled));
            personDetailHolder.badgeStatusView.showAvatarTips1((int) mContext.getResources().getDimension(R.dimen.xt_header_shadow),
                    (int) mContext.getResources().getDimension(R.dimen.xt_header_shadow));
        } else if (!personDetail.hasOpened()) {
            personDetailHolder.badgeStatusView.setText(mContext.getResources().getString(R.string.unactivated));
            personDetailHolder.badgeStatusView.showAvatarTips1((int) mContext.getResources().getDimension(R.dimen.xt_header_shadow),
                    (int) mContext.getResources().getDimension(R.dimen.xt_header_shadow));
        } else {
            if (null != personDetailHolder.badgeStatusView) personDetailHolder.badgeStatusView.hide();
        }

        // This runs last, so it overrides everything set above: the person layout is hidden and
        // the hint shows the entry's name. It is undone at the next bind by the resets at the top.
        if ("5".equals(personDetail.identity_postion)) {
            personDetailHolder.common_colleague_rl.setVisibility(View.GONE);
            personDetailHolder.no_recent_contact_data_layout.setVisibility(View.VISIBLE);
            personDetailHolder.common_no_data_hint.setText(personDetail.name);
            personDetailHolder.common_no_data_hint.setClickable(true);
        }

    }

    /**
     * Caches the row's views once per inflated row so rebinding skips the lookups.
     */
    private class PersonDetailHolder {
        private LinearLayout titleLayout;
        private TextView title;
        private ImageView fav_icon;
        private ImageView left_icon;
        private ImageView colleague_portrait_icon;
        private View common_colleague_rl;
        private TextView common_no_data_hint;
        private View no_recent_contact_data_layout;
        private TextView colleague_manage;
        private TextView colleague_name;//name
        private ImageView has_opened_icon;

        private ImageView partner_person;
        private BadgeView badgeStatusView;

        public PersonDetailHolder(View convertView) {
            titleLayout = (LinearLayout) convertView.findViewById(R.id.titleLayout);
            title = (TextView) convertView.findViewById(com.melvenix.lib.R.id.title);
            fav_icon = (ImageView) convertView.findViewById(R.id.fav_icon);
            left_icon = (ImageView) convertView.findViewById(R.id.left_icon);
            colleague_portrait_icon = (ImageView) convertView.findViewById(R.id.colleague_portrait_icon);
            common_colleague_rl = convertView.findViewById(R.id.common_colleague_rl);
            common_no_data_hint = (TextView) convertView.findViewById(R.id.common_no_data_hint);
            no_recent_contact_data_layout = convertView.findViewById(R.id.no_recent_contact_data_layout);
            colleague_manage = (TextView) convertView.findViewById(R.id.colleague_manage);
            colleague_name = (TextView) convertView.findViewById(R.id.colleague_name);
            has_opened_icon = (ImageView) convertView.findViewById(R.id.has_opened_icon);
            partner_person = (ImageView) convertView.findViewById(R.id.partner_person);

            // One badge is created per inflated row, attached to the portrait icon, and reused
            // across binds.
            badgeStatusView = new BadgeView(convertView.getContext(), colleague_portrait_icon);
        }
    }
}
