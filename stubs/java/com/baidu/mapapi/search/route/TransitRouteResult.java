/*
 * Stand-in for the map service: a transit route result. Only a parameter type of
 * OnGetRoutePlanResultListener; the stand-in searches walking routes only.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
