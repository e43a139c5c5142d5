/*
 * Orders CloudViewType items by their distances field, smallest first, by subtracting one value
 * from the other.
 */
package com.solnomex.app.category;

import com.solnomex.app.type.CloudViewType;

import java.util.Comparator;

public class Order implements Comparator<CloudViewType> {
	@Override
	public int compare(CloudViewType lhs, CloudViewType rhs) {
		return (lhs.distances - rhs.distances);
	}
}
