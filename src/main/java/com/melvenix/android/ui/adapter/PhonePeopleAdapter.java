/*
 * Lists phone contacts for inviting, and a null entry in the data is drawn as a separate tips row
 * instead of a contact row. Contact rows reuse a UserViewHolder kept in the view's tag. Contacts
 * not yet invited show their name and a tick that follows isChecked; invited ones show a name (or
 * the number) and a colored status text. Tips rows carry a null tag, so getView builds a fresh
 * contact row whenever the recycled view was a tips row.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melvenix.android.domain.PhonePeople;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;

import java.util.List;

public class PhonePeopleAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<PhonePeople> mDatas;
    private SectionIndexer mIndexer;
    private Context ctx;
    public String type = "";

    public PhonePeopleAdapter(Context aCtx, List<PhonePeople> aDatas) {
        ctx = aCtx;
        mDatas = aDatas;
        // The inflater is resolved once from the context and reused for every row.
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public Object getItem(int aIdx) {
        // Unlike getCount, this throws on a null list.
        return mDatas.get(aIdx);
    }

    public long getItemId(int aIdx) {
        return aIdx;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView = null;
        UserViewHolder currHolder = null;
        // A null entry selects the tips layout, and any convertView is ignored for it.
        PhonePeople phonePeople = mDatas.get(position);
        if (phonePeople == null) {
            contentView = mInflater.inflate(R.layout.phonepeople_list_item_invite_tips, null);
            // The null tag marks the view as a tips row, so reuse below can tell it apart from a
            // contact row.
            contentView.setTag(null);
        } else {
            if (convertView == null) {
                contentView = mInflater.inflate(R.layout.phonepeople_list_item, null);
                currHolder = new UserViewHolder();
                currHolder.name = (TextView) contentView.findViewById(R.id.name);
                currHolder.isChecked = (ImageView) contentView.findViewById(R.id.is_checked);
                currHolder.tvInviteTips = (TextView) contentView.findViewById(R.id.tv_invited_tips);
                contentView.setTag(currHolder);
            } else {
                currHolder = (UserViewHolder) convertView.getTag();
                // A recycled tips row has no holder and the wrong layout, so a new contact row is
                // built.
                if (currHolder == null) {
                    contentView = mInflater.inflate(R.layout.phonepeople_list_item, null);
                    currHolder = new UserViewHolder();
                    currHolder.name = (TextView) contentView.findViewById(R.id.name);
                    currHolder.isChecked = (ImageView) contentView.findViewById(R.id.is_checked);
                    currHolder.tvInviteTips = (TextView) contentView.findViewById(R.id.tv_invited_tips);
                    contentView.setTag(currHolder);
                } else {
                    contentView = convertView;
                }
            }
            // Uninvited contacts are selectable, and the tick drawable switches between its down
            // and normal states on isChecked.
            if (!phonePeople.isInvited) {
                currHolder.name.setText(mDatas.get(position).getName());
                currHolder.isChecked.setVisibility(View.VISIBLE);
                currHolder.tvInviteTips.setVisibility(View.GONE);
                if (mDatas.get(position).isChecked()) {
                    currHolder.isChecked.setBackgroundResource(R.drawable.file_img_tick_down);
                } else {
                    currHolder.isChecked.setBackgroundResource(R.drawable.file_img_tick_normal);
                }
            } else {
                // Invited contacts fall back to the phone number when the name is empty.
                currHolder.name.setText(VerifyTools.isEmpty(phonePeople.getName()) ? phonePeople.getNumber() : phonePeople.getName());
                currHolder.isChecked.setVisibility(View.GONE);
                currHolder.tvInviteTips.setVisibility(View.VISIBLE);
                String activedStatus = phonePeople.activedStatus;
                // Defaults to the unactivated text in the secondary color. ACTIVED and HAS_JOINED
                // switch to their own text in blue, and any other status keeps the default.
                int invitedTips = R.string.team_invited_unactived;
                int invitedTipsColor = ctx.getResources().getColor(R.color.common_textcolor_secondary);
                if ("ACTIVED".equals(activedStatus)) {
                    invitedTips = R.string.team_invited_actived;
                    invitedTipsColor = ctx.getResources().getColor(R.color.common_textcolor_blue);
                } else if ("HAS_JOINED".equals(activedStatus)) {
                    invitedTips = R.string.team_invited_hasjoin;
                    invitedTipsColor = ctx.getResources().getColor(R.color.common_textcolor_blue);
                }
                currHolder.tvInviteTips.setText(invitedTips);
                currHolder.tvInviteTips.setTextColor(invitedTipsColor);
            }
        }
        return contentView;
    }

    /**
     * Replaces the list reference only, so callers must notify the adapter to redraw.
     */
    public void setDataSet(List<PhonePeople> aDataSet) {
        this.mDatas = aDataSet;
    }

    /**
     * View references for a contact row. id is not set in this adapter.
     */
    public class UserViewHolder {
        public String id;
        public ImageView isChecked;
        public TextView name;
        public TextView tvInviteTips;
    }
}
