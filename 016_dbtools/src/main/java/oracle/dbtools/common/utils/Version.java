/*
 * Parses the text once into an int array and compares those numbers; the trimmed text is kept only
 * for toString.
 */
package oracle.dbtools.common.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A dotted version number such as "12.1.0.2"; compared part by part, missing parts count as 0.
 */
public class Version implements Comparable<Version> {
	private final String text;
	private final int[] parts;

	public Version(String text) {
		this.text = text == null ? "" : text.trim();
		List<Integer> p = new ArrayList<Integer>();
		for (String s : this.text.split("\\.")) {
			// Keeps the leading digits of each part and stops at the first part with none; e.g.
			// "12.1beta.x.3" gives [12, 1].
			String digits = s.replaceAll("^(\\d*).*$", "$1");
			if (digits.isEmpty()) {
				break;
			}
			p.add(Integer.parseInt(digits));
		}
		parts = p.stream().mapToInt(Integer::intValue).toArray();
	}

	@Override
	public int compareTo(Version o) {
		for (int i = 0; i < Math.max(parts.length, o.parts.length); i++) {
			int a = i < parts.length ? parts[i] : 0;
			int b = i < o.parts.length ? o.parts[i] : 0;
			if (a != b) {
				return Integer.compare(a, b);
			}
		}
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Version && compareTo((Version) o) == 0;
	}

	@Override
	public int hashCode() {
		int h = 0;
		int n = parts.length;
		// Trailing zeros are dropped so 1.2 and 1.2.0, equal by compareTo, also hash the same.
		while (n > 0 && parts[n - 1] == 0) {
			n--;
		}
		for (int i = 0; i < n; i++) {
			h = h * 31 + parts[i];
		}
		return h;
	}

	@Override
	public String toString() {
		return text;
	}
}
