/*
 * A TimelineTypeButton with a normal and a selected look, each made of background, text colour and
 * icon values that reset and select apply. setOnClickListener wraps the caller's listener so each
 * click first calls the ResetListener, then select(), then the caller's listener. CategoryView's
 * reset listener returns every button in its list to normal, so only the clicked one ends up
 * selected. All six values stay 0 until their setters are called.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.melvenix.client.R;

public class CategoryButton extends TimelineTypeButton {
	private int backgroundColorNormalResID;

	private int backgroundColorSelectedResID;

	private int textColorNormalResID;

	private int textColorSelectedResID;

	private int iconNormalResID;

	private int iconSelectedResID;

	private ResetListener resetListener;

	public CategoryButton(Context context) {
		super(context);
	}

	public CategoryButton(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	public void setOnClickListener(final OnClickListener l) {
		// The reset also resets this button, so select must come after it. l is called without a
		// null check and must be non-null.
		final OnClickListener ocl = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (resetListener != null) {
					resetListener.reset();
				}
				select();
				l.onClick(v);
			}
		};
		super.setOnClickListener(ocl);
	}

	public void reset() {
		// The stored values go straight to setBackgroundColor, setTextColor and setIconResource
		// without conversion.
		setBackgroundColor(backgroundColorNormalResID);
		setTextColor(textColorNormalResID);
		setIconResource(iconNormalResID);
	}

	public void select() {
		setBackgroundColor(backgroundColorSelectedResID);
		setTextColor(textColorSelectedResID);
		setIconResource(iconSelectedResID);
	}

	public int getBackgroundColorNormalResID() {
		return backgroundColorNormalResID;
	}

	public void setBackgroundColorNormalResID(int backgroundColorNormalResID) {
		this.backgroundColorNormalResID = backgroundColorNormalResID;
	}

	public int getBackgroundColorSelectedResID() {
		return backgroundColorSelectedResID;
	}

	public void setBackgroundColorSelectedResID(int backgroundColorSelectedResID) {
		this.backgroundColorSelectedResID = backgroundColorSelectedResID;
	}

	public int getTextColorNormalResID() {
		return textColorNormalResID;
	}

	public void setTextColorNormalResID(int textColorNormalResID) {
		this.textColorNormalResID = textColorNormalResID;
	}

	public int getTextColorSelectedResID() {
		return textColorSelectedResID;
	}

	public void setTextColorSelectedResID(int textColorSelectedResID) {
		this.textColorSelectedResID = textColorSelectedResID;
	}

	public int getIconNormalResID() {
		return iconNormalResID;
	}

	public void setIconNormalResID(int iconNormalResID) {
		this.iconNormalResID = iconNormalResID;
	}

	public int getIconSelectedResID() {
		return iconSelectedResID;
	}

	public void setIconSelectedResID(int iconSelectedResID) {
		this.iconSelectedResID = iconSelectedResID;
	}

	public void setResetListener(ResetListener resetListener) {
		this.resetListener = resetListener;
	}

	/**
	 * Inflates category_item without a parent, so its root must be a CategoryButton or the cast
	 * fails. Its root layout_ attributes are not applied.
	 */
	public static CategoryButton builder(Context context) {
		return (CategoryButton) LayoutInflater.from(context).inflate(R.layout.category_item, null);
	}

	public interface ResetListener {
		void reset();
	}
}
