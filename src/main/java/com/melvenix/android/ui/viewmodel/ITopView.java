/*
 * Abstract set of screen lifecycle hooks plus activity-result delivery that a concrete top-level
 * view class must implement.
 */
package com.melvenix.android.ui.viewmodel;

import android.content.Intent;

public abstract class ITopView {

	public abstract void onCreateView();

	public abstract void onResumeView();

	public abstract void onPauseView();

	public abstract void onRestartView();

	public abstract void onDestoryView();

	public abstract void onActivityResult(int requestCode, int resultCode,
			Intent data);

}
