/*
 * Binds one participant tile in a voice meeting grid: the name, organizer styling, status badge,
 * avatar, and either a mute or hand-up overlay or a volume ring. Each instance acts as a
 * prototype: createNewViewHolder copies the shared collaborators, findView and setViewListenner
 * wire the views, and setViewResource binds a list entry that later volume refreshes read. Clicks
 * are forwarded only while the meeting holder's isOrganizer() returns true.
 */
package com.melvenix.android.ui.viewmodel;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.adapter.AllCommonMemberHolder;
import com.melvenix.android.ui.agvoice.CircleProgressView;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

public class AgoraItemHolder extends BaseListItemHolder<AgoraItemSource> implements
        View.OnClickListener {
    /**
     * Person ids equal to these constants mark the plus and minus action tiles, which show fixed
     * icons instead of an avatar.
     */
    private static final String ADD = "+add";
    private static final String DEL = "-del";
    private AgoraItemSource mItemSource;
    private Context mCtx;
    private AgoraVoiceViewHolder mAgoraVoiceViewHolder;
    private ImageView mAvatarIm;
    private ImageView mAvatarForeGroundIm;
    private CircleProgressView mAvatarVolumeIm;
    private TextView mPersonNameTv;
    private BadgeView mBadgeStatusView;

    private BaseListItemHolder.ItemClickListener mItemClickListener;

    public AgoraItemHolder(Context context, AgoraVoiceViewHolder agoraVoiceViewHolder, BaseListItemHolder.ItemClickListener itemClick) {
        mCtx = context;
        mAgoraVoiceViewHolder = agoraVoiceViewHolder;
        mItemClickListener = itemClick;
    }

    /**
     * New holders share this holder's context, meeting holder and listener, so every tile reports
     * its clicks to the same listener.
     */
    @Override
    public BaseListItemHolder createNewViewHolder() {
        return new AgoraItemHolder(mCtx, mAgoraVoiceViewHolder, mItemClickListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fag_person_grid_item;
    }

    @Override
    public void findView(View convertView) {
        mAvatarIm = (ImageView) convertView.findViewById(R.id.person_grid_item_avatar);
        mAvatarForeGroundIm = (ImageView) convertView.findViewById(R.id.person_grid_item_avatar_foreground);
        mAvatarVolumeIm = (CircleProgressView) convertView.findViewById(R.id.person_grid_item_avatar_volume_bg);
        mPersonNameTv = (TextView) convertView.findViewById(R.id.person_grid_item_name);
        // The badge is attached to the avatar view and is reset at the start of each bind.
        mBadgeStatusView = new BadgeView(mCtx, mAvatarIm);
    }

    @Override
    public void setViewListenner() {
        mAvatarIm.setOnClickListener(this);
        mAvatarForeGroundIm.setOnClickListener(this);

    }

    @Override
    public void setViewResource(List<AgoraItemSource> agoraItemSource, int position) {
        // The badge is cleared first so a recycled tile drops the previous person's badge, even
        // when the new person is null.
        AllCommonMemberHolder.resetPersonStatus(mBadgeStatusView);
        mItemSource = agoraItemSource.get(position);
        PersonDetail p = mItemSource.getPerson();
        if (p != null) {
            mPersonNameTv.setText(p.name);
            // Organizer tiles get the organizer color and a leading icon. The else branch restores
            // the default color and clears the icon, which recycled tiles need.
            if (mAgoraVoiceViewHolder.isOrganizer(p.id)) {
                mPersonNameTv.setTextColor(mCtx.getResources().getColor(R.color.voicemeeting_organizer));
                ActivityUtils.setTextViewDrawableLeft(mPersonNameTv,
                        R.drawable.app_pic_initiator_tip);
            } else {
                mPersonNameTv.setTextColor(mCtx.getResources().getColor(R.color.primary_fc1));
                ActivityUtils.cleanTextViewDrawable(mPersonNameTv);
            }
            mAvatarIm.setTag(p.id);
            AllCommonMemberHolder.showPersonStatus(mBadgeStatusView, p);

            if (ADD.equals(p.id)) {
                mAvatarIm.setImageResource(R.drawable.detail_icon_more);
            } else if (DEL.equals(p.id)) {
                mAvatarIm.setImageResource(R.drawable.detail_icon_minus);
            } else {
                // Asks for a resized photo URL, passing 180 as the size argument, and loads it as
                // a circle through the application context.
                String url = ImageLoaderUtils.getResizeUrl(p.photoUrl, 180);
                ImageLoaderUtils.displayImageCircle(MelvenixApplication.getContext(), url, mAvatarIm);
            }
            refreshAvatarStatus();
        }
    }

    public int getNewVolume() {
        return mItemSource.getNewVolume();
    }

    public int getOldVolume() {
        return mItemSource.getOldVolume();
    }

    /**
     * Must follow setViewResource, because both volumes come from the bound source. The ring
     * receives the previous and the latest scaled volume together with the given percent.
     */
    public void refreshVolume(float volumePercent) {
        mAvatarVolumeIm.refreshDrawData(new CircleProgressView.RingData(getOldVolume(), getNewVolume(), volumePercent));
    }

    /**
     * A muted person shows the hand-up icon if they asked to speak while host speak mode is on,
     * and the mute icon otherwise. While muted, the volume ring is INVISIBLE and keeps its space;
     * when unmuted, the ring returns and the overlay is removed.
     */
    private void refreshAvatarStatus() {
        if (mItemSource.isMute()) {
            if (mItemSource.isRequestSpeak() && mAgoraVoiceViewHolder.isHostSpeakMode()) {
                mAvatarForeGroundIm.setImageResource(R.drawable.agora_handup_small);
                mAvatarForeGroundIm.setVisibility(View.VISIBLE);
                mAvatarVolumeIm.setVisibility(View.INVISIBLE);
            } else {
                mAvatarForeGroundIm.setImageResource(R.drawable.agora_mute_small);
                mAvatarForeGroundIm.setVisibility(View.VISIBLE);
                mAvatarVolumeIm.setVisibility(View.INVISIBLE);
            }
        } else {
            mAvatarForeGroundIm.setVisibility(View.GONE);
            mAvatarVolumeIm.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (mAgoraVoiceViewHolder.isOrganizer()) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemViewClicked(v, mItemSource);
            }
        }
    }

}
