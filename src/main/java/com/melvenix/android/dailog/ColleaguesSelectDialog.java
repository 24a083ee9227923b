/*
 * Smaller version of the contacts tip overlay with a single invite button. getLayoutViewId
 * supplies the layout, initLayoutView binds the button, and a click runs the admin check with the
 * contacts label, then dismisses.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;

public class ColleaguesSelectDialog extends TipsMaskingDialog {
	
	private Button btn_colleague_invite;
	
	/**
	 * Cast to Activity on click, so the dialog must be built with an Activity.
	 */
	private Context ctx;
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityIntentTools.checkIsAdmin((Activity)ctx,ctx.getResources().getString(R.string.tongxunlu));
			dismiss();
		}
	};
	
	public ColleaguesSelectDialog(Context context) {
		super(context);
		this.ctx = context;
	}
	
	public  int getLayoutViewId(){
		return R.layout.colleague_select_masking_dialog_layout;
	}
	public void initLayoutView(){
		
		btn_colleague_invite = (Button) findViewById(R.id.btn_colleague_invite);
		initViewsEvent();
	}
	private void initViewsEvent(){
		btn_colleague_invite.setOnClickListener(onClickListener);
	}
}
