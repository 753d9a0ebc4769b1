/*
 * Orders messages newest first by createdAt, so a later timestamp sorts before an earlier one and
 * equal timestamps compare as 0.
 */
package com.pelvalia.data.message;

import java.util.Comparator;

final class DateComparator implements Comparator<Message> {

    	public int compareDate(Message a, Message b) {
		if (b.createdAt == a.createdAt)
			return 0;
		return a.createdAt > b.createdAt ? -1 : 1;
	}
    	
        @Override
        public int compare(Message lhs, Message rhs) {
                return this.compareDate(lhs, rhs);
        }

}
