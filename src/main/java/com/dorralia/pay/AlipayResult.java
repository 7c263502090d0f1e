/*
 * Parses only the status out of the raw pay result string.
 */
package com.dorralia.pay;

/**
 * Reads the raw PayTask.pay result, "resultStatus={9000};memo={...};result={...}". A missing or
 * malformed status reads as "".
 */
public class AlipayResult {
	private String resultStatus = "";

	public AlipayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				// For example, the part "resultStatus={9000}" gives substring(14, 18), which is
				// "9000"; if several parts match, the last one wins.
				resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
