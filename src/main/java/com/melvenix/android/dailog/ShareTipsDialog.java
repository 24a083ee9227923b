/*
 * Shows a sequence of full-screen tip images, one per button tap, and closes after the last.
 * showShareTips copies the ids, shows the dialog, then displays the image at tipsCount and
 * advances the count. The button either shows the next image by calling showShareTips again with
 * the stored ids, or dismisses once tipsCount reaches their number.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.melvenix.client.R;

public class ShareTipsDialog extends KdBaseDialog {

	private ImageView iv;
	private Button btn;
	private Integer[] resIds;
	private int tipsCount = 0;

	public ShareTipsDialog(Context context) {
		super(context);
	}

	public ShareTipsDialog(Context context, int theme) {
		super(context, theme);
	}

	public ShareTipsDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sizes the window to the whole display before the content view is set.
		WindowManager wm = window.getWindowManager();  
        WindowManager.LayoutParams params = window.getAttributes();  
        params.height = wm.getDefaultDisplay().getHeight();//设置窗口高度为屏幕高度
        params.width =  wm.getDefaultDisplay().getWidth();//设置窗口宽度为屏幕宽度
        window.setAttributes(params);			
	    setContentView(R.layout.fag_xt_chat_share_tips);
	    initLayout();
	}
	
	@Override
	protected void initLayout() {
	    super.initLayout();
	    iv = (ImageView)findViewById(R.id.xt_chat_share_tips_iv);
	    btn = (Button)findViewById(R.id.xt_chat_share_tips_btn);
	    btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   // With three ids, the first showShareTips call shows index 0, the next two taps
			   // show 1 and 2, and the third tap finds tipsCount equal to 3 and dismisses.
			   if(tipsCount == resIds.length){
				   dismiss();
			   }
			   else{
				   showShareTips(resIds);
			   }
			}
		});
	}
	public void showShareTips(Integer ... resIds){
		this.resIds = resIds.clone();
		// show() precedes setImageResource because the first show runs onCreate, which looks up
		// iv.
		show();
		iv.setImageResource(this.resIds[tipsCount++]);
	}
}
