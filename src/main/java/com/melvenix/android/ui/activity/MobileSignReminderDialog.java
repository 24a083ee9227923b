/*
 * Shows a sign-in reminder as an activity whose only visible content is an AlertDialog. The
 * intent's TIME_TO_SIGN extra picks the message: "isStartworkTime" gives the start-of-work hint,
 * "isEndworkTime" the end-of-work hint, and any other value or a missing extra leaves it empty.
 * "Go to" dismisses the dialog, opens HomeMainFragmentActivity with NOTIFICATION_TARGET_TYPE set
 * to "MS", and finishes. "Ignore" only dismisses and finishes. The two branches on ActivityUtils
 * build a dialog with the same message and buttons.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.client.R;

/**
 * 手机签到提醒
 * 
 */
public class MobileSignReminderDialog extends Activity {
	/**
	 * Kept in a field so the button listeners, which are created before the dialog exists, can
	 * dismiss it.
	 */
	private AlertDialog alertDialogBack ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before any content is added to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Stays empty when the extra is null or matches neither known value.
		String message = "";
		String isForegroundWorkTime = getIntent().getStringExtra("TIME_TO_SIGN");
		if(isForegroundWorkTime != null && isForegroundWorkTime.equals("isStartworkTime")){
			message = getResources().getString(
					R.string.mobileSign_startWork_hint);
		}
		if(isForegroundWorkTime != null && isForegroundWorkTime.equals("isEndworkTime")){
			message = getResources().getString(
					R.string.mobileSign_endWork_hint);
		}
		// Both branches create and show an identical dialog; only how the "sign" title string is
		// fetched differs.
		if(!ActivityUtils.isBackgroundRunning(this)&&!ActivityUtils.isTopActivity(this)){
			alertDialogBack = new AlertDialog.Builder(this)
			.setTitle(getText(com.melvenix.lib.R.string.app_name)+getString(R.string.sign))
			.setMessage(message)
	    	.setNegativeButton(getResources().getString(R.string.go_to), new DialogInterface.OnClickListener() {

	    		public void onClick(DialogInterface dialog, int which) {
	    			alertDialogBack.dismiss();
					Intent intent = new Intent(MobileSignReminderDialog.this,HomeMainFragmentActivity.class); 
					intent.putExtra("NOTIFICATION_TARGET_TYPE", "MS");
					startActivity(intent);
					finish();
	    		}
	    	}).setPositiveButton(getResources().getString(R.string.ignore), new DialogInterface.OnClickListener() {

	    		public void onClick(DialogInterface dialog, int which) {
	    			alertDialogBack.dismiss();
	    			MobileSignReminderDialog.this.finish(); 
	    		}
	    	}).create();
			alertDialogBack.show();
		}else{
			alertDialogBack = new AlertDialog.Builder(this)
			.setTitle(getText(com.melvenix.lib.R.string.app_name)+getResources().getString(R.string.sign))
			.setMessage(message)
	    	.setNegativeButton(getResources().getString(R.string.go_to), new DialogInterface.OnClickListener() {

	    		public void onClick(DialogInterface dialog, int which) {
	    			alertDialogBack.dismiss();
					Intent intent = new Intent(MobileSignReminderDialog.this,HomeMainFragmentActivity.class); 
					intent.putExtra("NOTIFICATION_TARGET_TYPE", "MS");
					startActivity(intent);
					finish();
	    		}
	    	}).setPositiveButton(getResources().getString(R.string.ignore), new DialogInterface.OnClickListener() {

	    		public void onClick(DialogInterface dialog, int which) {
	    			alertDialogBack.dismiss();
	    			MobileSignReminderDialog.this.finish();
	    		}
	    	}).create();
			alertDialogBack.show();
		}
	}

}
