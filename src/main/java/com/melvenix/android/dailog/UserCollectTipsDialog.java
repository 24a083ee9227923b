/*
 * Full-screen tip dialog that shows the userinfo_favority_tips layout and closes when its
 * known_btn is tapped.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.melvenix.client.R;

public class UserCollectTipsDialog extends KdBaseDialog {
	
	private Button btn;
	public UserCollectTipsDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public UserCollectTipsDialog(Context context, int theme) {
		super(context, theme);
	}

	public UserCollectTipsDialog(Context context) {
		super(context);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The window is stretched to the display size before setContentView, so the tips layout
	    // fills the screen.
	    WindowManager wm = window.getWindowManager();  
        WindowManager.LayoutParams params = window.getAttributes();  
        params.height = wm.getDefaultDisplay().getHeight();//设置窗口高度为屏幕高度
        params.width =  wm.getDefaultDisplay().getWidth();//设置窗口宽度为屏幕宽度
        window.setAttributes(params);			
	    setContentView(R.layout.userinfo_favority_tips);
	    // initLayout is called explicitly after setContentView, since the button lookup inside it
	    // needs the content view in place.
	    initLayout();
	}
	@Override
	protected void initLayout() {
	    super.initLayout();
	    // known_btn must be a Button in this layout; otherwise the cast fails, and if it is
	    // missing setOnClickListener fails.
	    btn = (Button)findViewById(R.id.known_btn);
	    btn.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
