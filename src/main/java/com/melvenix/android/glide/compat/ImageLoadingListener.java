package com.melvenix.android.glide.compat;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Each callback gets the image URI and target View of one load. Per onLoadingComplete's doc, a
 * View need not be specified.
 */
public interface ImageLoadingListener
{
	/**
	 * Is called when image loading task was started
	 *
	 * @param imageUri Image URI
	 * @param view     View for image
	 */
	public void onLoadingStarted( String imageUri , View view );

	/**
	 * Is called when an error was occurred during image loading
	 */
	public void onLoadingFailed( String imageUri, View view );

	/**
	 * Is called when image is loaded successfully (and displayed in View if one was specified)
	 *
	 * @param loadedImage Decoded bitmap
	 */
	public void onLoadingComplete( String imageUri , View view , Bitmap loadedImage );

	/**
	 * Is called when image loading task was cancelled
	 */
	public void onLoadingCancelled( String imageUri , View view );
}
