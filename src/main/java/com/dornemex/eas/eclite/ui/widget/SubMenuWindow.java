/*
 * A popup with one button per XtMenu entry, stacked in the rootLayout of the menu layout. The
 * constructor stores the entries and the click listener and sets the popup flags. It then calls
 * init, which inflates each item, wires it, adds it and fixes the window height from the item
 * count.
 */
package com.dornemex.eas.eclite.ui.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.XtMenu;

import java.util.List;

public class SubMenuWindow extends PopupWindow {
	private Activity context;
	private LayoutInflater mLayoutInflater;
	private List<XtMenu> dataSource = null;
	private View.OnClickListener menuItemListener = null;

	public SubMenuWindow(Activity context,
			View.OnClickListener onClickListener, List<XtMenu> dataSource) {
		super(context);
		this.context = context;
		this.dataSource = dataSource;
		this.menuItemListener = onClickListener;
		setHeight(LayoutParams.WRAP_CONTENT);
		setWidth(LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.popuStyle);
		setFocusable(false);
		setTouchable(true);
		setOutsideTouchable(false); // 外部不可触摸
		
		setBackgroundDrawable(context.getResources().getDrawable(com.dornemex.eas.eclite.ui.R.drawable.transparent_background));
		init();
	}

	public void init() {

		mLayoutInflater = LayoutInflater.from(context);
		View view = mLayoutInflater.inflate(R.layout.xt_popu_menu_layout, null);
		LinearLayout  rootLayout = (LinearLayout) view.findViewById(com.dornemex.eas.eclite.ui.R.id.rootLayout);
		
		// All items share one params object. Zero height with weight 1 gives each item an equal
		// share of the popup height.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT ,0 ,1f);
		for (int i = 0; i < dataSource.size(); i++) {
			XtMenu xtmenu = dataSource.get(i);
			View submenu = mLayoutInflater.inflate(R.layout.xt_menu_item_v, null);
			Button button = (Button) submenu.findViewById(com.dornemex.eas.eclite.ui.R.id.menuBtn);
			ImageView divider = (ImageView) submenu.findViewById(com.dornemex.eas.eclite.ui.R.id.divider);
			// The tag carries the menu entry, so the single shared listener can tell which item
			// was pressed.
			button.setTag(xtmenu);
			button.setText(xtmenu.getName());
			if (menuItemListener != null) {
				button.setOnClickListener(menuItemListener);
			}
			divider.setVisibility(View.VISIBLE);
			// Every item shows its divider except the last, so no line trails the final entry.
			if(i == dataSource.size()-1){
				divider.setVisibility(View.INVISIBLE);
			}
			
			submenu.setLayoutParams(lp);
			rootLayout.addView(submenu);
			
		}
		if(dataSource != null){
			// The height is 44.5 dip per entry as Utils.dip2px returns it, multiplied by the
			// count, and the equal weights then split it evenly. Three entries, for example, get
			// three times that value.
			setHeight(dataSource.size()*Utils.dip2px(context, 44.5f));
		}
		setContentView(view);

	}

}
