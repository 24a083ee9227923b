/*
 * Shows a floating card with the caller's directory entry while the phone rings, and posts a
 * missed-call notification when a ringing call ends unanswered. Each broadcast first checks for a
 * stored token pair. It then reads the current call state from TelephonyManager. On ringing it
 * starts a directory lookup whose callback draws the card; on idle it removes the card and decides
 * whether the call was missed. Static fields carry the previous state, number, matched entry and
 * card view between broadcasts, so the idle step can see what the ringing step found. The lookup
 * runs only on Wi-Fi or on a network type of 3G, as recorded in RuntimeConfig.
 */
package com.melvenix.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.AddressBook;
import com.melvenix.android.domain.AddressBook_Message;
import com.melvenix.android.domain.Status;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.address.AddressbookBusinessPacket;
import com.melvenix.android.ui.fragment.UserInfoFragmentActivity;
import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.json.JSONObject;

public class IncomingTelReceiver extends BroadcastReceiver {
	private static String TAG = "IncomingTelReceiver";
	private static final String ECLITE = "com.dornemex.eas.eclite.ui.PhoneReceiver";
	private static final String B_PHONE_STATE = "android.intent.action.PHONE_STATE";
	/**
	 * Call state seen on the previous broadcast. It starts at 0, which TelephonyManager defines as
	 * CALL_STATE_IDLE, and it is updated after every doReceivePhone, even when that step throws.
	 */
	private static int lastState = 0;
	/**
	 * The ringing number and the directory entry matched for it are static so they survive until
	 * the idle broadcast, where notifMissCall reads lastUser and resetLast clears both.
	 */
	private static String lastIncomingNum;
	private static AddressBook lastUser;
	private boolean isLogin = false;
	private boolean isOpen = true;
	/**
	 * The card currently attached to wm, or null; removeTip relies on it being null once detached.
	 */
	private static View callinTip;
	private static WindowManager wm;
	private boolean isShow = false;
	private Context context;
	
	public static final int notificationId = 18888;
	private NotificationManager notificationManager;
    private Notification mNotification;
    
    /**
     * The lookup callback shows the card only while this stays true for the receiving instance.
     */
    private boolean isCalling = false;
	
	private LayoutInflater mInflater;
	protected String token;
	protected String tokenSecret;
	/**
	 * User preference read in checkHasLogin; callShow shows the status row only when it is set.
	 */
	private boolean callinStatusSet;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// The login check also refreshes the token fields and callinStatusSet, so it has to run
		// before any card is built.
		isLogin = checkHasLogin();
		// Handling goes ahead when a token pair is stored or when isOpen is false; otherwise the
		// broadcast is dropped.
		if(isLogin||!isOpen){
			intent.getAction();
			intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			doReceivePhone(context, intent);
		}
	}
	/**
	 * Reports whether both a token and a token secret are stored. When they are and HttpManager
	 * has no OAuth consumer yet, it builds one from the configured consumer key and secret plus
	 * this token pair, and installs it on the shared HttpManager for later requests.
	 */
	private boolean checkHasLogin() {
		boolean flag = false;
		token = UserPrefs.getToken();
		tokenSecret = UserPrefs.getTokenSecret();
		callinStatusSet = UserPrefs.isShowCallTipStatus();
		if (StringUtils.hasText(token) && StringUtils.hasText(tokenSecret)) {
			flag = true;
			OAuthConsumer consumer = HttpManager.getInstance().getAuthConsumer();
			if (consumer == null) {
				consumer = new CommonsHttpOAuthConsumer(MelvenixConfiguration.CONSUMER_KEY,
						MelvenixConfiguration.CONSUMER_SECRET);
				consumer.setTokenWithSecret(token, tokenSecret);
				HttpManager.getInstance().setAuthConsumer(consumer);
			}
		}
		return flag;
	}
	
	public void doReceivePhone(Context context, Intent intent) { 
        String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER); 
        // The state comes from TelephonyManager rather than from the intent, so the switch sees
        // the call state at the moment of handling.
        TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = telephony.getCallState(); 
        isCalling  = true;
        try{
	        switch(state){
	        case TelephonyManager.CALL_STATE_RINGING: 
	        	// Missing numbers and numbers of 6 characters or fewer are neither recorded nor
	        	// searched; a 5-digit short code, for example, gets no lookup.
	        	if(phoneNumber != null && phoneNumber.length() > 6){
	        		lastIncomingNum = phoneNumber; 
		        	searchUser(phoneNumber);
	        	}
	            break; 
	        case TelephonyManager.CALL_STATE_OFFHOOK: 
	            break; 
	        // Idle ends any call, so the card is removed first whatever happened before.
	        case TelephonyManager.CALL_STATE_IDLE: 
	        	removeTip();
	        	// Only a direct move from ringing to idle counts as missed. For ringing, then
	        	// offhook, then idle, lastState holds CALL_STATE_OFFHOOK here, so an answered call
	        	// posts no notification.
	        	if(lastState == TelephonyManager.CALL_STATE_RINGING){
	        		isCalling = false;
	        		notifMissCall(lastIncomingNum);
	        	}
	        	// Clearing the number makes any lookup reply that arrives after the call fail the
	        	// number check in onSuccess.
	        	resetLast();
	            break; 
	        }
        }catch(Exception e){
        	// On any exception the card is taken down so it does not outlive the call.
        	removeTip();
        	e.printStackTrace();
        }
        lastState = state;
    } 
	
	
	private void resetLast(){
		lastIncomingNum = null;
		lastUser = null;
	}
	
	private void searchUser(final String incomingNumber){
		// The lookup is skipped when RuntimeConfig says the network is down, or when it is neither
		// Wi-Fi nor a type equal to 3G ignoring case. NetCheckReceiver updates these values on
		// connectivity changes.
		if(!RuntimeConfig.isNetworkAvailable()||( !RuntimeConfig.isNetWifi() && !RuntimeConfig.getNetType().equalsIgnoreCase("3G")))return;
		if(incomingNumber==null)return;
		HttpManager.getInstance().getConcurrentEngineManager()
		.putHttpEngine(AddressbookBusinessPacket.getAddressbooksearchWithStatus(incomingNumber, 1, 1), MelvenixApplication.getContext(), new  GJHttpCallBack<HttpClientKDCommonGetPacket>(){

			@Override
			public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
				// The reply is used only while this call is still in progress and the number is
				// unchanged and not cleared, so a reply for an earlier caller is ignored.
				if(isCalling && incomingNumber.equals(lastIncomingNum)){
					JSONObject jsonObject = packet.mJsonObject;
					try {
						AddressBook_Message am = new AddressBook_Message(jsonObject);
						if (am!=null && am.addressBook_list!=null && am.addressBook_list.size()>0) {
							// Only the first match is used. It is shown at once and kept in
							// lastUser for a possible missed-call notification.
							AddressBook ab = am.addressBook_list.get(0);
							callShow(ab);
							lastUser = ab;
						}
					} catch (WeiboException e) {
						e.printStackTrace();
					}
				}
			}

			// A failed lookup is ignored, so no card appears for this call.
			@Override
			public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
			}
			
		});
		
	}


	/**
	 * Posts the missed-call notification from lastUser, not from the number argument. The earlier
	 * notification with the same id is cancelled first, and nothing new is posted when no entry
	 * was matched, so unknown callers leave no notification. Tapping it opens the caller's profile
	 * screen with the entry and its user id as extras.
	 */
	private void notifMissCall(String incomingNumber) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);
		AddressBook ab = lastUser; 
		if(ab!=null){
			Intent targetIntent = null;
				targetIntent = new Intent(context, UserInfoFragmentActivity.class);
				targetIntent.putExtra("user_status", ab);
				targetIntent.putExtra("userid", ab.userid);
				targetIntent.putExtra("step", "common");
				targetIntent.putExtra("isFromAdrressBook", true);
			// FLAG_UPDATE_CURRENT with the fixed request code replaces the extras of an earlier
			// matching pending intent, so the notification opens the latest caller.
			PendingIntent pi = PendingIntent.getActivity(context, notificationId, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
	    		mBuilder.setLargeIcon(BitmapFactory.decodeResource( context.getResources(),	R.drawable.notif_icon))
				.setSmallIcon(R.drawable.notif_icon,(int)(100))
				.setContentTitle(context.getString(R.string.missed_call)+ab.name)
				.setContentText(ab.department)
				.setContentIntent(pi);
	    		mNotification = mBuilder.build();
			notificationManager.notify(notificationId, mNotification);
		}
	}
	
	
	/**
	 * Builds the caller card from a directory entry and adds it through the window manager as a
	 * floating window. Any earlier card is removed before a new one is inflated, so these static
	 * fields track at most one attached card.
	 */
	private void callShow(AddressBook ab){
		if(ab==null)return;
		wm = (WindowManager) context.getApplicationContext()  .getSystemService(Context.WINDOW_SERVICE); 
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       
	   
	    
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();   
	    // TYPE_PHONE with FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL leaves key input with other
	    // windows and passes touches outside the card to the windows behind it.
	    wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
	    wmParams.flags|=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;  
	    wmParams.flags|=WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;  
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;   
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;   
        wmParams.gravity = Gravity.CENTER; 
        wmParams.format = 1; 
        
        removeTip();
        callinTip = mInflater.inflate(R.layout.callin_tip, null); 
        
        TextView tvName = (TextView) callinTip.findViewById(R.id.tv_name); 
        TextView tvDept = (TextView) callinTip.findViewById(R.id.tv_dept); 
        TextView tv_title = (TextView) callinTip.findViewById(R.id.tv_title); 
        ImageView iv_avatar = (ImageView) callinTip.findViewById(R.id.iv_avatar); 
        ImageView iv_close = (ImageView) callinTip.findViewById(R.id.iv_close); 
        LinearLayout layout_status=(LinearLayout)callinTip.findViewById(R.id.layout_status);
        
        tvName.setText(ab.name);
        tvDept.setText(ab.department);
        if(StringUtils.hasText(ab.jobTitle)){
        	// A job title is shown in full-width parentheses; an empty title clears the field
        	// instead.
        	tv_title.setText(" （"+ab.jobTitle+"）");
        }else{
        	tv_title.setText("");
        }
        // The close icon lets the user dismiss the card before the call ends.
        iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeTip();
			}
        });
		// The avatar is loaded only when a URL is present. It uses the resized URL and shows a
		// default picture as placeholder.
		if (ab.ProfileImageURL != null) {
			String portraitUrl = ab.ProfileImageURL;
			String url = ImageLoaderUtils.getResizeUrl(portraitUrl);
			ImageLoaderUtils.displayImage(context, url, iv_avatar, R.drawable.common_img_userpic_normal);
		} 

        Status status = ab.status;
		// The status line appears only when the entry has one and the preference allows it;
		// otherwise the row is removed from the layout.
		if(status!=null && callinStatusSet){
			layout_status.setVisibility(LinearLayout.VISIBLE);
			showStatus(status.text);
		}else{
			layout_status.setVisibility(LinearLayout.GONE);
		}
		// removeTip above has just reset isShow, so this adds the freshly inflated view.
		if(!isShow){
			isShow = true;
			wm.addView(callinTip, wmParams); 
		}
	}
		
	/**
	 * Detaches the card only when both the window manager and the view exist. It then clears the
	 * view reference, so later calls do nothing.
	 */
	private void removeTip(){
		if(wm!=null){
			if(callinTip!=null){
				isShow = false;
				wm.removeView(callinTip);
				callinTip = null;
			}
		}
	}
	
	/**
	 * Prefixes the status text with a label coloured through an HTML font tag and renders the
	 * joined string with Html.fromHtml.
	 */
	private void showStatus(String text){
		if(callinTip==null)return;
		TextView tv_status = (TextView) callinTip.findViewById(R.id.tv_status);
		String source  = "<font color='rgb(235,104,37)'>"+ context.getString(R.string.last_weibo) + "</font>" + text ;
		tv_status.setText(Html.fromHtml(source));
	}
	
}
