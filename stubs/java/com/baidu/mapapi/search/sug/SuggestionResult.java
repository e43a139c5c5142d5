/*
 * Stand-in for the map service: the places suggested for a keyword. Written from the app's calls:
 * getAllSuggestions() (null when nothing matched, with error RESULT_NOT_FOUND) and the fields of
 * SuggestionInfo: key, city, district, uid, pt; describeContents().
 */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {

	private final List<SuggestionInfo> suggestions;

	SuggestionResult(List<SuggestionInfo> suggestions, ERRORNO error) {
		super(error);
		this.suggestions = suggestions;
	}

	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}

	public static class SuggestionInfo {
		/** The place's name. */
		public String key;
		public String city;
		public String district;
		/** The place's id; empty when the place has none. */
		public String uid;
		public LatLng pt;

		public int describeContents() {
			return 0;
		}

		@Override
		public String toString() {
			return city + district + key + " (" + uid + ") " + pt;
		}
	}
}
