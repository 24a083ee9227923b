/*
 * A settings row that inflates its own layout into itself and then offers setters for the icon,
 * key text and value text, and for the visibility of the value, arrow and bottom line.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.client.R;

public class SettingItemView extends LinearLayout {
	private Context context;
	private View itemView;
	private ImageView icon;
	private ImageView arrow;
	private TextView tvKey;
	private TextView tvValue;
	private View downLine;

	/**
	 * Both constructors inflate before initLayout, since the child lookups need the inflated
	 * views; each then replaces the layout params with full-width, wrap-content ones.
	 */
	public SettingItemView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.fag_common_setting_item,
				this);
		setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
				Toolbar.LayoutParams.WRAP_CONTENT));
		initLayout();
	}

	public SettingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.fag_common_setting_item,
				this);
		setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
				Toolbar.LayoutParams.WRAP_CONTENT));
		initLayout();
	}

	private void initLayout() {
		itemView = this.findViewById(R.id.common_setting_item_parent);
		icon = (ImageView) this.findViewById(R.id.common_setting_item_icon);
		arrow = (ImageView) this.findViewById(R.id.common_setting_item_arrow);
		tvKey = (TextView) this.findViewById(R.id.common_setting_item_key);
		tvValue = (TextView) this.findViewById(R.id.common_setting_item_value);
		downLine = (View) this.findViewById(R.id.common_setting_item_downline);
	}

	/**
	 * The argument goes to setImageResource, so it must be a drawable resource id.
	 */
	public void setIcon(int iconDimen) {
		icon.setImageResource(iconDimen);
	}

	public void setKey(String key) {
		tvKey.setText(key);
	}

	public void setValue(String value) {
		tvValue.setText(value);
	}

	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE; the arrow and down-line setters take the same values.
	 */
	public void setValueStatus(int visible) {
		tvValue.setVisibility(visible);
	}

	public void setArrowStatus(int visible) {
		arrow.setVisibility(visible);
	}

	public void setDownLineStatus(int visible) {
		downLine.setVisibility(visible);
	}

}
