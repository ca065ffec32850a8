/*
 * Passes a message only when every filter in the list allows it, so an empty list allows
 * everything.
 */
package com.avast.utils.logging.fraction;

import com.avast.utils.logging.fraction.FractionLogger.Filter;

import java.util.Arrays;
import java.util.List;

public class GroupAndFilter<TYPE> implements Filter<TYPE> {

	private final List<FractionLogger.Filter<TYPE>> filters;

	public GroupAndFilter(List<Filter<TYPE>> filters) {
		this.filters = filters;
	}

	public GroupAndFilter(Filter<TYPE>... filters) {
		this(Arrays.asList(filters));
	}


	@Override
	public boolean isAllowed(TYPE message) {
		// Stops at the first refusal, so later filters, including counting ones, never see that
		// message.
		for (Filter<TYPE> filter : filters) {
			if (!filter.isAllowed(message)) {
				return false;
			}
		}
		return true;
	}
}
