/*
 * Carries one Count object, set by the constructor and exposed without any setter.
 */
package com.melvenix.android.event;

import com.melvenix.android.domain.Count;

public class UnreadChangedEvent {
	private Count count;

	public UnreadChangedEvent(Count count) {
		this.count = count;
	}

	public Count getCount() {
		return count;
	}
	
}
