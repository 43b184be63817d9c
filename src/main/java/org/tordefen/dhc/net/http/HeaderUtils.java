/*
 * Static helpers to look up, compare, replace and remove HTTP headers held in lists. Almost every
 * match goes through areEqualHeaderNames, which compares trimmed names while ignoring case. The
 * list-changing helpers never edit the list passed in; they build and return a new one.
 * Content-Type helpers keep only the part of the value before the first ';'.
 */
package org.tordefen.dhc.net.http;

import java.util.ArrayList;
import java.util.List;

import org.tordefen.dhc.net.MessageHeaderTo;
import org.tordefen.dhc.net.request.RequestHeaderTo;
import org.tordefen.dhc.utils.Function;
import org.tordefen.dhc.utils.Maybe;
import org.tordefen.dhc.utils.NotNull;
import org.tordefen.dhc.utils.Nullable;
import org.tordefen.dhc.utils.Objects;
import org.tordefen.dhc.utils.Sequence;
import org.tordefen.dhc.utils.StringUtils;

public class HeaderUtils {

	public static final String HEADER_HOST_NAME = "Host";
	private static final String HEADER_CONTENT_TYPE_NAME = "Content-type";

	/**
	 * Returns the value of the first header whose name matches. A null list or no match gives
	 * null, and a null headerName matches only a header whose name is null.
	 */
	public static String findMessageHeaderValue(@NotNull List<MessageHeaderTo> headers, @Nullable String headerName) {
		if (headers != null) {
			for (MessageHeaderTo header : headers) {
				if (areEqualHeaderNames(header.getName(), headerName)) {
					return header.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * Collects the values of every matching header in list order, and returns null rather than an
	 * empty list when none match.
	 */
	public static List<String> findHeaderValue(@NotNull List<RequestHeaderTo> headers, @Nullable String headerName) {
		ArrayList<String> values = new ArrayList<String>();
		if (headers != null) {
			for (RequestHeaderTo header : headers) {
				if (areEqualHeaderNames(header.getName(), headerName)) {
					values.add(header.getValue());
				}
			}
		}
		return values.isEmpty() ? null : values;
	}

	/** Returns true is header is listed in headers.
	 *  Header names are compared ignoring the case.
	 */
	public static boolean hasHeader(@NotNull List<RequestHeaderTo> headers, String headerName) {
		// headers must not be null, because this overload has no null guard.
		for (RequestHeaderTo header : headers) {
			if (areEqualHeaderNames(headerName, header.getName())) {
				return true;
			}
		}
		return false;
	}

	/** Returns true if a header with the given name and the given enabled and default flags is listed in headers.
	 *
	 * @param headers
	 * @param headerName
	 * @param enabled
	 * @param generated
	 * @return
	 */
	public static boolean hasHeader(@NotNull List<RequestHeaderTo> headers, String headerName, boolean enabled, boolean generated) {
		// Both flags must equal the header's own flags exactly; a matching name alone is not
		// enough.
		for (RequestHeaderTo header : headers) {
			if (areEqualHeaderNames(header.getName(), headerName)
					&& enabled == header.isEnabled()
					&& generated == header.isDefault()) {
				return true;
			}
		}
		return false;
	}

	/** Returns true if a header with the given name and the given enabled flag is listed in headers.
	 *
	 * @param headers
	 * @param headerName
	 * @param enabled
	 * @return
	 */
	public static boolean hasHeader(@NotNull List<RequestHeaderTo> headers, String headerName, boolean enabled) {
		for (RequestHeaderTo header : headers) {
			if (areEqualHeaderNames(header.getName(), headerName)
					&& enabled == header.isEnabled()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A blank value removes every header whose name is exactly equal, comparing with case and
	 * surrounding spaces. A non-blank value replaces or adds the header through
	 * replaceOrAddHeader.
	 */
	public static List<RequestHeaderTo> updateHeader(List<RequestHeaderTo> headers, final RequestHeaderTo updatedHeader) {
		if (StringUtils.isBlank(updatedHeader.getValue())) {
			return Sequence.of(headers)
					.filter(new Sequence.Predicate<RequestHeaderTo>() {
						@Override public boolean test(RequestHeaderTo header) {
							return !Objects.equals(header.getName(), updatedHeader.getName());
						}
					}).toList();
		} else {
			return replaceOrAddHeader(headers, updatedHeader);
		}
	}

	@NotNull
	public static List<RequestHeaderTo> replaceOrAddHeader(@NotNull List<RequestHeaderTo> headers, @NotNull RequestHeaderTo newHeader) {
		// The search runs in three passes. It first replaces the first header equal to newHeader,
		// then fills the first enabled row with a blank name and value, and otherwise appends.
		// Example: adding Host to [Accept, blank enabled row] gives [Accept, Host].
		List<RequestHeaderTo> returnValue = new ArrayList<>();
		boolean headerUnset = true;
		for (RequestHeaderTo currentHeader : headers) {
			if (headerUnset && areEqualHeaders(currentHeader, newHeader)) {
				// newHeader is changed in place to take over the enabled flag of the header it
				// replaces, so replacing a header never switches it on or off.
				newHeader.setEnabled(currentHeader.isEnabled());
				returnValue.add(newHeader);
				headerUnset = false;
			} else {
				returnValue.add(currentHeader);
			}
		}
		if (!headerUnset) {
			return returnValue;
		}
		// no matching header: take the place of the first empty enabled row
		returnValue = new ArrayList<RequestHeaderTo>();
		for (RequestHeaderTo currentHeader : headers) {
			if (headerUnset && currentHeader.isEnabled() && StringUtils.isBlank(currentHeader.getName()) && StringUtils.isBlank(currentHeader.getValue())) {
				returnValue.add(newHeader);
				headerUnset = false;
			} else {
				returnValue.add(currentHeader);
			}
		}
		if (!headerUnset) {
			return returnValue;
		}
		returnValue.add(newHeader);
		return returnValue;
	}

	@NotNull
	public static List<RequestHeaderTo> removeHeader(@NotNull List<RequestHeaderTo> headers, @NotNull RequestHeaderTo newHeader) {
		// Removes every header that areEqualHeaders matches, not just the first one.
		List<RequestHeaderTo> returnValue = new ArrayList<RequestHeaderTo>();
		for (RequestHeaderTo header : headers) {
			if (!areEqualHeaders(header, newHeader)) {
				returnValue.add(header);
			}
		}
		return returnValue;
	}

	public static boolean areEqualHeaders(@Nullable RequestHeaderTo first, @Nullable RequestHeaderTo second) {
		if (first == second) {
			return true;
		}
		if (first == null || second == null) {
			return false;
		}
		String firstName = first.getName();
		String secondName = second.getName();
		// Headers count as equal when their names match and at least one flag agrees. Two enabled
		// headers with the same name match even if only one is a default; they differ only when
		// both flags differ.
		return areEqualHeaderNames(firstName, secondName) && (first.isDefault() == second.isDefault() || first.isEnabled() == second.isEnabled());
	}

	public static boolean areEqualHeaderNames(@Nullable String firstHeaderName, @Nullable String secondHeaderName) {
		// This identity check also makes two null names equal.
		if (firstHeaderName == secondHeaderName) {
			return true;
		}
		if (firstHeaderName == null || secondHeaderName == null) {
			return false;
		}
		// Example: " Host " and "host" match, because both are trimmed before the case-insensitive
		// compare.
		return firstHeaderName.trim().equalsIgnoreCase(secondHeaderName.trim());
	}

	/**
	 * Works like findHeaderValue but also requires the enabled flag to match. It has no null guard
	 * for headers, and returns null when nothing matches.
	 */
	public static List<String> findHeaderValue(List<RequestHeaderTo> headers, String headerName, boolean enabled) {
		ArrayList<String> values = new ArrayList<String>();
		for (RequestHeaderTo header : headers) {
			if (areEqualHeaderNames(header.getName(), headerName)
					&& enabled == header.isEnabled()) {
				values.add(header.getValue());
			}
		}
		return values.isEmpty() ? null : values;
	}

	/**
	 * Wraps the value of the first header whose name matches in a Maybe.
	 */
	public static Maybe<String> get(List<MessageHeaderTo> headers, final String headerName) {
		return Sequence.of(headers)
				.filter(new Sequence.Predicate<MessageHeaderTo>() {
					@Override public boolean test(MessageHeaderTo input) {
						return areEqualHeaderNames(input.getName(), headerName);
					}
				})
				.map(new Function<MessageHeaderTo, String>() {
					@Override public String apply(MessageHeaderTo input) {
						return input.getValue();
					}
				}).first();
	}

	public static List<MessageHeaderTo> toMessageHeaderTo(List<RequestHeaderTo> headers) {
		// Each RequestHeaderTo is already a MessageHeaderTo, so the identity map only changes the
		// element type of the list.
		return Sequence.of(headers).map(new Function<RequestHeaderTo, MessageHeaderTo>() {
			@Override public MessageHeaderTo apply(RequestHeaderTo input) {
				return input;
			}
		}).toList();
	}

	@SuppressWarnings("unchecked")
	public static Maybe<String> getContentTypeMainValue(List<? extends MessageHeaderTo> headers) {
		// The list is only read by get, so the widened element type is never written back into it.
		return get((List<MessageHeaderTo>) headers, HEADER_CONTENT_TYPE_NAME)
				.map(getHeaderMainValue);
	}

	public static Maybe<String> getContentTypeMainValue(String headerValue) {
		return Maybe.ofNullable(headerValue)
				.map(getHeaderMainValue);
	}

	public static <T extends MessageHeaderTo> Maybe<T> getContentTypeHeader(List<T> headers) {
		return Sequence.of(headers)
				.filter(new Sequence.Predicate<T>() {
					@Override public boolean test(T input) {
						return areEqualHeaderNames(input.getName(), HEADER_CONTENT_TYPE_NAME);
					}
				})
				.first();
	}

	/**
	 * Keeps the text before the first ';' and trims it, so "application/json; charset=utf-8"
	 * becomes "application/json". A value without ';' is returned whole, trimmed.
	 */
	private static Function<String, String> getHeaderMainValue = new Function<String, String>() {
		@Override
		public String apply(String headerFullValue) {
			return headerFullValue != null ? headerFullValue.split(";")[0].trim() : null;
		}
	};
}
