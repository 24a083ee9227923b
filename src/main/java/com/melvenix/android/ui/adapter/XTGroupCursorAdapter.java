/*
 * Binds each cursor row to a conversation list item. bindView turns the row into a Group and fills
 * the recycled holder with the name, avatar, member status badge, top icon and call icon. getView
 * lets only matching item views be reused, and newView inflates fresh ones. The adapter starts
 * with no cursor and with auto-requery off, so rows appear only once a cursor is handed to it.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.agvoice.Agora;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;

public class XTGroupCursorAdapter extends CursorAdapter {

	private Activity mAct;
	private LayoutInflater mInflater;

	public XTGroupCursorAdapter(Activity act) {
		super(act, null, false);
		mAct = act;
		mInflater = LayoutInflater.from(mAct);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		AllCommonMemberHolder holder = AllCommonMemberHolder
				.returnHolder(view);

		// Views without a holder or an avatar view are left as they are.
		if (holder == null || holder.avatar == null) {
			return;
		}

		final Group curGroup = Group.fromCursor(cursor);

		holder.showUnreadCount(curGroup.unreadCount);
		//置顶的未读多组显示 撤回消息
		if(curGroup.isStickFirst() && UserPrefs.getSelectLanguageCode().equals("en")){
			holder.tvName.setText(mAct.getResources().getString(R.string.undo_title));
		}else{
			holder.tvName.setText(curGroup.groupName);
		}

		// Item views are recycled, so the drawable is cleared in the other case; otherwise a row
		// could keep the icon of a row shown earlier.
		if (curGroup.partnerType == 1) {
			ActivityUtils.setTextViewDrawableLeft(holder.tvName, R.drawable.message_tip_shang);
		} else {
			ActivityUtils.cleanTextViewDrawable(holder.tvName);
		}

		if (curGroup.groupType == 1) {
			holder.loadAvatar(curGroup);
		} else {
			holder.loadAvatar(curGroup, R.drawable.common_img_group);
		}

		//注册和未激活的人显示
		PersonDetail pt = curGroup.getSinglePerson();
		// When the group has no single person, the badge keeps whatever the recycled view last
		// showed.
		if (pt != null) {
			if (pt.hasOpened == -1) {
				holder.badgeStatusView.setText(mContext.getResources()
						.getString(R.string.canceled));
				holder.badgeStatusView.showAvatarTips1(
						(int) mContext.getResources().getDimension(
								R.dimen.common_member_info_avatar),
						(int) mContext.getResources().getDimension(
								R.dimen.common_member_info_avatar));
			} else if (!pt.hasOpened()) {
				holder.badgeStatusView.setText(mContext.getResources()
						.getString(R.string.unactivated));
						holder.badgeStatusView.showAvatarTips1(
								(int) mContext.getResources().getDimension(
										R.dimen.common_member_info_avatar),
								(int) mContext.getResources().getDimension(
										R.dimen.common_member_info_avatar));
			} else {
				if (holder.badgeStatusView != null) {
					holder.badgeStatusView.hide();
				}
			}
		}

		holder.setMsgContent(curGroup);
		if (curGroup.isTop() && !curGroup.isInventGroup()) {
			holder.showTopIcon();
		} else {
			holder.hideTopIcon();
		}

		//群通话的左侧图标显示问题
		if(curGroup.mCallStatus == 1){
			if(Agora.getInstance().getGroupId().equals(curGroup.groupId)){
				holder.showContentLeftIcon(R.drawable.message_img_phone_1);
				holder.showContentLeftTips(holder.context.getResources().getString(R.string.is_metting).toString());
			}else{
				holder.showContentLeftIcon(R.drawable.message_img_phone_2);
			}
		}else{
			holder.hideContentLeftIcon();
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		return mInflater.inflate(R.layout.fag_common_item_withavatar, null);
	}

	@Override
	public Object getItem(int position) {
		// Moves the shared cursor to this position and builds a Group from that row.
		mCursor.moveToPosition(position);
		Group curGroup = Group.fromCursor(mCursor);
		return curGroup;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when its id matches the avatar item layout. Any other
		// view is dropped, and passing null makes the base adapter inflate a new one through
		// newView before binding it.
		if (convertView == null || convertView.getId() != (R.id.common_item_withavatar)) {
			convertView = null;
			return super.getView(position, null, parent);
		}
		return super.getView(position, convertView, parent);
	}

}
