/*
 * Stand-in for the map service: receives place suggestions on the main thread.
 */
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {

	void onGetSuggestionResult(SuggestionResult result);
}
