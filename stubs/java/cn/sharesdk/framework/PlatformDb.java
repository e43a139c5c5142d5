/*
 * Stand-in for the sign-in and share services: a platform's account store, in memory. Written from
 * the app's calls: getUserId(), getUserIcon(), getUserName(), getToken(), getUserGender(),
 * getPlatformNname() (sic), get(String) ("openid", "unionid"), exportData() (a JSON object of all
 * keys, e.g. "pf" for QQ), removeAccount().
 */
package cn.sharesdk.framework;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class PlatformDb {

	private final String platformName;
	private final Map<String, String> data = new LinkedHashMap<String, String>();

	PlatformDb(String platformName) {
		this.platformName = platformName;
	}

	/** The stored value, or null. */
	public String get(String key) {
		return data.get(key);
	}

	public void put(String key, String value) {
		data.put(key, value);
	}

	public String getUserId() {
		return data.get("userID");
	}

	public String getUserName() {
		return data.get("nickname");
	}

	public String getUserIcon() {
		return data.get("icon");
	}

	public String getUserGender() {
		return data.get("gender");
	}

	public String getToken() {
		return data.get("token");
	}

	/** (sic) The spelling the app calls. */
	public String getPlatformNname() {
		return platformName;
	}

	/** All stored keys as one JSON object. */
	public String exportData() {
		return new JSONObject(data).toString();
	}

	public void removeAccount() {
		data.clear();
	}

	boolean isValid() {
		String token = data.get("token");
		return token != null && token.length() > 0;
	}
}
