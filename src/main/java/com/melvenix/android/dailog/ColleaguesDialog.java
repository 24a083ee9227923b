/*
 * Tip overlay built on TipsMaskingDialog. getLayoutViewId supplies the layout, and initLayoutView
 * binds the views, sizes the invite image from the title-bar height and wires the clicks.
 * showColleagueDialog shows the overlay, sets the bottom margin of the contact-count block from
 * the footer height and screen height, and writes the count.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;
import com.dornemex.emp.shell.module.AppSPConfigModule;

public class ColleaguesDialog extends TipsMaskingDialog {
	
	private TextView tv_colleague_invite,tv_colleague_txt;
	private Button btn_colleague_invite;
	private ImageView iv_invite_img,iv_invite_img2;
	
	private RelativeLayout  ly_Contact_size;
	
	private LinearLayout ly_btn_txt; 
	private Context ctx;
	/**
	 * Shared by the invite button and the invite image: it runs the admin check with the contacts
	 * label, then dismisses.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityIntentTools.checkIsAdmin((Activity)ctx,ctx.getResources().getString(R.string.tongxunlu));
			dismiss();
		}
	};
	
	public ColleaguesDialog(Context context) {
		super(context);
		this.ctx = context;
	}
	
	public  int getLayoutViewId(){
		return R.layout.colleague_masking_dialog_layout;
	}
	public void initLayoutView(){
		tv_colleague_invite = (TextView) findViewById(R.id.tv_colleague_invite);
		tv_colleague_txt = (TextView) findViewById(R.id.tv_colleague_txt);
		
		btn_colleague_invite = (Button) findViewById(R.id.btn_colleague_invite);
		iv_invite_img = (ImageView) findViewById(R.id.iv_invite_img1);
		iv_invite_img2= (ImageView) findViewById(R.id.iv_invite_img2);
		ly_Contact_size = (RelativeLayout) findViewById(R.id.ly_Contact_size);
		ly_btn_txt = (LinearLayout) findViewById(R.id.ly_btn_txt);
		initViewsValue();
		initViewsEvent();

		
		
	}
	private void initViewsValue(){
		tv_colleague_txt.setText(Html.fromHtml("<u>"+ctx.getResources().getString(R.string.knowed_not_bother_me)+"</u>"));
		
		int titleBarHeight=ActivityIntentTools.getTitleBarHeight((Activity)ctx);
		
		// Height is titleBarHeight plus a third of it, with integer division; for example, 75
		// gives 25 + 75 = 100 px, used as both the maximum and the minimum.
		iv_invite_img.setMaxHeight(titleBarHeight/3+titleBarHeight);
		iv_invite_img.setMinimumHeight(titleBarHeight/3+titleBarHeight);
	}
	private void initViewsEvent(){
		tv_colleague_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the masking-prompt setting before dismissing; the invite actions leave it
				// unchanged.
				AppSPConfigModule.getInstance().setMaskingPrompt(false);
				dismiss();
			}
		});
		btn_colleague_invite.setOnClickListener(onClickListener);
		iv_invite_img.setOnClickListener(onClickListener);
	}
	
	public void showColleagueDialog(int footerHeight,int size){
		show();
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(metric);
		int height = metric.heightPixels;
		
		RelativeLayout.LayoutParams lyParams = (RelativeLayout.LayoutParams) ly_Contact_size.getLayoutParams();
		
		// The margin scales with screen height: 1.5× the footer by default, 4/3× up to 800 px, and
		// 1× up to 480 px. For example, a footer of 90 gives 135, 120 or 90.
		lyParams.bottomMargin=footerHeight/2+footerHeight;
		
		if(height<=480){
			lyParams.bottomMargin=footerHeight;
		}else if(height<=800){
			lyParams.bottomMargin=footerHeight/3+footerHeight;
		}
		
		// The count comes first; for example, 12 gives "12" followed by the contacts string.
		tv_colleague_invite.setText(size+ctx.getResources().getString(R.string.contacts));
		
	}

}
