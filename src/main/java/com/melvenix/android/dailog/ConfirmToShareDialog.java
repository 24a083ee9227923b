/*
 * Shows a share confirmation for a list of people. It inflates a view with up to four avatars, a
 * title-plus-content line and a participant count, then asks DialogFactory to show a relay dialog
 * with cancel and confirm buttons. Tapping confirm calls the ConfirmClickListener set through
 * initConfirmClickListener2.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.lib.DialogFactory;

import java.util.List;

public class ConfirmToShareDialog {
	private Context mContext;

	private List<PersonDetail> mPersonDetails;

	/**
	 * Built fresh on each show call to hold that call's inflated avatars and labels.
	 */
	class DialogViewHolder {
		ImageView[] avatars;

		TextView confirm_content;

		TextView participant_size;
	}

	private DialogInterface.OnClickListener mListener;

	public ConfirmToShareDialog(Context mContext, List<PersonDetail> personDetails) {
		this.mContext = mContext;
		this.mPersonDetails = personDetails;
	}

	public void initConfirmClickListener(DialogInterface.OnClickListener listener) {
		this.mListener = listener;
	}
	
	ConfirmClickListener confirmClickListener;
	public void initConfirmClickListener2(ConfirmClickListener cnfirmClickListener_) {
		this.confirmClickListener = cnfirmClickListener_;
	}
	
	public void showConfirmShareDialog(String title, String confirmContent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.share_dialog_confirm, null);
		// Four fixed avatar slots; all start hidden, and initDialogViewHoder reveals one for each
		// person, up to four.
		int[] AVATARS_IDS = { R.id.message_item_iv_photo1, R.id.message_item_iv_photo2,
				R.id.message_item_iv_photo3, R.id.message_item_iv_photo4 };
		DialogViewHolder holder = new DialogViewHolder();
		holder.avatars = new ImageView[AVATARS_IDS.length];
		for (int i = 0; i < AVATARS_IDS.length; i++) {
			holder.avatars[i] = (ImageView) view.findViewById(AVATARS_IDS[i]);
			holder.avatars[i].setVisibility(View.GONE);
		}

		holder.confirm_content = (TextView) view.findViewById(R.id.confirm_content);
		holder.participant_size = (TextView) view.findViewById(R.id.participant_size);
		// The second photo row is hidden only for exactly one person; a null list or several
		// people show it.
		if (mPersonDetails != null && mPersonDetails.size() == 1) {
			view.findViewById(R.id.message_item_ly_photoline2).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.message_item_ly_photoline2).setVisibility(View.VISIBLE);
		}
		initDialogViewHoder(title, holder, mPersonDetails, confirmContent);
		// The dialog body is the confirm_sharing_to text followed by confirmContent.
		String content = mContext.getString(R.string.confirm_sharing_to) + confirmContent;

		DialogFactory.showMyDialogRelay((Activity) mContext, "", mPersonDetails, -1, null,
                content, mContext.getString(R.string.cancel), null,
                mContext.getString(R.string.sure), new MyDialogBase.onBtnClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        if(mContext != null){
                            confirmClickListener.doConfirm();
                        }
                    }
                });
	}

	public interface ConfirmClickListener {
		public void doConfirm();
	}
	
	private void initDialogViewHoder(final String title,
		DialogViewHolder holder,List<PersonDetail> personDetails,String content){

		// A null list counts as zero people.
		int personLen = personDetails == null ? 0 : personDetails.size();
		// Capped at four slots: 6 people show 4 avatars with the count "(6)"; 2 people show slots
		// 0 and 1 and hide slots 2 and 3.
		int avatarSize = (personLen > 4 ? 4 : personLen);
		String photoUrl = null;
			for (int i = 0; i < 4; i++) {
				if ( i< avatarSize) {
					PersonDetail person = personDetails.get(i);
					if (person != null) {
						// photoUrl is declared outside the loop, so a null entry reuses the
						// previous person's URL, or null if it is the first.
						photoUrl = person.photoUrl;
					}
					holder.avatars[i].setVisibility(View.VISIBLE);
					// Asks for a 180 size variant of the photo; the default user picture is passed
					// as the placeholder.
					photoUrl = ImageLoaderUtils.getResizeUrl(photoUrl, 180);

					ImageLoaderUtils.displayImage(mContext, photoUrl, holder.avatars[i],
                            R.drawable.common_img_userpic_normal);
				} else {
					holder.avatars[i].setVisibility(View.GONE);
				}
			}
		
		holder.confirm_content.setText(title + content);
		holder.participant_size.setText("(" + personLen + ")");
	
	}

}
