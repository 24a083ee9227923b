package com.melvenix.android.ui.crouton;

/**
 * A listener interface for the {@link Crouton} lifecycle
 * 
 */
public interface LifecycleCallback {
	/**
	 * Invoked after the {@link Crouton} has been displayed
	 */
	void onDisplayed();

	/**
	 * Invoked when the {@link Crouton} has been removed
	 */
	void onRemoved();
}
