package com.calvetro.utils;

import java.util.Collection;

/** String helpers. */
public class StringUtils {

	private StringUtils() {
	}

	/** The items' texts separated by sep; "" for no items. */
	public static String join(Collection<?> items, String sep) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object item : items) {
			sb.append(first ? "" : sep).append(item);
			first = false;
		}
		return sb.toString();
	}

	/** Length of the longest common substring of a and b (0 when they share no character). */
	public static int longestCommonSubStrLen(String a, String b) {
		int best = 0;
		int[] prev = new int[b.length() + 1];
		for (int i = 1; i <= a.length(); i++) {
			int[] cur = new int[b.length() + 1];
			for (int j = 1; j <= b.length(); j++) {
				if (a.charAt(i - 1) == b.charAt(j - 1)) {
					cur[j] = prev[j - 1] + 1;
					best = Math.max(best, cur[j]);
				}
			}
			prev = cur;
		}
		return best;
	}
}
