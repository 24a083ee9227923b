/*
 * Callbacks for video playback finishing, progressing or failing.
 */
package com.melvenix.android.ui.vedio.playvedio;

public interface VedioPlayStatuListener{
	void onVedioPlayFinish();
	void onVedioPlayProgress(int widthPercent,int currentTime);
	void onVedioPlayError();
}
