/*
 * Binds PersonDetail entries to common_member_item rows showing an avatar, a name, a job title and
 * a status badge, plus an optional alphabet header, right icon, partner tip and divider. The
 * department, alphabet and right-icon flags are fixed at construction. setShowBlank and setDataSet
 * change state later, and the caller must refresh the list for those changes to appear. getView
 * reuses rows through a holder kept in the view tag, then setPersonDetailItem sets that row's
 * views from one person and its position.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

public class XTColleagueAdapter extends BaseAdapter {
    private Context mContext;
    private List<PersonDetail> mPersonDetails;
    private final int ROUNDRADIX = 10;
    private boolean isShowDepartment = false;
    private boolean isNeedAlphabet = false;
    private boolean isShowRightIcon = false;
    /**
     * Defaults to false; once true, bound rows show their divider.
     */
    private boolean isShowBlank;

    public XTColleagueAdapter(Context context, List<PersonDetail> personDetails,
            boolean isShowDepartment, boolean isNeedAlphabet, boolean isShowRightIcon) {
        mContext = context;
        mPersonDetails = personDetails;
        this.isShowDepartment = isShowDepartment;
        this.isNeedAlphabet = isNeedAlphabet;
        this.isShowRightIcon = isShowRightIcon;
    }

    public void setShowBlank(boolean isShowBlank) {
        this.isShowBlank = isShowBlank;
    }

    /**
     * Replaces the reference without notifying, so the caller must call notifyDataSetChanged.
     */
    public void setDataSet(List<PersonDetail> personDetails) {
        this.mPersonDetails = personDetails;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is not asked for any row.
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
        // A new row is inflated only when there is no view to recycle; the holder goes in the tag
        // for later binds.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.common_member_item, null);
            personDetailHolder = new PersonDetailHolder(convertView);
            convertView.setTag(personDetailHolder);
        } else {
            personDetailHolder = (PersonDetailHolder) convertView.getTag();
        }
        setPersonDetailItem(personDetailHolder, personDetail, position);
        return convertView;
    }

    private void setPersonDetailItem(PersonDetailHolder personDetailHolder, PersonDetail personDetail, int position) {
        String name = personDetail.name;
        String department = personDetail.jobTitle;
        // The avatar URL is requested resized to 180. The default user picture drawable shows
        // until the image loads.
        String url = ImageLoaderUtils.getResizeUrl(personDetail.photoUrl, 180);
        ImageLoaderUtils.displayImage(mContext, url, personDetailHolder.memberHolder.avatar, R.drawable.common_img_userpic_normal, false, 90);

        // The part-time label is hidden on every bind, whatever the person's data.
        personDetailHolder.partTimeJob.setVisibility(View.INVISIBLE);
        // Visibility first follows the flag, but a blank job title further down forces the
        // department view to GONE even when the flag is on.
        if (isShowDepartment) {
            personDetailHolder.memberHolder.tvDepartment.setVisibility(View.VISIBLE);
        } else {
            personDetailHolder.memberHolder.tvDepartment.setVisibility(View.GONE);
        }
        if (personDetail.partnerType == 1) {
            personDetailHolder.memberHolder.tip_person_businesspartner.setVisibility(View.VISIBLE);
        } else {
            personDetailHolder.memberHolder.tip_person_businesspartner.setVisibility(View.GONE);
        }
        // The header text is the person's stort value. Row 0 always shows its header, and later
        // rows show it only when isFirstAlphabet is set. With sorted stort values A, A, B, rows 0
        // and 2 show headers and row 1 hides its header. When the flag is off, this method does
        // not touch the header views.
        if (isNeedAlphabet) {
            personDetailHolder.title.setVisibility(View.VISIBLE);
            personDetailHolder.title.setText(personDetail.stort);
            personDetailHolder.titleLayout.setVisibility(View.VISIBLE);
            if (position == 0) {
                personDetailHolder.titleLayout.setVisibility(View.VISIBLE);
            } else {
                personDetailHolder.titleLayout.setVisibility(personDetail.isFirstAlphabet ? View.VISIBLE : View.GONE);
            }
        }
        if (isShowRightIcon) {
            personDetailHolder.memberHolder.rightIcon.setVisibility(View.VISIBLE);
        } else {
            personDetailHolder.memberHolder.rightIcon.setVisibility(View.GONE);
        }
        // The literal text "null" is treated like a missing name, and a real name is shown
        // trimmed.
        if (StringUtils.hasText(name) && !"null".equals(name)) {
            personDetailHolder.memberHolder.tvName.setText(name.trim());
        } else {
            personDetailHolder.memberHolder.tvName.setText("");
        }
        if (StringUtils.hasText(department) && !"null".equals(department)) {
            personDetailHolder.memberHolder.tvDepartment.setText(department.trim());
        } else {
            personDetailHolder.memberHolder.tvDepartment.setText("");
            personDetailHolder.memberHolder.tvDepartment.setVisibility(View.GONE);
        }

        // hasOpened equal to -1 is checked before hasOpened(), so that value always gets the
        // canceled label. Any other unopened state gets the unactivated label, and opened people
        // get no badge. Both labels are sized to the common_member_info_avatar dimension.
        if (personDetail.hasOpened == -1) {
            personDetailHolder.memberHolder.badgeStatusView.setText(mContext.getResources().getString(R.string.canceled));
            personDetailHolder.memberHolder.badgeStatusView.showAvatarTips1((int) mContext.getResources().getDimension(R.dimen.common_member_info_avatar),
                    (int) mContext.getResources().getDimension(R.dimen.common_member_info_avatar));
        } else if (!personDetail.hasOpened()) {
            personDetailHolder.memberHolder.badgeStatusView.setText(mContext.getResources().getString(R.string.unactivated));
            personDetailHolder.memberHolder.badgeStatusView.showAvatarTips1((int) mContext.getResources().getDimension(R.dimen.common_member_info_avatar),
                    (int) mContext.getResources().getDimension(R.dimen.common_member_info_avatar));
        } else {
            if (null != personDetailHolder.memberHolder.badgeStatusView) personDetailHolder.memberHolder.badgeStatusView.hide();
        }

        // This branch only sets the divider to VISIBLE; it never hides it.
        if (isShowBlank) {
            personDetailHolder.memberHolder.iv_listview_divider.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Looks up the header views and part-time label once per inflated row, and hands the member
     * views to CommonMemberHolder.
     */
    private class PersonDetailHolder {
        LinearLayout titleLayout;
        TextView title;
        CommonMemberHolder memberHolder;
        TextView partTimeJob;

        public PersonDetailHolder(View convertView) {
            titleLayout = (LinearLayout) convertView.findViewById(R.id.titleLayout);
            title = (TextView) convertView.findViewById(com.melvenix.lib.R.id.title);
            partTimeJob = (TextView) convertView.findViewById(R.id.partTimeJob);
            memberHolder = new CommonMemberHolder(convertView);
        }
    }
}
