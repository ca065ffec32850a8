/*
 * Passes a message when any filter in the list allows it, so an empty list allows nothing.
 */
package com.avast.utils.logging.fraction;

import com.avast.utils.logging.fraction.FractionLogger.Filter;

import java.util.Arrays;
import java.util.List;

public class GroupOrFilter<TYPE> implements Filter<TYPE> {

	private final List<FractionLogger.Filter<TYPE>> filters;

	public GroupOrFilter(List<Filter<TYPE>> filters) {
		this.filters = filters;
	}

	public GroupOrFilter(Filter<TYPE>... filters) {
		this(Arrays.asList(filters));
	}


	@Override
	public boolean isAllowed(TYPE message) {
		// Stops at the first acceptance, so later stateful filters are not called for that
		// message.
		for (Filter<TYPE> filter : filters) {
			if (filter.isAllowed(message)) {
				return true;
			}
		}
		return false;
	}
}
