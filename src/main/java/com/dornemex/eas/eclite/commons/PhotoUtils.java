/*
 * Scales contact photos to fixed boxes given in dp, converting them to pixels for the current
 * screen while keeping each photo's aspect ratio.
 */
package com.dornemex.eas.eclite.commons;

import android.graphics.Bitmap;

import com.dornemex.eas.eclite.ui.utils.AndroidUtils;

public class PhotoUtils 
{
	

	public static Bitmap polishProfilePhoto(Bitmap photo)
	{
		// The profile box is 70 by 85 dp; the list and search versions use the smaller 60 by 75 dp
		// box.
		int width = AndroidUtils.Screen.dp2pix(70.0f);
		int height = AndroidUtils.Screen.dp2pix(85.0f);

		return AndroidUtils.Image.scaleImageKeepRatio(photo, width, height);
	}
	
	public static Bitmap polishListItemPhoto(Bitmap photo)
	{
		int width = AndroidUtils.Screen.dp2pix(60.0f);
		int height = AndroidUtils.Screen.dp2pix(75.0f);
		
		return AndroidUtils.Image.scaleImageKeepRatio(photo, width, height);
	}
	
	/**
	 * Works like the one-argument version but with a caller-chosen box, still given in dp.
	 */
	public static Bitmap polishListItemPhoto(Bitmap photo, float width_, float height_){
	    int width = AndroidUtils.Screen.dp2pix(width_);
        int height = AndroidUtils.Screen.dp2pix(height_);
        
        return AndroidUtils.Image.scaleImageKeepRatio(photo, width, height);
	}
	
	public static Bitmap polishSearchPhoto(Bitmap photo)
	{
		int width = AndroidUtils.Screen.dp2pix(60.0f);
		int height = AndroidUtils.Screen.dp2pix(75.0f);

		return AndroidUtils.Image.scaleImageKeepRatio(photo, width, height);
	}
}
