/*
 * Stand-in for the map service: what to suggest places for. Written from the app's calls:
 * SuggestionSearchOption().city(String).keyword(String).
 */
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {

	String city;
	String keyword;

	public SuggestionSearchOption city(String city) {
		this.city = city;
		return this;
	}

	public SuggestionSearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}
}
