/*
 * Full-screen dialog with two variants chosen by showColleague(boolean). The first is a management
 * panel whose button opens group management through LightAppJump. The second is a text panel that
 * AppOperationsUtil sets up with a notify-manager label. The stored Context is cast to Activity in
 * the click handlers and in showColleague, so the dialog must be built with an Activity.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.util.AppOperationsUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.NavOrgActivity;
import com.dornemex.xuntong.lightapp.runtime.LightAppJump;

public class ColleagueDialog extends KdBaseDialog {
	
	private Button btn_manage_set,btn_person_set;
	private TextView tv_manage_content,tv_manage_title,tv_manage_ts,tv_person_content;
	private LinearLayout ly_manage;
	/**
	 * Kept so the handlers can cast it to Activity and launch from it.
	 */
	private Context ctx;

	public ColleagueDialog(Context context, boolean flag,
			DialogInterface.OnCancelListener listener) {
		super(context, flag, listener);
		this.ctx = context;
	}

	public ColleagueDialog(Context context, int defStyle) {
		super(context, defStyle);
		this.ctx = context;
	}

	public ColleagueDialog(Context context) {
		super(context);
		this.ctx = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// window comes from KdBaseDialog; setting its size to the display's height and width makes
		// the dialog cover the whole screen.
		WindowManager windowManager = window.getWindowManager();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.height = windowManager.getDefaultDisplay().getHeight();// 设置高度
		lp.width = windowManager.getDefaultDisplay().getWidth();
		window.setAttributes(lp);
		setContentView(R.layout.colleague_org_null_include_layout);
		// Must run after setContentView, because its findViewById calls search that layout.
		initLayout();
	}
	
	
	@Override
	protected void initLayout() {
		super.initLayout();
		
		tv_person_content = (TextView) findViewById(R.id.tv_person_content);
		tv_manage_title = (TextView) findViewById(R.id.tv_manage_title);
		tv_manage_ts = (TextView) findViewById(R.id.tv_manage_ts);
		tv_manage_content = (TextView) findViewById(R.id.tv_manage_content);
		
		btn_manage_set = (Button) findViewById(R.id.btn_manage_set);
		btn_person_set = (Button) findViewById(R.id.btn_person_set);
		ly_manage = (LinearLayout) findViewById(R.id.ly_manage);
		
		tv_manage_ts.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		btn_manage_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens group management, then dismisses. The host is finished only when it is a
				// NavOrgActivity that is not already finishing, so any other host stays open.
				LightAppJump.gotoGroupManage( (Activity)ctx );
				dismiss();
				if((Activity)ctx instanceof NavOrgActivity && !((NavOrgActivity)ctx).isFinishing()){
					((Activity)ctx).finish();
				}
			}
		});
		btn_person_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
	}

	/**
	 * show() runs before any view is touched, since the view fields are bound in onCreate, which
	 * Android calls when the dialog is first shown.
	 */
	public void showColleague(boolean showFlag){
		StringBuilder mBuilder = new StringBuilder();
		int color_txt = ctx.getResources().getColor(R.color.white);
		show();
		if(showFlag){
			tv_person_content.setVisibility(View.GONE);
			ly_manage.setVisibility(View.VISIBLE);
			tv_manage_ts.setVisibility(View.VISIBLE);
			// Joins the strings with <br>, which Html.fromHtml turns into line breaks.
			mBuilder.append(ctx.getResources().getString(R.string.follow_up_set)+"<br>"+ ctx.getResources().getString(R.string.computer_login)+"<br>http://manage.portal.example<br>"+ ctx.getResources().getString(R.string.bulk_import_organization));
			tv_manage_content.setText(Html.fromHtml(mBuilder.toString()));
			tv_manage_ts.setText(Html.fromHtml("<u>"+ctx.getResources().getString(R.string.knowed)+"</u>"));
			tv_manage_content.setTextColor(color_txt);
			tv_manage_title.setTextColor(color_txt);
			// The content is filled and coloured but set GONE, so the management panel shows only
			// the title, the button and the underlined dismiss link.
			tv_manage_content.setVisibility(View.GONE);
		}else{
			tv_person_content.setVisibility(View.VISIBLE);
			ly_manage.setVisibility(View.GONE);
			btn_person_set.setVisibility(View.VISIBLE);
			tv_person_content.setTextColor(color_txt);
			mBuilder.append(ctx.getResources().getString(R.string.set_organization)+"<br>"+ ctx.getResources().getString(R.string.manager_set_organization));
			// AppOperationsUtil receives the host Activity, the target view, the two-line spanned
			// text and the notify-manager label.
			AppOperationsUtil.init((Activity)ctx,tv_person_content,SpannableString.valueOf(Html.fromHtml(mBuilder.toString())),ctx.getResources().getString(R.string.notify_manager));
		}
	}
}
