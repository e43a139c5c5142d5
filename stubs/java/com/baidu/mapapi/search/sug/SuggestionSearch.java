/*
 * Stand-in for the map service's place suggestions. The places are the lines of places.txt, a
 * resource beside this class on the class path (UTF-8, one place a line:
 * city|district|name|uid|latitude|longitude; lines starting with # are comments). A place matches
 * when its name, or city+district+name, contains the keyword (case ignored) and, when the option
 * names a city, its city contains that city or the other way round. At most 10 places answer, in
 * file order; none gives a result with no suggestions (null) and error RESULT_NOT_FOUND. The
 * result goes to the listener on the main thread. Written from the app's calls: newInstance(),
 * setOnGetSuggestionResultListener, requestSuggestion(SuggestionSearchOption), destroy().
 */
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SuggestionSearch {

	static final String PLACES = "places.txt";
	private static final int MAX_RESULTS = 10;
	private static List<SuggestionResult.SuggestionInfo> places;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener listener;
	private boolean destroyed;

	private SuggestionSearch() {
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	/** Starts the search; false when it cannot start (destroyed, or no option). */
	public boolean requestSuggestion(SuggestionSearchOption option) {
		if (destroyed || option == null)
			return false;
		final SuggestionResult result = suggest(option.city, option.keyword);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null)
					listener.onGetSuggestionResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}

	static SuggestionResult suggest(String city, String keyword) {
		List<SuggestionResult.SuggestionInfo> found = new ArrayList<SuggestionResult.SuggestionInfo>();
		String word = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
		if (word.length() > 0) {
			for (SuggestionResult.SuggestionInfo p : places()) {
				if (city != null && city.length() > 0 && !p.city.contains(city) && !city.contains(p.city))
					continue;
				if (p.key.toLowerCase(Locale.ROOT).contains(word)
						|| (p.city + p.district + p.key).toLowerCase(Locale.ROOT).contains(word)) {
					found.add(copy(p));
					if (found.size() == MAX_RESULTS)
						break;
				}
			}
		}
		if (found.isEmpty())
			return new SuggestionResult(null, SearchResult.ERRORNO.RESULT_NOT_FOUND);
		return new SuggestionResult(found, SearchResult.ERRORNO.NO_ERROR);
	}

	private static SuggestionResult.SuggestionInfo copy(SuggestionResult.SuggestionInfo p) {
		SuggestionResult.SuggestionInfo c = new SuggestionResult.SuggestionInfo();
		c.city = p.city;
		c.district = p.district;
		c.key = p.key;
		c.uid = p.uid;
		c.pt = p.pt;
		return c;
	}

	private static synchronized List<SuggestionResult.SuggestionInfo> places() {
		if (places == null) {
			List<SuggestionResult.SuggestionInfo> list = new ArrayList<SuggestionResult.SuggestionInfo>();
			InputStream in = SuggestionSearch.class.getResourceAsStream(PLACES);
			if (in == null) {
				Log.w("SuggestionSearch", PLACES + " is not on the class path beside " + SuggestionSearch.class.getName()
						+ "; no place will be suggested");
			} else {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
					String line;
					while ((line = reader.readLine()) != null) {
						SuggestionResult.SuggestionInfo p = parse(line);
						if (p != null)
							list.add(p);
					}
				} catch (IOException e) {
					Log.w("SuggestionSearch", "reading " + PLACES + " failed", e);
				} finally {
					try {
						in.close();
					} catch (IOException ignored) {
					}
				}
			}
			places = Collections.unmodifiableList(list);
		}
		return places;
	}

	/** One line city|district|name|uid|latitude|longitude, or null for a comment or a bad line. */
	static SuggestionResult.SuggestionInfo parse(String line) {
		line = line.trim();
		if (line.length() == 0 || line.startsWith("#"))
			return null;
		String[] f = line.split("\\|", -1);
		if (f.length != 6)
			return null;
		try {
			SuggestionResult.SuggestionInfo p = new SuggestionResult.SuggestionInfo();
			p.city = f[0].trim();
			p.district = f[1].trim();
			p.key = f[2].trim();
			p.uid = f[3].trim();
			p.pt = new LatLng(Double.parseDouble(f[4].trim()), Double.parseDouble(f[5].trim()));
			return p;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
