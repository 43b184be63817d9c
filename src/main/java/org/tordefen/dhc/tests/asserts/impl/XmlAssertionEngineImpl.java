/*
 * Checks an HTTP response body against an XPath assertion and records the verdict, state and HTML
 * messages on the assertion object itself. evalXmlBody reads the body blob asynchronously as text.
 * matchXml then parses it and evaluates the path. Depending on the result type, it passes typed
 * scalar values or normalized node strings to validate, which applies the comparison operator.
 * validate relies on equals, compare and contains: booleans, doubles and strings compare natively,
 * strings are additionally tried as integers, decimals and HTTP dates, and mixed types fall back
 * to case-insensitive text. Every user-supplied value is escaped before it goes into a message,
 * and the returned promise only signals completion.
 */
package org.tordefen.dhc.tests.asserts.impl;

import java.util.Collection;
import java.util.Date;

import org.tordefen.dhc.async.Deferred;
import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.async.impl.DeferredImpl;
import org.tordefen.dhc.html.HtmlKit;
import org.tordefen.dhc.net.http.HttpDate;
import org.tordefen.dhc.net.http.response.HttpResponseTo;
import org.tordefen.dhc.platform.blob.BlobReader;
import org.tordefen.dhc.platform.xml.XPathResult;
import org.tordefen.dhc.platform.xml.XmlEngine;
import org.tordefen.dhc.platform.xml.XmlNode;
import org.tordefen.dhc.tests.asserts.AssertionResultTo;
import org.tordefen.dhc.utils.StringUtils;

/**
 * Holds no per-assertion state in its fields; every outcome is written into the AssertionResultTo
 * passed in.
 */
public class XmlAssertionEngineImpl {

    /**
     * Parses the body text into a node tree and evaluates XPath against it; matchXml guards both
     * calls against any Throwable.
     */
    private final XmlEngine xmlEngine;
    /**
     * Turns strings into dates. The code treats a null return as "not a date", which lets equals
     * and compare fall back to other interpretations.
     */
    private final HttpDate httpDate;
    /**
     * Reads the body blob asynchronously; its handler callbacks are what complete the deferred in
     * evalXmlBody.
     */
    private final BlobReader blobReader;
    /**
     * Escapes values before they are spliced into the HTML failure, error and warning messages.
     */
    private final HtmlKit htmlKit;

    public XmlAssertionEngineImpl(XmlEngine xmlEngine,
                                  HttpDate httpDate,
                                  BlobReader blobReader,
                                  HtmlKit htmlKit) {
        this.xmlEngine = xmlEngine;
        this.httpDate = httpDate;
        this.blobReader = blobReader;
        this.htmlKit = htmlKit;
    }

    /**
     * Entry point. Preconditions are checked synchronously, and each early exit returns an
     * already-resolved promise. The promise never carries a failure: read errors are recorded on
     * the assertion and the deferred is still resolved, so callers read the outcome from the
     * assertion once it completes.
     */
    Promise<Void> evalXmlBody(final AssertionResultTo assertion,
                              final HttpResponseTo response) {

        // A missing response leaves the assertion state untouched rather than marking it failed.
        if (response == null) {
            return Promises.when(null);
        }

        // Checked on the raw path so a missing XPath is reported without reading the body;
        // matchXml checks again using the evaluated path.
        if (StringUtils.isBlank(assertion.getPath())) {

            assertion.setState(AssertionResultTo.State.Error);
            assertion.addErrorMessage("<a href=\"https://www.w3.org/TR/xpath/\" target=\"_blank\">XPath 1.0</a> is required.");

            return Promises.when(null);
        }

        // An absent body, an absent blob or a zero-size blob is recorded as Failure, not Error.
        if (response.getBody() == null || response.getBody().getBlob() == null || response.getBody().getBlob().size() <= 0) {

            assertion.setState(AssertionResultTo.State.Failure);
            assertion.addFailureMessage("Response body does not exist.");

            return Promises.when(null);
        }

        // Resolved from whichever handler callback runs, so nothing downstream sees the assertion
        // before the read and the match are finished.
        final Deferred<Void> deferred = new DeferredImpl<>();

        blobReader.readAsText(response.getBody().getBlob(), new BlobReader.Handler<String>() {
            @Override
            public void onLoaded(String responseBodyAsText) {

                // Empty or whitespace-only text is reported as not XML without attempting a parse.
                if (!StringUtils.isBlank(responseBodyAsText)) {

                    // The raw text is stored as the actual value before matching, so it is
                    // available even when parsing or matching later fails.
                    assertion.setActualValue(responseBodyAsText);
                    matchXml(responseBodyAsText, assertion);

                } else {

                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Response body is not XML.");

                }
                // matchXml runs synchronously, so resolving afterwards means the state is final
                // when the promise completes; matchXml's boolean return is not used here.
                deferred.resolve();
            }

            @Override
            public void onError(Object reason) {
                assertion.setState(AssertionResultTo.State.Error);
                assertion.addErrorMessage("Response body cannot be read.");
                deferred.resolve();
            }
        });

        return deferred.promise();
    }

    private boolean matchXml(String xml, AssertionResultTo assertion) {

        // An evaluated path that is not blank takes precedence over the raw path, and the chosen
        // one is trimmed before use.
        String stringPath = StringUtils.trim(StringUtils.firstNotBlank(assertion.getEvaluatedPath(), assertion.getPath()));

        if (StringUtils.isBlank(stringPath)) {

            assertion.setState(AssertionResultTo.State.Error);
            assertion.addErrorMessage("<a href=\"https://www.w3.org/TR/xpath/\" target=\"_blank\">XPath 1.0</a> is required.");

            return false;
        }

        XmlNode node = null;

        try {

            // Any Throwable from parsing is swallowed, so a parse error and a null node end in the
            // same Failure below.
            node = xmlEngine.fromXml(xml);

        } catch (Throwable e) {

            // a parse failure leaves node null and is reported below

        }

        if (node == null) {

            assertion.setState(AssertionResultTo.State.Failure);
            assertion.addFailureMessage("Response body is not valid XML.");

            return false;
        }

        XPathResult xPathResult;

        // An exception from evaluation becomes a null result, so a malformed expression is
        // reported as an Error instead of escaping from the blob callback.
        try {
            xPathResult = xmlEngine.xpath(node, stringPath);

        } catch (Throwable e) {

            xPathResult = null;
        }

        if (xPathResult == null) {

            assertion.setState(AssertionResultTo.State.Error);
            assertion.addErrorMessage("'"+htmlEscape(stringPath)+"' is not valid <a href=\"https://www.w3.org/TR/xpath/\" target=\"_blank\">XPath 1.0</a>");

            return false;
        }

        // Existence checks are decided only by whether the XPath result is empty, before result
        // type or expected value matter; every other comparison falls through this switch.
        switch (assertion.getComparison()) {
            case Exists: {

                if (!xPathResult.isEmpty()) {

                    assertion.setState(AssertionResultTo.State.Ok);
                } else {

                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("<a href=\"https://www.w3.org/TR/xpath/\" target=\"_blank\">XPath 1.0</a> target does not exist or is a null.");
                }

                return AssertionResultTo.State.Ok == assertion.getState();
            }
            case DoesNotExist: {

                if (xPathResult.isEmpty()) {

                    assertion.setState(AssertionResultTo.State.Ok);
                } else {

                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("<a href=\"https://www.w3.org/TR/xpath/\" target=\"_blank\">XPath 1.0</a> target exists, &lt;"+ htmlEscape(xPathResult, "null") +"&gt;.");
                }

                return AssertionResultTo.State.Ok == assertion.getState();
            }
        }

        if (xPathResult.getResultType() == null) {

            assertion.setState(AssertionResultTo.State.Error);
            assertion.addErrorMessage("Unknown XPath result type.");

            return false;
        }

        // The expected value follows the same precedence as the path: the evaluated value if not
        // blank, otherwise the raw value, trimmed.
        final String stringValue = StringUtils.trim(StringUtils.firstNotBlank(assertion.getEvaluatedValue(), assertion.getValue()));

        // Scalar results are compared as typed values. Other result types skip this block and go
        // straight to per-node matching.
        if (xPathResult.getResultType() == XPathResult.XPathResultType.String ||
                xPathResult.getResultType() == XPathResult.XPathResultType.Boolean ||
                xPathResult.getResultType() == XPathResult.XPathResultType.Number) {

            // Starts as the string and is replaced only when conversion to the result's type
            // succeeds.
            Object expectedValue = stringValue;
            Object sourceValue = null;

            switch (xPathResult.getResultType()) {
                case Boolean:
                    sourceValue = xPathResult.getBooleanValue();
                    try {
                        // Boolean.valueOf does not throw: "TRUE" in any letter case gives true,
                        // and every other string, including "yes" or "1", gives false.
                        expectedValue = Boolean.valueOf(stringValue);
                    } catch (Exception e) {
                    }

                break;
                case Number:
                    sourceValue = xPathResult.getNumberValue();
                    try {
                        // Non-numeric text such as "abc" throws here, so the expected value stays
                        // a String. validate then sees a Double against a String, adds a warning
                        // and compares their text, e.g. "3.0" with "abc".
                        expectedValue = Double.valueOf(stringValue);
                    } catch (Exception e) {
                        // keep the expected value as a string
                    }

                break;
                case String:
                    sourceValue = xPathResult.getStringValue();
                break;
            }

            // A null verdict means validate does not handle this comparison, and control continues
            // into the node loop below.
            Boolean  validated = validate(assertion, sourceValue, expectedValue);

            if (validated != null) {
                return validated;
            }
        }

        Boolean passed = null;

        // Each matching node is checked separately against the expected string, and all of them
        // must pass.
        Collection<XmlNode> sourceNodes = xPathResult.getMatchingNodes();

        if (sourceNodes != null) {

            Boolean pval;

            for (XmlNode n: sourceNodes) {

                // Node markup is flattened before comparison by removing whitespace after each '>'
                // and before each '<'. For example, "<a>\n  <b>1</b>\n</a>" becomes
                // "<a><b>1</b></a>". Whitespace at the edges of text content is removed too, so
                // "<b> x</b>" becomes "<b>x</b>".
                pval = validate(
                        assertion,
                        n.toString().trim().replaceAll(">\\s*", ">").replaceAll("\\s+<", "<"),
                        stringValue);

                // A null from validate leaves passed unchanged, so only nodes judged by a handled
                // comparison count toward the result.
                if (pval != null) {

                    if (passed == null) {
                        passed = pval;
                    } else {
                        passed = passed && pval;
                    }
                }

                // Stops at the first failing node. validate has already set Failure and its
                // message on the assertion, so later nodes are not examined.
                if (passed != null && !passed) {
                    return false;
                }
            }
        }

        // passed stays null when there were no nodes or no node was judged, for example when an
        // XPath selects nothing under a comparison such as Equals.
        if (passed == null) {

            assertion.setState(AssertionResultTo.State.Failure);
            assertion.addFailureMessage("Nothing found for the given XPath. ["+htmlEscape(stringPath)+"]");

            return false;
        }

        return false;
    }


    /**
     * Applies the assertion's comparison to one pair of values, sets Ok or Failure with a message,
     * and returns whether the state is Ok. It returns null, without touching the assertion, for
     * comparisons it does not handle. A null sourceValue means the target is absent; the
     * containment, ordering and Exists branches report it as a missing target.
     */
    public Boolean validate(AssertionResultTo assertion, Object sourceValue, Object expectedValue) {

        switch (assertion.getComparison()) {
            case Contains: {

                // Case-insensitive substring test on the text forms, so "Hello World" contains
                // "WORLD".
                if (sourceValue != null && expectedValue != null && contains(sourceValue, expectedValue)) {

                    assertion.setState(AssertionResultTo.State.Ok);

                } else if (sourceValue == null) {

                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("<a href=\"https://www.w3.org/TR/xpath/\" target=\"_blank\">XPath 1.0</a> target does not exist or is a null.");

                } else {

                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Value &lt;"+ htmlEscape(sourceValue) +"&gt; does not contain &lt;"+htmlEscape(expectedValue, "null")+"&gt;.");
                }

                return AssertionResultTo.State.Ok == assertion.getState();
            }
            case DoesNotContain: {

                // Ok needs both values present and no match, so a missing target fails instead of
                // passing vacuously.
                if (sourceValue != null && expectedValue != null && !contains(sourceValue, expectedValue)) {

                    assertion.setState(AssertionResultTo.State.Ok);
                    return true;
                }

                if (sourceValue == null) {

                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("<a href=\"https://www.w3.org/TR/xpath/\" target=\"_blank\">XPath 1.0</a> target does not exist or is a null.");

                } else if (expectedValue != null) {

                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Value &lt;"+htmlEscape(sourceValue)+"&gt; contains &lt;"+htmlEscape(expectedValue, "null")+"&gt;.");
                }

                return AssertionResultTo.State.Ok == assertion.getState();
            }

            case Equals: {

                // The type warning does not stop the check: mixed types still reach equals, which
                // compares their text.
                warnUserTypesDiffer(assertion, sourceValue, expectedValue);

                // Two nulls count as equal, so a missing target passes against a missing expected
                // value.
                if (equals(sourceValue, expectedValue)) {

                    assertion.setState(AssertionResultTo.State.Ok);
                } else {

                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Expected sourceValue: &lt;"+ htmlEscape(expectedValue, "null") +"&gt; but was: &lt;"+ htmlEscape(sourceValue, "null") +"&gt;.");
                }

                return AssertionResultTo.State.Ok == assertion.getState();
            }
            case DoesNotEqual: {

                warnUserTypesDiffer(assertion, sourceValue, expectedValue);

                // The exact inverse of the Equals branch, using the same equals semantics,
                // including date and case-insensitive string matching.
                if (!equals(sourceValue, expectedValue)) {

                    assertion.setState(AssertionResultTo.State.Ok);
                } else {

                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Value: &lt;"+ htmlEscape(sourceValue, "null") +"&gt is the same;.");
                }

                return AssertionResultTo.State.Ok == assertion.getState();
            }

            case Exists: {

                // Only the presence of the value decides here; expectedValue is ignored.
                if (sourceValue != null) {

                    assertion.setState(AssertionResultTo.State.Ok);
                } else {

                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("<a href=\"https://www.w3.org/TR/xpath/\" target=\"_blank\">XPath 1.0</a> target does not exist or is a null.");
                }

                return AssertionResultTo.State.Ok == assertion.getState();
            }
            case DoesNotExist: {

                if (sourceValue == null) {

                    assertion.setState(AssertionResultTo.State.Ok);
                } else {

                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("<a href=\"https://www.w3.org/TR/xpath/\" target=\"_blank\">XPath 1.0</a> target exists, &lt;"+htmlEscape(sourceValue, "null") +"&gt;.");
                }

                return AssertionResultTo.State.Ok == assertion.getState();
            }
            case Greater: {

                // compare orders numbers numerically and tries strings as integers, decimals,
                // dates and then text. A present value against a null expected value lands in the
                // else branch and reports the expected value as "null".
                warnUserTypesDiffer(assertion, sourceValue, expectedValue);

                if (sourceValue != null && expectedValue != null && compare(sourceValue, expectedValue)>0) {

                    assertion.setState(AssertionResultTo.State.Ok);

                } else if (sourceValue == null) {

                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("<a href=\"https://www.w3.org/TR/xpath/\" target=\"_blank\">XPath 1.0</a> target does not exist or is a null.");

                } else {

                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Value &lt;"+htmlEscape(sourceValue)+"&gt; is not greater than &lt;"+htmlEscape(expectedValue, "null")+"&gt;.");
                }

                return AssertionResultTo.State.Ok == assertion.getState();
            }
            case GreateOrEqual: {

                warnUserTypesDiffer(assertion, sourceValue, expectedValue);

                if (sourceValue != null && expectedValue != null && compare(sourceValue, expectedValue)>=0) {

                    assertion.setState(AssertionResultTo.State.Ok);

                } else if (sourceValue == null) {

                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("<a href=\"https://www.w3.org/TR/xpath/\" target=\"_blank\">XPath 1.0</a> target does not exist or is a null.");

                } else {

                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Value &lt;"+htmlEscape(sourceValue)+"&gt; is not greater or equal to &lt;"+htmlEscape(expectedValue, "null")+"&gt;.");
                }

                return AssertionResultTo.State.Ok == assertion.getState();
            }
            case Less: {

                warnUserTypesDiffer(assertion, sourceValue, expectedValue);

                if (sourceValue != null && expectedValue != null && compare(sourceValue, expectedValue)<0) {

                    assertion.setState(AssertionResultTo.State.Ok);

                } else if (sourceValue == null) {

                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("<a href=\"https://www.w3.org/TR/xpath/\" target=\"_blank\">XPath 1.0</a> target does not exist or is a null.");

                } else {

                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Value &lt;"+htmlEscape(sourceValue)+"&gt; is not less than &lt;"+htmlEscape(expectedValue, "null")+"&gt;.");
                }

                return AssertionResultTo.State.Ok == assertion.getState();
            }
            case LessOrEqual: {

                warnUserTypesDiffer(assertion, sourceValue, expectedValue);

                if (sourceValue != null && expectedValue != null && compare(sourceValue, expectedValue)<=0) {

                    assertion.setState(AssertionResultTo.State.Ok);

                } else if (sourceValue == null) {

                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("<a href=\"https://www.w3.org/TR/xpath/\" target=\"_blank\">XPath 1.0</a> target does not exist or is a null.");

                } else {

                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Value &lt;"+ htmlEscape(sourceValue) +"&gt; is not less or equal to &lt;"+htmlEscape(expectedValue, "null")+"&gt;.");
                }

                return AssertionResultTo.State.Ok == assertion.getState();
            }
            default: {

                return null;
            }
        }
    }

    /**
     * Adds a warning, without changing the state, when both values are present but do not share
     * one of Boolean, Double or String. For example, a Double 3.0 against the String "abc" warns
     * and reports types "number" and "string".
     */
    private void warnUserTypesDiffer(final AssertionResultTo assertion, final Object value, final Object expected) {

        if (expected == null || value == null) {
            return;
        }

        if (!haveSameType(value, expected)) {

            assertion.addWarningMessage("Assertion compares values as strings (<a href=\"https://en.wikipedia.org/wiki/Lexicographical_order\" target=\"_blank\">lexicographically</a>) since &lt;"+
                                        htmlEscape(value)+"&gt; and &lt;"+htmlEscape(expected, "null")+"&gt; have different types (&lt;"+htmlEscape(value)+"&gt; has type \""+ getType(value)+"\" and &lt;"+htmlEscape(expected, "null")+"&gt; has type \""+getType(expected)+"\")");
        }
    }

    /**
     * Only these three pairings count as the same type; two Longs or two Integers, for instance,
     * count as different.
     */
    private boolean haveSameType(Object v1, Object v2) {

        return areBooleanValues(v1, v2) || areDoubleValues(v1, v2) || areStringValues(v1, v2);
    }

    /**
     * Labels used in the warning text; anything outside the three handled types is reported as
     * "object".
     */
    private String getType(Object value) {

        if (value instanceof Boolean) return "boolean";
        if (value instanceof Double) return "number";
        if (value instanceof String) return "string";

        return "object";
    }

    /**
     * Equality for Equals and DoesNotEqual: booleans and doubles compare by value, strings first
     * as HTTP dates and then case-insensitively, and anything else by case-insensitive text.
     */
    private boolean equals(Object v1, Object v2) {

        if (v1 == null && v2 == null) {

            return true;
        }

        if (v1 == null && v2 != null) {

            return false;
        }

        if (v1 != null && v2 == null) {

            return false;
        }

        if (areBooleanValues(v1, v2)) {

            return ((Boolean)v1).booleanValue() == ((Boolean)v2).booleanValue();
        }

        if (areDoubleValues(v1, v2)) {

            // Primitive comparison, so 0.0 equals -0.0 and NaN never equals itself.
            return ((Double)v1).doubleValue() == ((Double)v2).doubleValue();
        }

        if (areStringValues(v1, v2)) {

            String s1 = v1.toString();
            String s2 = v2.toString();

            // Strings are compared as instants only when both parse as dates, so two spellings of
            // the same moment are equal; one parsed side is not enough.
            Date d1 = httpDate.valueOf(s1);
            Date d2 = httpDate.valueOf(s2);

            if (d1 != null && d2 != null) {

                return d1.equals(d2);
            }

            return s1.equalsIgnoreCase(s2);

        }

        // Mixed types compare by toString. For example, Double 3.0 against the String "3" is not
        // equal, because "3.0" differs from "3".
        String s1 = v1.toString();
        String s2 = v2.toString();

        return s1 != null && s2 != null && s1.equalsIgnoreCase(s2);
    }

    /**
     * Ordering for Greater, GreateOrEqual, Less and LessOrEqual. null sorts before any value and
     * true sorts after false. Doubles use Double.compareTo, and strings use the first
     * interpretation both sides accept.
     */
    public int compare(Object v1, Object v2) {

        if (v1 == null && v2 == null) {

            return 0;
        }

        if (v1 == null && v2 != null) {

            return -1;
        }

        if (v1 != null && v2 == null) {

            return 1;
        }

        if (areBooleanValues(v1, v2)) {

            if (((Boolean)v1).booleanValue() && ((Boolean)v2).booleanValue() || !((Boolean)v1).booleanValue() && !((Boolean)v2).booleanValue()) {

                return 0;
            }

            if (((Boolean)v1).booleanValue()) {

                return 1;
            }

            return -1;
        }

        if (areDoubleValues(v1, v2)) {

            // Double.compareTo places NaN above every number and -0.0 below 0.0, unlike the
            // primitive == used in equals.
            return ((Double)v1).compareTo(((Double)v2));
        }

        if (areStringValues(v1, v2)) {

            Long l1;
            Long l2;

            // Integers are tried first, so "10" > "9", where text order would reverse them. Any
            // non-integer, such as "2.5" or "1e3", throws and moves on to the next interpretation.
            try {
                l1 = Long.valueOf(v1.toString());
                l2 = Long.valueOf(v2.toString());

                if (l1 != null && l2 != null) {

                    return l1.compareTo(l2);
                }
            } catch (Exception e) {
                // lets try something else
            }
            
            Double d1;
            Double d2;

            // Decimals come next, so "2.5" against "10" gives -1. Double.valueOf also accepts
            // forms such as "1e3" and "NaN".
            try {
                d1 = Double.valueOf(v1.toString());
                d2 = Double.valueOf(v2.toString());

                if (d1 != null && d2 != null) {

                    return d1.compareTo(d2);
                }
            } catch (Exception e) {
                // lets try dates
            }
            

            // Dates are used only if both strings parse. Otherwise the comparison is
            // case-insensitive text, where "apple" sorts before "Banana".
            Date dv1 = httpDate.valueOf(v1.toString());
            Date dv2 = httpDate.valueOf(v2.toString());
            
            if (dv1 != null && dv2 != null) {
                
                return dv1.compareTo(dv2);
            }
            
            return v1.toString().compareToIgnoreCase(v2.toString());
        }
        
        // Mixed types order by case-insensitive text. For example, Double 10.0 against String "9"
        // compares "10.0" with "9" and comes out less.
        String s1 = v1.toString();
        String s2 = v2.toString();
        
        if (s1 != null && s2 != null) {
            return s1.compareToIgnoreCase(s2);
        }

        return (s1 == null) ? -1 : 1;
    }

    private boolean areBooleanValues(Object v1, Object v2) {

        return (v1 instanceof Boolean && v2 instanceof Boolean);
    }

    private boolean areDoubleValues(Object v1, Object v2) {

        return (v1 instanceof Double && v2 instanceof Double);
    }

    private boolean areStringValues(Object v1, Object v2) {

        return (v1 instanceof String && v2 instanceof String);
    }

    /**
     * Case-insensitive substring check on the text forms; null on either side gives false.
     */
    private boolean contains(Object o1, Object o2) {

        if (o1 == null || o2 == null) {

            return false;
        }

        final String s1 = (o1 instanceof String) ? (String) o1 : o1.toString();
        final String s2 = (o2 instanceof String) ? (String) o2 : o2.toString();

        return s1 != null && s2 != null && s1.toLowerCase().contains(s2.toLowerCase());
    }



    /**
     * Escapes a value's text for the HTML messages; a null value yields defaultValue instead of
     * being escaped.
     */
    private String htmlEscape(Object value, String defaultValue) {
        return value == null ? defaultValue : htmlKit.escape(value.toString());
    }

    /**
     * Passes a null default, so a null value comes back as null and string concatenation then
     * prints it as "null".
     */
    private String htmlEscape(Object value) {
        return htmlEscape(value, null);
    }
}
