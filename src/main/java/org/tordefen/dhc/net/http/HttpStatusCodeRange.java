/*
 * Bands of HTTP status codes with inclusive bounds. ZERO covers only 0, and each other band spans
 * a hundred codes. Two preset lists choose which bands each view shows; the requests view stops at
 * 3xx.
 */
package org.tordefen.dhc.net.http;

import java.util.Arrays;
import java.util.List;

public enum HttpStatusCodeRange {

	ZERO(0),
	ONE_HUNDRED(100, 199),
	TWO_HUNDRED(200, 299),
	THREE_HUNDRED(300, 399),
	FOUR_HUNDRED(400, 499),
	FIVE_HUNDRED(500, 599);

	public static final List<HttpStatusCodeRange> TESTING_VIEW_CODE_RANGES = Arrays.asList(
			ONE_HUNDRED, TWO_HUNDRED, THREE_HUNDRED, FOUR_HUNDRED, FIVE_HUNDRED
	);

	public static final List<HttpStatusCodeRange> REQUESTS_VIEW_CODE_RANGES = Arrays.asList(
			ONE_HUNDRED, TWO_HUNDRED, THREE_HUNDRED
	);

	public final int min;
	public final int max;

	HttpStatusCodeRange(int value) {
		this(value, value);
	}

	HttpStatusCodeRange(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public boolean contains(int value) {
		// Both bounds are inclusive: TWO_HUNDRED contains 299 but not 300, and 600 falls in no
		// band.
		return value >= min & value <= max;
	}
}
