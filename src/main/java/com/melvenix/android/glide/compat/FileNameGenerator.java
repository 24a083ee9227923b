package com.melvenix.android.glide.compat;

/**
 * Implementations decide how an image URI maps to a file name.
 */
public interface FileNameGenerator
{
	/** Generates unique file name for image defined by URI */
	public String generate( String imageUri );
}
