/*
 * Stand-in for the map service: the base of every search result, with its error code.
 * Written from the app's calls: the public field error and ERRORNO.RESULT_NOT_FOUND.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR,
		RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;

	public SearchResult() {
	}

	public SearchResult(ERRORNO error) {
		this.error = error;
	}
}
