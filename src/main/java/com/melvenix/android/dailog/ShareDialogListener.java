/*
 * Declares callbacks for a share dialog's OK, cancel and dismiss events.
 */
package com.melvenix.android.dailog;

public interface ShareDialogListener {
	
	public void onOkClick();
	
	public void onCancelClick();
	
	public void onDismissListener();

}
