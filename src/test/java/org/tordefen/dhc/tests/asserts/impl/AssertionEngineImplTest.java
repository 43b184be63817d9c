/*
 * Tests the assertion engine against a hand-built HTTP result. respond stores a response with a
 * given status, body and headers, and check wraps one assertion in an AssertionResultTo, evaluates
 * it through host.assertions and returns it so its state and messages can be read. The subjects
 * covered are status, latency, headers, raw body, JSON body by JSONPath and XML body by XPath.
 * Failure means a comparison did not hold, a target was absent or the body could not be parsed;
 * Error means the assertion itself could not be applied, such as a non-numeric expected status or
 * a malformed path.
 */
package org.tordefen.dhc.tests.asserts.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.tordefen.dhc.tests.asserts.AssertionResultTo.State.Error;
import static org.tordefen.dhc.tests.asserts.AssertionResultTo.State.Failure;
import static org.tordefen.dhc.tests.asserts.AssertionResultTo.State.Ok;
import static org.tordefen.dhc.tests.asserts.AssertionTo.Comparison.Contains;
import static org.tordefen.dhc.tests.asserts.AssertionTo.Comparison.DoesNotContain;
import static org.tordefen.dhc.tests.asserts.AssertionTo.Comparison.DoesNotEqual;
import static org.tordefen.dhc.tests.asserts.AssertionTo.Comparison.DoesNotExist;
import static org.tordefen.dhc.tests.asserts.AssertionTo.Comparison.Equals;
import static org.tordefen.dhc.tests.asserts.AssertionTo.Comparison.Exists;
import static org.tordefen.dhc.tests.asserts.AssertionTo.Comparison.Greater;
import static org.tordefen.dhc.tests.asserts.AssertionTo.Comparison.Less;
import static org.tordefen.dhc.tests.asserts.AssertionTo.Subject.Response;
import static org.tordefen.dhc.tests.asserts.AssertionTo.Subject.ResponseBody;
import static org.tordefen.dhc.tests.asserts.AssertionTo.Subject.ResponseHeader;
import static org.tordefen.dhc.tests.asserts.AssertionTo.Subject.ResponseJsonBody;
import static org.tordefen.dhc.tests.asserts.AssertionTo.Subject.ResponseStatus;
import static org.tordefen.dhc.tests.asserts.AssertionTo.Subject.ResponseXmlBody;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.tordefen.dhc.Host;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.net.MessageHeaderTo;
import org.tordefen.dhc.net.http.impl.HttpClientResultToImpl;
import org.tordefen.dhc.net.http.response.impl.HttpResponseToImpl;
import org.tordefen.dhc.net.http.response.impl.HttpStatusToImpl;
import org.tordefen.dhc.net.impl.MessageHeaderToImpl;
import org.tordefen.dhc.net.response.impl.ResponseBodyToImpl;
import org.tordefen.dhc.platform.blob.Blob;
import org.tordefen.dhc.stubs.ByteBlob;
import org.tordefen.dhc.tests.asserts.AssertionResultTo;
import org.tordefen.dhc.tests.asserts.AssertionTo;

class AssertionEngineImplTest {

    private final Host host = new Host();
    /**
     * Set by respond and read by check, so each test must call respond before its first check.
     */
    private HttpClientResultToImpl result;

    @BeforeEach
    void setUp() {
        // Assertion values such as {expected} and {limit} resolve against this context, which
        // shows that expected values are evaluated before they are compared.
        host.selectContext("dev", "expected", "alice", "limit", "300");
    }

    /**
     * Header names and values alternate in the varargs, so their count must be even.
     */
    private void respond(int code, String message, String body, String... headerNamesAndValues) {
        HttpResponseToImpl response = new HttpResponseToImpl();
        response.setStatus(new HttpStatusToImpl());
        response.getStatus().setCode(code);
        response.getStatus().setMessage(message);
        List<MessageHeaderTo> headers = new ArrayList<MessageHeaderTo>();
        for (int i = 0; i < headerNamesAndValues.length; i += 2) {
            MessageHeaderToImpl header = new MessageHeaderToImpl();
            header.setName(headerNamesAndValues[i]);
            header.setValue(headerNamesAndValues[i + 1]);
            headers.add(header);
        }
        response.setHeaders(headers);
        ResponseBodyToImpl responseBody = new ResponseBodyToImpl();
        responseBody.setBlob(new ByteBlob(body));
        response.setBody(responseBody);
        result = new HttpClientResultToImpl();
        // Send and receive times 250 ms apart give the latency that the Response subject compares.
        result.setRequestSend(new Date(1000));
        result.setResponseReceived(new Date(1250));
        result.setResponse(response);
    }

    private AssertionResultTo check(AssertionTo.Subject subject, String path, AssertionTo.Comparison comparison, String value) {
        AssertionToImpl assertion = new AssertionToImpl();
        assertion.setSubject(subject);
        assertion.setPath(path);
        assertion.setComparison(comparison);
        assertion.setValue(value);
        // The engine fills this result object in place; the list overload is called with a single
        // element.
        AssertionResultTo resultTo = new AssertionResultTo(assertion);
        Promises.get(host.assertions.evaluate(Arrays.asList(resultTo), result, host.contexts, host.repository));
        return resultTo;
    }

    @Test
    void statusLatencyAndHeaders() {
        respond(404, "Not Found", "", "Content-Type", "text/plain; charset=utf-8", "X-Count", "10");

        // 404 equals 404, so the check is Ok; 404 is not less than 400, so it fails. The message
        // matches regardless of case, and a non-numeric expected status is an Error rather than a
        // Failure.
        assertEquals(Ok, check(ResponseStatus, null, Equals, "404").getState());
        assertEquals(Failure, check(ResponseStatus, null, Less, "400").getState());
        assertEquals(Ok, check(ResponseStatus, "message", Equals, "not found").getState());
        assertEquals(Error, check(ResponseStatus, null, Equals, "abc").getState());
        // The latency is 250, so Equals 250 holds, while Greater than {limit}, that is 300, fails.
        assertEquals(Ok, check(Response, null, Equals, "250").getState());
        assertEquals(Failure, check(Response, null, Greater, "{limit}").getState());
        // Header names match regardless of case. As text, 10 would sort before 9, so an Ok for
        // Greater 9 shows a numeric compare; Contains also ignores case.
        assertEquals(Ok, check(ResponseHeader, "x-count", Greater, "9").getState());
        assertEquals(Ok, check(ResponseHeader, "Content-Type", Contains, "TEXT/PLAIN").getState());
        AssertionResultTo missing = check(ResponseHeader, "X-Missing", Equals, "1");
        assertEquals(Failure, missing.getState());
        // The header name in the message has its angle brackets written as HTML entities.
        assertEquals("Response header &lt;X-Missing&gt; does not exist.", missing.getMessages().get(0).message);
        // A blank header name is an Error, even for Exists.
        assertEquals(Error, check(ResponseHeader, " ", Exists, null).getState());
    }

    @Test
    void bodyTextAndLength() {
        respond(200, "OK", "hello alice");

        // {expected} expands to alice, which hello alice contains.
        assertEquals(Ok, check(ResponseBody, null, Contains, "{expected}").getState());
        assertEquals(Failure, check(ResponseBody, null, Equals, "hello").getState());
        // The length path compares the body length, 11 for hello alice.
        assertEquals(Ok, check(ResponseBody, "length", Equals, "11").getState());
        // check has already given this result a state, yet after it is disabled a second
        // evaluation leaves the state null and the message list empty.
        AssertionResultTo disabled = check(ResponseBody, null, Equals, "hello");
        disabled.setEnabled(false);
        Promises.get(host.assertions.evaluate(disabled, result, host.contexts, host.repository));
        assertNull(disabled.getState());
        assertTrue(disabled.getMessages().isEmpty());

        // a body that cannot be read still lets every check complete
        ((ResponseBodyToImpl) result.getResponse().getBody()).setBlob(new Blob() {
            @Override
            public int size() {
                return 11;
            }
        });
        // Only that these checks complete is tested; their states are not asserted.
        check(ResponseBody, null, DoesNotEqual, "hello");
        check(ResponseBody, null, DoesNotContain, "hello");
    }

    @Test
    void jsonBodyThroughJsonPath() {
        respond(200, "OK", "{\"user\":{\"name\":\"alice\",\"age\":30,\"tags\":[\"a\",\"b\"]},\"none\":null}");

        // The expected value comes from the context; numbers compare as numbers, so 30 is greater
        // than 29.5.
        assertEquals(Ok, check(ResponseJsonBody, "$.user.name", Equals, "{expected}").getState());
        assertEquals(Ok, check(ResponseJsonBody, "$.user.age", Greater, "29.5").getState());
        // An array result is compared against its JSON text.
        assertEquals(Ok, check(ResponseJsonBody, "$.user.tags", Equals, "[\"a\",\"b\"]").getState());
        // A key whose value is JSON null counts as not existing.
        assertEquals(Ok, check(ResponseJsonBody, "$.none", DoesNotExist, null).getState());
        assertEquals(Failure, check(ResponseJsonBody, "$.user.missing", Exists, null).getState());
        // A path without the leading $ is an Error.
        assertEquals(Error, check(ResponseJsonBody, "user.name", Equals, "alice").getState());
        // A path ending in a dot yields exactly one Error message, and it stays an Error even for
        // DoesNotExist, so a bad path is never taken to mean absent.
        AssertionResultTo malformed = check(ResponseJsonBody, "$.user.", Equals, "alice");
        assertEquals(1, malformed.getMessages(Error).size());
        assertEquals(Error, check(ResponseJsonBody, "$.user.", DoesNotExist, null).getState());

        // With a root array, index 1 lies past the end and so counts as not existing.
        respond(200, "OK", "[{\"name\":\"alice\"}]");
        assertEquals(Ok, check(ResponseJsonBody, "$[0].name", Equals, "alice").getState());
        assertEquals(Ok, check(ResponseJsonBody, "$[1].name", DoesNotExist, null).getState());

        // Unparseable JSON is a Failure rather than an Error, and its first message begins with
        // the sentence shown.
        respond(200, "OK", "{not json");
        AssertionResultTo invalid = check(ResponseJsonBody, "$.user", Exists, null);
        assertEquals(Failure, invalid.getState());
        assertTrue(invalid.getMessages().get(0).message.startsWith("Response body is not valid JSON."));
    }

    @Test
    void xmlBodyThroughXPath() {
        respond(200, "OK", "<users>\n  <user id=\"1\">alice </user>\n  <user id=\"2\">bob</user>\n</users>");

        // count returns 2 for the two user elements.
        assertEquals(Ok, check(ResponseXmlBody, "count(//user)", Equals, "2").getState());
        // A node result is compared as markup. The source text alice  has a trailing space, yet
        // the check equals markup without it.
        assertEquals(Ok, check(ResponseXmlBody, "//user[@id='1']", Equals, "<user id=\"1\">alice</user>").getState());
        // Equals ignores case here, so BOB matches bob; an attribute step yields its plain value.
        assertEquals(Ok, check(ResponseXmlBody, "string(//user[2])", Equals, "BOB").getState());
        assertEquals(Ok, check(ResponseXmlBody, "//user[2]/@id", Equals, "2").getState());
        // A missing node fails both Exists and Equals, while an unclosed predicate is an Error.
        assertEquals(Failure, check(ResponseXmlBody, "//admin", Exists, null).getState());
        assertEquals(Failure, check(ResponseXmlBody, "//admin", Equals, "x").getState());
        assertEquals(Error, check(ResponseXmlBody, "//user[", Equals, "x").getState());

        // A body that is not well-formed XML is a Failure, as invalid JSON is.
        respond(200, "OK", "<users><user>");
        assertEquals(Failure, check(ResponseXmlBody, "//user", Exists, null).getState());
    }
}
