/*
 * Carries one boxed flag saying whether a group changed; it may be null.
 */
package com.melvenix.android.data;

public class GroupChangeEvent {

	public Boolean groupChange;

	public GroupChangeEvent(Boolean groupChange) {
		this.groupChange = groupChange;
	}

}
