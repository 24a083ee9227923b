/*
 * Declares a migration step: upgrad runs it, and hasUpgrad answers yes or no.
 */
package com.melvenix.android.update;

/**
 * @desc：升级任务
 * 
 */
public interface upgradTask {

	public void upgrad(); 
	
	public boolean hasUpgrad();
}
