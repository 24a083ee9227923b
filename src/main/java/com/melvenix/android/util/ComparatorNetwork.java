/*
 * Orders Network objects by message_count descending, comparing rhs against lhs so larger counts
 * sort first.
 */
package com.melvenix.android.util;

import com.melvenix.android.domain.Network;

import java.util.Comparator;

public class ComparatorNetwork implements Comparator<Network> {

	@Override
	public int compare(Network lhs, Network rhs) {
		int flag = rhs.message_count.compareTo(lhs.message_count);
		return flag;
	}

}
