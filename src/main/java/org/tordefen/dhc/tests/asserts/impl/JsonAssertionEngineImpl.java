/*
 * Runs JSON-body assertions on HTTP responses: a JSON Path picks a value from the response body,
 * and that value is checked against an expected value using the assertion's comparison.
 * evalJsonBody is the entry point. It reads the body blob as text asynchronously and passes it to
 * matchJson, which parses the body, evaluates the path and calls validate. Results are never
 * returned as exceptions; each step records its outcome on the shared AssertionResultTo as a state
 * (Ok, Failure or Error) plus HTML messages. Equality, ordering and containment use loose,
 * type-aware rules in equals, compare and contains.
 */
package org.tordefen.dhc.tests.asserts.impl;

import static org.tordefen.dhc.tests.asserts.AssertionResultTo.State.Error;
import static org.tordefen.dhc.tests.asserts.AssertionResultTo.State.Failure;
import static org.tordefen.dhc.tests.asserts.AssertionResultTo.State.Ok;

import java.util.Date;

import org.tordefen.dhc.async.Deferred;
import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.async.impl.DeferredImpl;
import org.tordefen.dhc.html.HtmlKit;
import org.tordefen.dhc.log.LogService;
import org.tordefen.dhc.net.http.HttpDate;
import org.tordefen.dhc.net.http.response.HttpResponseTo;
import org.tordefen.dhc.platform.blob.BlobReader;
import org.tordefen.dhc.platform.json.JsonArray;
import org.tordefen.dhc.platform.json.JsonEngine;
import org.tordefen.dhc.platform.json.JsonException;
import org.tordefen.dhc.platform.json.JsonObject;
import org.tordefen.dhc.platform.json.JsonValue;
import org.tordefen.dhc.tests.asserts.AssertionResultTo;
import org.tordefen.dhc.utils.StringUtils;

public class JsonAssertionEngineImpl {
	/**
	 * Collaborators: jsonEngine parses text and evaluates paths, httpDate recognises date strings,
	 * blobReader loads the body, htmlKit escapes values placed into the HTML messages, and log
	 * records containment checks.
	 */
	private final JsonEngine jsonEngine;
	private final HttpDate httpDate;
	private final BlobReader blobReader;
	private final HtmlKit htmlKit;
	private final LogService log;
	
	public JsonAssertionEngineImpl(JsonEngine jsonEngine, HttpDate httpDate, BlobReader blobReader, HtmlKit htmlKit, LogService log) {
		this.jsonEngine = jsonEngine;
		this.httpDate = httpDate;
		this.blobReader = blobReader;
		this.htmlKit = htmlKit;
		this.log = log;
	}

	/**
	 * Returns true only when the assertion ends in Ok. Every early exit first sets Error (bad path
	 * input) or Failure (bad body), so the caller can rely on the assertion's state alone.
	 */
	private boolean matchJson(String json, AssertionResultTo assertion) {
		// The evaluated path is preferred and the raw path is the fallback, so a blank evaluated
		// path still lets the raw one through; surrounding whitespace is dropped before the "$"
		// check.
		String stringPath = StringUtils.trim(StringUtils.firstNotBlank(assertion.getEvaluatedPath(), assertion.getPath()));
		if (StringUtils.isBlank(stringPath)) {
			assertion.setState(Error);
			assertion.addErrorMessage("<a href=\"http://goessner.net/articles/JsonPath/\" target=\"_blank\">JSON Path</a> is required.");
			return false;
		}
		// Only root-anchored paths are accepted; a path such as "store.book" is rejected here,
		// before any parsing, with its text HTML-escaped into the message.
		if (!stringPath.startsWith("$")) {
			assertion.setState(Error);
			assertion.addErrorMessage("&lt;" + htmlKit.escape(stringPath) + "&gt; is not valid <a href=\"http://goessner.net/articles/JsonPath/\" target=\"_blank\">JSON Path</a>.");
			return false;
		}
		try {
			// A parse that returns null, rather than throwing, is reported as invalid JSON; a
			// thrown error is reported by the catch at the end.
			JsonValue root = jsonEngine.fromJson(json);
			if (root == null) {
				assertion.setState(Failure);
				assertion.addFailureMessage("Response body is not valid Json.");
				return false;
			}
			// Bare scalars such as 42 or "text" parse successfully but are rejected, because a
			// path can only be evaluated on an object or an array root.
			if (root.isObject() == null && root.isArray() == null) {
				assertion.setState(Failure);
				assertion.addFailureMessage("Response body is not Json Object.");
				return false;
			} 
			// Path errors set the Error state inside extract and return null; validate then does
			// not run, so that state stays.
			JsonValue sourceValue = root.isObject() != null? extract(root.isObject(), stringPath, assertion) : extract(root.isArray(), stringPath, assertion);
			// A path that cannot be evaluated leaves Error set inside extract; returning here
			// keeps validate from overwriting it with Ok or Failure.
			if (Error == assertion.getState()) {
				return false;
			}
			// The expected value follows the same rule as the path: the evaluated form wins,
			// otherwise the raw form, trimmed.
			String stringValue = StringUtils.trim(StringUtils.firstNotBlank(assertion.getEvaluatedValue(), assertion.getValue()));
			JsonValue expectedValue;
			// The expected text is read as JSON when possible, so 42 becomes a number and true a
			// boolean; text that fails to parse, such as abc, is kept as a plain string.
			if (!StringUtils.isBlank(stringValue)) {
				try {
					expectedValue = jsonEngine.fromJson(stringValue);
				} catch (JsonException e) {
					expectedValue = jsonEngine.newJsonString(stringValue);
				}
			} else {
				// A blank expected value becomes an empty JSON string, never null, so "does not
				// exist" and "is null" checks are still decided by the source side alone.
				expectedValue = jsonEngine.newJsonString("");
			}
			// A JSON null from the path is turned into a Java null, so an explicit null and a
			// missing target are treated the same by every comparison.
			if (sourceValue != null) {
				if (sourceValue.isNull() != null) {
					sourceValue = null; //null comparison is ok
				}
			}
			if (expectedValue != null) {
				if (expectedValue.isNull() != null) {
					expectedValue = null;
				}
			}
			// A null result means validate had no branch for the comparison; it is reported as
			// false and the state is left as it was.
			Boolean validated = validate(assertion, sourceValue, expectedValue);
			return validated != null? validated : false;
		} catch (Throwable e) {
			assertion.setState(Failure);
			assertion.addFailureMessage("Response body is not valid JSON. [" + htmlKit.escape(e.getMessage()) + "]");
			return false;
		}
	}
	
	/**
	 * 
	 * @param assertion
	 * @param sourceValue
	 * @param expectedValue
	 * @return null for an unsupported comparison, true if passes, false - if fails
	 */
	public Boolean validate(AssertionResultTo assertion, JsonValue sourceValue, JsonValue expectedValue) {
		// Each branch sets Ok or Failure on the assertion and returns whether it ended in Ok.
		// Equality and ordering branches may also add a type-mismatch warning first; that warning
		// never changes the state.
		switch (assertion.getComparison()) {
		// Equality goes through equals, which also treats two Java nulls as equal. So an expected
		// value of null passes when the path target is missing or null.
		case Equals:
			warnUserTypesDiffer(assertion, sourceValue, expectedValue);
			if (equals(sourceValue, expectedValue)) {
				assertion.setState(Ok);
			} else {
				assertion.setState(Failure);
				assertion.addFailureMessage("Expected sourceValue: &lt;" + htmlEscape(expectedValue, "null") + "&gt; but was: &lt;" + htmlEscape(sourceValue, "null") + "&gt;.");
			}
			return Ok == assertion.getState();
		case DoesNotEqual:
			warnUserTypesDiffer(assertion, sourceValue, expectedValue);
			if (!equals(sourceValue, expectedValue)) {
				assertion.setState(Ok);
			} else {
				assertion.setState(Failure);
				assertion.addFailureMessage("Value: &lt;" + htmlEscape(sourceValue, "null") + "&gt is the same;.");
			}
			return Ok == assertion.getState();
		// Exists and DoesNotExist ignore the expected value entirely and only test whether the
		// source survived the null normalisation.
		case Exists:
			if (sourceValue != null) {
				assertion.setState(Ok);
			} else {
				assertion.setState(Failure);
				assertion.addFailureMessage("<a href=\"http://goessner.net/articles/JsonPath/\" target=\"_blank\">JSON Path</a> target does not exist or is a null.");
			}
			return Ok == assertion.getState();
		case DoesNotExist:
			if (sourceValue == null) {
				assertion.setState(Ok);
			} else {
				assertion.setState(Failure);
				assertion.addFailureMessage("<a href=\"http://goessner.net/articles/JsonPath/\" target=\"_blank\">JSON Path</a> target exists, &lt;" + htmlEscape(sourceValue, "null") + "&gt;.");
			}
			return Ok == assertion.getState();
		// Contains needs both sides non-null. When the source is missing, the message reports a
		// missing target instead of a failed containment.
		case Contains:
			if (sourceValue != null && expectedValue != null && contains(sourceValue, expectedValue)) {
				assertion.setState(Ok);
			} else {
				if (sourceValue == null) {
					assertion.setState(Failure);
					assertion.addFailureMessage("<a href=\"http://goessner.net/articles/JsonPath/\" target=\"_blank\">JSON Path</a> target does not exist or is a null.");
				} else {
					assertion.setState(Failure);
					assertion.addFailureMessage("Value &lt;" + htmlEscape(sourceValue) + "&gt; does not contain &lt;" + htmlEscape(expectedValue, "null") + "&gt;.");
				}
			}
			return Ok == assertion.getState();
		// Unlike the other branches, a null expected value with a present source sets no state
		// here, so the assertion keeps whatever state it had before and the return reflects that.
		case DoesNotContain:
			if (sourceValue != null && expectedValue != null && !contains(sourceValue, expectedValue)) {
				assertion.setState(Ok);
			} else {
				if (sourceValue == null) {
					assertion.setState(Failure);
					assertion.addFailureMessage("<a href=\"http://goessner.net/articles/JsonPath/\" target=\"_blank\">JSON Path</a> target does not exist or is a null.");
				} else if (expectedValue != null) {
					assertion.setState(Failure);
					assertion.addFailureMessage("Value &lt;" + htmlEscape(sourceValue) + "&gt; contains &lt;" + htmlEscape(expectedValue, "null") + "&gt;.");
				}
			}
			return Ok == assertion.getState();
		// The four ordering branches share one shape: they fail on a missing source or expected
		// value, and otherwise test the sign of compare. For example, source "9" against expected
		// "10" passes Less, because compare reads both strings as integers.
		case Less:
			warnUserTypesDiffer(assertion, sourceValue, expectedValue);
			if (sourceValue != null && expectedValue != null && compare(sourceValue, expectedValue) < 0) {
				assertion.setState(Ok);
			} else {
				if (sourceValue == null) {
					assertion.setState(Failure);
					assertion.addFailureMessage("<a href=\"http://goessner.net/articles/JsonPath/\" target=\"_blank\">JSON Path</a> target does not exist or is a null.");
				} else {
					assertion.setState(Failure);
					assertion.addFailureMessage("Value &lt;" + htmlEscape(sourceValue) + "&gt; is not less than &lt;" + htmlEscape(expectedValue, "null") + "&gt;.");
				}
			}
			return Ok == assertion.getState();
		case LessOrEqual:
			warnUserTypesDiffer(assertion, sourceValue, expectedValue);
			if (sourceValue != null && expectedValue != null && compare(sourceValue, expectedValue) <= 0) {
				assertion.setState(Ok);
			} else {
				if (sourceValue == null) {
					assertion.setState(Failure);
					assertion.addFailureMessage("<a href=\"http://goessner.net/articles/JsonPath/\" target=\"_blank\">JSON Path</a> target does not exist or is a null.");
				} else {
					assertion.setState(Failure);
					assertion.addFailureMessage("Value &lt;" + htmlEscape(sourceValue) + "&gt; is not less or equal to &lt;" + htmlEscape(expectedValue, "null") + "&gt;.");
				}
			}
			return Ok == assertion.getState();
		case Greater:
			warnUserTypesDiffer(assertion, sourceValue, expectedValue);
			if (sourceValue != null && expectedValue != null && compare(sourceValue, expectedValue) > 0) {
				assertion.setState(Ok);
			} else {
				if (sourceValue == null) {
					assertion.setState(Failure);
					assertion.addFailureMessage("<a href=\"http://goessner.net/articles/JsonPath/\" target=\"_blank\">JSON Path</a> target does not exist or is a null.");
				} else {
					assertion.setState(Failure);
					assertion.addFailureMessage("Value &lt;" + htmlEscape(sourceValue) + "&gt; is not greater than &lt;" + htmlEscape(expectedValue, "null") + "&gt;.");
				}
			}
			return Ok == assertion.getState();
		case GreateOrEqual:
			warnUserTypesDiffer(assertion, sourceValue, expectedValue);
			if (sourceValue != null && expectedValue != null && compare(sourceValue, expectedValue) >= 0) {
				assertion.setState(Ok);
			} else {
				if (sourceValue == null) {
					assertion.setState(Failure);
					assertion.addFailureMessage("<a href=\"http://goessner.net/articles/JsonPath/\" target=\"_blank\">JSON Path</a> target does not exist or is a null.");
				} else {
					assertion.setState(Failure);
					assertion.addFailureMessage("Value &lt;" + htmlEscape(sourceValue) + "&gt; is not greater or equal to &lt;" + htmlEscape(expectedValue, "null") + "&gt;.");
				}
			}
			return Ok == assertion.getState();
		}
		return null;
	}
	
	/**
	 * Renders a value for a message with HTML escaping; a null value yields the default text
	 * unescaped.
	 */
	private String htmlEscape(JsonValue jsonValue, String defaultValue) {
		return jsonValue == null? defaultValue : htmlKit.escape(jsonValue.toString());
	}

	/**
	 * Passes a null default, so a null value produces a null string, which Java concatenation
	 * prints as "null".
	 */
	private String htmlEscape(JsonValue jsonValue) {
		return htmlEscape(jsonValue, null); 
	}

	/**
	 * As with the object variant, a path that matches nothing on an array root yields null.
	 */
	private JsonValue extract(JsonArray root, String selector, AssertionResultTo assertion) {
		try {
			return jsonEngine.jsonPath(root, selector);
		} catch (JsonException e) {
			assertion.setState(Error);
			assertion.addErrorMessage("<a href=\"http://goessner.net/articles/JsonPath/\" target=\"_blank\">JSON Path</a> cannot be evaluated.");
			return null;
		}
	}

	/**
	 * Evaluates the selector on an object root. An evaluation error sets Error with a message and
	 * returns null, and the caller detects this through the state, not the null.
	 */
	private JsonValue extract(JsonObject root, String selector, AssertionResultTo assertion) {
		try {
			return jsonEngine.jsonPath(root, selector);
		} catch (JsonException e) {
			assertion.setState(Error);
			assertion.addErrorMessage("<a href=\"http://goessner.net/articles/JsonPath/\" target=\"_blank\">JSON Path</a> cannot be evaluated.");
			return null;
		}
	}
	
	/**
	 * True when both values share a JSON kind. Callers must pass non-null values, because each
	 * check dereferences its arguments.
	 */
	private boolean haveSameType(JsonValue v1, JsonValue v2) {
		return areNullValues(v1, v2) || areBooleanValues(v1, v2) || areNumberValues(v1, v2) || areArrayValues(v1, v2) || areObjectValues(v1, v2) || areStringValues(v1, v2);
	}
	
	/**
	 * Names the JSON kind for warning messages, testing null first; a value that matches no kind
	 * gives null, which prints as "null" in the text.
	 */
	private String getType(JsonValue value) {
		if (value.isNull() != null) {
			return "null";
		} else if (value.isArray() != null) {
			return "array";
		} else if (value.isBoolean() != null) {
			return "boolean";
		} else if (value.isNumber() != null) {
			return "number";
		} else if (value.isString() != null) {
			return "string";
		} else if (value.isObject() != null) {
			return "object";
		} else {
			// unknown json value type
			return null;
		}
	}
	
	/**
	 * Only warns when both sides are present and their JSON kinds differ, for example number 5
	 * against string "abc"; missing values are reported by the comparisons themselves.
	 */
	private void warnUserTypesDiffer(AssertionResultTo assertion, JsonValue value, JsonValue expected) {
		if (expected != null && value != null) {
			if (!haveSameType(value, expected)) {
				assertion.addWarningMessage("Assertion compares values as strings (<a href=\"https://en.wikipedia.org/wiki/Lexicographical_order\" target=\"_blank\">lexicographically</a>) " +
						"since &lt;" + htmlEscape(value) + "&gt; and &lt;" + htmlEscape(expected, "null") + "&gt; have different types (&lt;" + htmlEscape(value) + "&gt; has type \"" + getType(value) + "\" and &lt;" + htmlEscape(expected, "null") + "&gt; has type \"" + getType(expected) + "\")");
			}	
		}
	}	
	
	/**
	 * Orders two values. Any null sorts before any non-null, true sorts above false, numbers
	 * compare as doubles, and arrays and objects compare by size first. Same-size containers that
	 * are equal give 0; otherwise they, and any pair of mismatched kinds, fall through to a
	 * case-insensitive comparison of their text forms.
	 */
	public int compare(JsonValue v1, JsonValue v2) {
		if (v1 == null && v2 == null) {
			return 0;
		} else if (v1 == null && v2 != null) {
			return -1;
		} else if (v1 != null && v2 == null) {
			return 1;
		} else if (areNullValues(v1, v2)) {
			return 0;
		} else if (areBooleanValues(v1, v2)) {
			if (v1.isBoolean().booleanValue() == v2.isBoolean().booleanValue()) {
				return 0;
			} else if (v1.isBoolean().booleanValue()) {
				return 1;
			} else {
				return -1;
			}
		} else if (areNumberValues(v1, v2)) {
			if (v1.isNumber().doubleValue() == v2.isNumber().doubleValue()) {
				return 0;
			} else if (v1.isNumber().doubleValue() > v2.isNumber().doubleValue()) {
				return 1;
			} else {
				return -1;
			}
		} else if (areArrayValues(v1, v2)) {
			// For arrays, a larger element count ranks higher. With equal counts, only full
			// element-wise equality gives 0; unequal arrays of the same size continue to the text
			// comparison below.
			if (v1.isArray().size() < v2.isArray().size()) {
				return -1;
			} else if (v1.isArray().size() > v2.isArray().size()) {
				return 1;
			} else {
				boolean equals = true;
				for (int i = 0; i<v1.isArray().size(); ++i) {
					equals = equals(v1.isArray().get(i), v2.isArray().get(i));
					if (!equals) {
						break;
					}
				}
				if (equals) {
					return 0;
				} 
			} 
		} else if (areObjectValues(v1, v2)) {
			// Objects follow the same rule as arrays, using key count first, then key presence and
			// value equality.
			if (v1.isObject().keySet().size() < v2.isObject().keySet().size()) {
				return -1;
			} else if (v1.isObject().keySet().size() > v2.isObject().keySet().size()) {
				return 1;
			} else {
				boolean equals = true;
				for (String key : v1.isObject().keySet()) {
					equals = v2.isObject().containsKey(key) && equals(v1.isObject().get(key), v2.isObject().get(key));
					if (!equals) {
						break;
					}
				}
				if (equals) {
					return 0;
				} 
			}
		} 
		// Strings are tried as whole numbers first, so "9" is less than "10", where plain text
		// order would put "9" after "10".
		if (areStringValues(v1, v2)) {
			String s1 = v1.isString().stringValue();
			String s2 = v2.isString().stringValue();
			try {
				Long l1 = Long.valueOf(s1);
				Long l2 = Long.valueOf(s2);
				if (l1 != null && l2 != null) {
					return l1.compareTo(l2);
				}
			} catch (Exception ignore) {
			}
			// If either string is not an integer, both are retried as doubles; for example "1.5"
			// against "1.25" gives 1.
			try {
				Double d1 = Double.valueOf(s1);
				Double d2 = Double.valueOf(s2);
				if (d1 != null && d2 != null) {
					return d1.compareTo(d2);
				}
			} catch (Exception ignore) {
			}
			// Next, both strings are tried as HTTP dates, so two date headers are ordered by time,
			// not by spelling.
			Date d1 =  httpDate.valueOf(s1);
			Date d2 = httpDate.valueOf(s2);
			if (d1 != null && d2 != null) {
				return d1.compareTo(d2);
			} 
			// If nothing else parses, strings compare by text, ignoring case.
			return s1.compareToIgnoreCase(s2);
		} else {
			// Mixed kinds, and containers not resolved above, use a string's raw text or any other
			// value's toString, compared case-insensitively.
			String s1 = v1.isString() != null? v1.isString().stringValue() : v1.toString();
			String s2 = v2.isString() != null? v2.isString().stringValue() : v2.toString();
			return s1 != null && s2 != null? s1.compareToIgnoreCase(s2) : (s1 == null? -1 : 1);
		}
	}

	private boolean areStringValues(JsonValue v1, JsonValue v2) {
		return v1.isString() != null && v2.isString() != null;
	}

	private boolean areObjectValues(JsonValue v1, JsonValue v2) {
		return v1.isObject() != null && v2.isObject() != null;
	}

	private boolean areArrayValues(JsonValue v1, JsonValue v2) {
		return v1.isArray() != null && v2.isArray() != null;
	}

	private boolean areNumberValues(JsonValue v1, JsonValue v2) {
		return v1.isNumber() != null && v2.isNumber() != null;
	}

	private boolean areBooleanValues(JsonValue v1, JsonValue v2) {
		return v1.isBoolean() != null && v2.isBoolean() != null;
	}

	private boolean areNullValues(JsonValue v1, JsonValue v2) {
		return v1.isNull() != null && v2.isNull() != null;
	}

	/**
	 * Loose equality: two nulls are equal and a single null is not. Numbers compare as doubles,
	 * containers compare element by element, and strings ignore case or compare as HTTP dates.
	 * Values of different kinds are compared by their text forms.
	 */
	private boolean equals(JsonValue sourceValue, JsonValue expectedValue) {
		if (sourceValue != null && expectedValue != null) {
			// Lets a one-element array result match a scalar: source [5] against expected 5
			// becomes 5 against 5. The same unwrapping also applies inside the recursive calls for
			// nested elements.
			sourceValue = unwrapFirstArrayElementIfTypeMismatch(sourceValue, expectedValue);					
			if (areNullValues(sourceValue, expectedValue)) {
				return true;
			} else if (areBooleanValues(sourceValue, expectedValue)) {
				return sourceValue.isBoolean().booleanValue() == expectedValue.isBoolean().booleanValue();
			} else if (areNumberValues(sourceValue, expectedValue)) {
				// Numbers compare by double value, so 1 and 1.0 are equal.
				return sourceValue.isNumber().doubleValue() == expectedValue.isNumber().doubleValue();
			} else if (areArrayValues(sourceValue, expectedValue)) {
				if (sourceValue.isArray().size().intValue() == expectedValue.isArray().size().intValue()) {
					for (int i = 0; i<sourceValue.isArray().size(); ++i) {
						if (!equals(sourceValue.isArray().get(i), expectedValue.isArray().get(i))) {
							return false;
						}
					}
					return true;
				} else {
					return false;
				}
			} else if (areObjectValues(sourceValue, expectedValue)) {
				if (sourceValue.isObject().keySet().size() == expectedValue.isObject().keySet().size()) {
					for (String key : sourceValue.isObject().keySet()) {
						if (!expectedValue.isObject().containsKey(key) || !equals(sourceValue.isObject().get(key), expectedValue.isObject().get(key))) {
							return false;
						}
					}
					return true;
				} else {
					return false;
				}
			} else if (areStringValues(sourceValue, expectedValue)) {
				String s1 = sourceValue.isString().stringValue();
				String s2 = expectedValue.isString().stringValue();
				// When both strings parse as HTTP dates, they are equal only if they name the same
				// instant, even when written differently; otherwise the text is compared ignoring
				// case.
				Date d1 =  httpDate.valueOf(s1);
				Date d2 = httpDate.valueOf(s2);
				if (d1 != null && d2 != null) {
					return d1.equals(d2);
				} else {
					return s1.equalsIgnoreCase(s2);
				}
			} else {
				// Mixed kinds compare a string's raw text, or any other value's toString, ignoring
				// case.
				String s1 = sourceValue.isString() != null? sourceValue.isString().stringValue() : sourceValue.toString();
				String s2 = expectedValue.isString() != null? expectedValue.isString().stringValue() : expectedValue.toString();
				return s1 != null && s2 != null? s1.equalsIgnoreCase(s2) : false;
			}
		} else {
			return sourceValue == null && expectedValue == null;
		}
	}

	/**
	 * Only a source array of exactly one element is unwrapped, and only when the expected value is
	 * not itself an array; [1, 2] against 1 stays an array.
	 */
	private JsonValue unwrapFirstArrayElementIfTypeMismatch(JsonValue sourceValue, JsonValue expectedValue) {
		if (sourceValue.isArray() != null && sourceValue.isArray().size() == 1 && expectedValue.isArray() == null) {
			sourceValue = sourceValue.isArray().get(0);
		}
		return sourceValue;
	}
	
	/**
	 * Substring test on text forms, ignoring case. Strings use their raw value without quotes, so
	 * "Hello World" contains "world"; other values use toString, so an array or object is searched
	 * as its JSON text.
	 */
	private boolean contains(JsonValue v1, JsonValue v2) {
		if (v1 != null && v2 != null) {
			String s1 = v1.isString() != null? v1.isString().stringValue() : v1.toString();
			String s2 = v2.isString() != null? v2.isString().stringValue() : v2.toString();
			log.fine(JsonAssertionEngineImpl.class, s1 + ".contains(" + s2 + ")");
			return s1 != null && s2 != null? s1.toLowerCase().contains(s2.toLowerCase()) : false;
		} else {
			return false;
		}
	}
	
	/**
	 * The returned promise resolves in every case, including read errors, and only after the
	 * assertion's state and messages are set. Checks that need no body resolve at once.
	 */
	Promise<Void> evalJsonBody(AssertionResultTo assertion, HttpResponseTo response) {
		// A missing response resolves with no state change, so the assertion keeps its earlier
		// state.
		if (response == null) {
			return Promises.when(null);
		} else 	if (StringUtils.isBlank(assertion.getPath())) {
			assertion.setState(Error);
			assertion.addErrorMessage("<a href=\"http://goessner.net/articles/JsonPath/\" target=\"_blank\">JSON Path</a> is required.");
			return Promises.when(null);
		} else if (response.getBody() == null || response.getBody().getBlob() == null || response.getBody().getBlob().size() <= 0) {
			// A missing body, a missing blob or a zero-size blob are all reported as a single
			// Failure before any read is attempted.
			assertion.setState(Failure);
			assertion.addFailureMessage("Response body does not exist.");
			return Promises.when(null);
		} else {
			// The deferred links the callback-based blob read to the returned promise; each
			// handler method must resolve it, or callers would wait forever.
			final Deferred<Void> deferred = new DeferredImpl<>();
			blobReader.readAsText(response.getBody().getBlob(), new BlobReader.Handler<String>() {
				@Override
				public void onLoaded(String responseBodyAsText) {
					// The raw text is saved as the actual value before matching, so it is shown
					// even when parsing or the path fails.
					if (!StringUtils.isBlank(responseBodyAsText)) {
						assertion.setActualValue(responseBodyAsText);
						matchJson(responseBodyAsText, assertion);
					} else {
						assertion.setState(Failure);
						assertion.addFailureMessage("Response body is not JSON.");
					}
					deferred.resolve();
				}
				@Override
				public void onError(Object error) {
					// A failed read is an Error, not a Failure, because the body could not be
					// examined at all.
					assertion.setState(Error);
					assertion.addErrorMessage("Response body cannot be read.");
					deferred.resolve();
				}
			});
			return deferred.promise();
		}
	}
}
