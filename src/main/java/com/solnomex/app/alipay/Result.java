package com.solnomex.app.alipay;

import android.text.TextUtils;

/**
 * The result string of an Alipay PayTask, "resultStatus={9000};result={...};memo={...}", split
 * into its parts. resultStatus "9000" means paid. Parts that are missing read as "".
 */
public class Result {

	private String rawResult;
	private String resultStatus = "";
	private String result = "";
	private String memo = "";

	public Result(String rawResult) {
		this.rawResult = rawResult;
	}

	public void parseResult() {
		resultStatus = getValue("resultStatus");
		result = getValue("result");
		memo = getValue("memo");
	}

	private static final String[] KEYS = {"resultStatus", "result", "memo"};

	/**
	 * The text between "key={" and the brace that closes it: the one followed by ";" and another
	 * part, or the string's last brace. A value may itself hold braces (a JSON result).
	 */
	private String getValue(String key) {
		if (TextUtils.isEmpty(rawResult)) {
			return "";
		}
		String open = key + "={";
		int start = -1;
		for (int i = rawResult.indexOf(open); i >= 0; i = rawResult.indexOf(open, i + 1)) {
			if (i == 0 || rawResult.charAt(i - 1) == ';') {
				start = i + open.length();
				break;
			}
		}
		if (start < 0) {
			return "";
		}
		int end = -1;
		for (String other : KEYS) {
			int next = rawResult.indexOf("};" + other + "={", start - 1);
			if (next >= start && (end < 0 || next < end)) {
				end = next;
			}
		}
		if (end < 0) {
			end = rawResult.lastIndexOf('}');
		}
		if (end < start) {
			return "";
		}
		return rawResult.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};result={" + result + "};memo={" + memo + "}";
	}
}
