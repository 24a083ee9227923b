/*
 * Listens for outgoing-call and phone-state broadcasts and, when the cache setting allows it,
 * shows a floating card with the matching contact's name, department, job title and photo. An
 * outgoing call or a ringing state cancels any existing card and looks up the number. Off-hook
 * cancels a pending hide and makes Agora leave its channel. Idle schedules the card's removal one
 * second later through the static handler. getPersionInfo queries the person cache by defaultPhone
 * and fills PhoneWindowManager in order: create, title, text fields, image, then show.
 */
package com.dornemex.eas.eclite.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.agvoice.Agora;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.commons.PhotoUtils;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.lib.PhoneWindowManager;

import java.util.List;

/**
 * 来电接收
 */
@SuppressWarnings("static-access")
public class PhoneReceiver extends BroadcastReceiver {

	/**
	 * Set on each broadcast before any lookup, and used by getPersionInfo for strings, image
	 * loading and card creation.
	 */
	private Context mContext;
	
	/**
	 * Shared by all receiver instances. Only message 1 is handled, and it removes the floating
	 * card.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				PhoneWindowManager.cancelFloatToast();
				break;
			}
		}
	};

	public void getPersionInfo(String number , boolean isOutgoing) {
		// Skips the empty string and the literal "null". A null number never reaches here because
		// showGuyInfo filters it out.
		if (!"".equals(number) && !"null".equals(number)) {
			try {
				PersonDetail pd = null;
				// Only people with hasOpened >= 0 match, and when several share the number the
				// first one is shown.
				List<PersonDetail> rtn = PersonCacheItem.getByPerson("defaultPhone=? and hasOpened>=0", number);
				
				if (!rtn.isEmpty()) {
					pd = rtn.get(0);
					
					// 浮动框创建
					PhoneWindowManager.createFloatToast(mContext);
					PhoneWindowManager.addTitleView(isOutgoing ? mContext.getString(com.melvenix.client.R.string.called_tip, mContext.getResources().getString(R.string.app_name))
					: mContext.getString(com.melvenix.client.R.string.incoming_calls, mContext.getResources().getString(R.string.app_name)));
					PhoneWindowManager.addTextViewName(pd.name);
					PhoneWindowManager.addTextViewDepartment(pd.department);
					PhoneWindowManager.addTextViewjob(pd.jobTitle);
					
					// 头像显示底层处理
					if (pd.logoBitmap != null) {
						PhoneWindowManager.addImageView(PhotoUtils.polishListItemPhoto(pd.logoBitmap));
					} else {
						try {
							Bitmap bitmap = HeaderController.Cache.getFromCache(pd);
							if (bitmap != null) {
								PhoneWindowManager.addImageView(PhotoUtils.polishListItemPhoto(bitmap));
								pd.logoBitmap = bitmap;
							} else {
								if (!TextUtils.isEmpty(pd.photoUrl)) {
									String photoUrl = ImageLoaderUtils.getResizeUrl(pd.photoUrl, 180);
									ImageLoaderUtils.displayImage(mContext, photoUrl, PhoneWindowManager.imageView,
											com.melvenix.client.R.drawable.common_img_userpic_normal);
								} else {
									PhoneWindowManager.setImageResource(com.melvenix.client.R.drawable.common_img_userpic_normal);
								}
							}
						} catch (Exception e) {
						}
					}
					PhoneWindowManager.showFloatToast();
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.mContext = context;
		if (Cache.isEnablePhotoReceiver()) {
			if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				String out_phoneNum = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				PhoneWindowManager.cancelFloatToast();
				showGuyInfo(out_phoneNum, true);
				
			} else {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_IDLE:
					hideToast();
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// Removing message 1 cancels a hide that an earlier idle state scheduled.
					if (handler != null) {
						handler.removeMessages(1);
					}
					Agora.leaveChannelByComingCall();
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					String in_phoneNum = intent.getStringExtra("incoming_number");
					PhoneWindowManager.cancelFloatToast();
					showGuyInfo(in_phoneNum, false);
					break;
				}
			}
		}
	}

	private void showGuyInfo(String phoneNum, boolean isOutgoing) {
		if (phoneNum != null) {
			getPersionInfo(phoneNum, isOutgoing);
		}
	}

	private void hideToast() {
		if (handler == null) {
			PhoneWindowManager.cancelFloatToast();
		} else {
			// The 1000 ms delay keeps the card visible for about a second after the call ends.
			handler.sendEmptyMessageDelayed(1, 1000);
		}
	}
}
