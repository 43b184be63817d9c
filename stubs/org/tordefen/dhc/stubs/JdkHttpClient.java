/*
 * Stand-in for the host's HTTP client: sends a request with the JDK's java.net.http client and
 * resolves once the response is in. When no connection can be made it resolves with status code
 * 0, as a browser does. The JDK client does not keep the reason phrase, so the status message is
 * the standard one for the code, from Apache HttpCore.
 */
package org.tordefen.dhc.stubs;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient.Redirect;
import java.net.http.HttpClient.Version;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublisher;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.apache.hc.core5.http.impl.EnglishReasonPhraseCatalog;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.html.form.FormItemTo;
import org.tordefen.dhc.html.form.FormItemType;
import org.tordefen.dhc.net.MessageHeaderTo;
import org.tordefen.dhc.net.http.HeaderUtils;
import org.tordefen.dhc.net.http.HttpClient;
import org.tordefen.dhc.net.http.HttpClientResultTo;
import org.tordefen.dhc.net.http.impl.HttpClientResultToImpl;
import org.tordefen.dhc.net.http.request.HttpRequestTo;
import org.tordefen.dhc.net.http.response.impl.HttpResponseToImpl;
import org.tordefen.dhc.net.http.response.impl.HttpStatusToImpl;
import org.tordefen.dhc.net.impl.MessageHeaderToImpl;
import org.tordefen.dhc.net.request.RequestBodyTo;
import org.tordefen.dhc.net.request.RequestHeaderTo;
import org.tordefen.dhc.net.response.impl.ResponseBodyToImpl;
import org.tordefen.dhc.net.uri.UriUtils;
import org.tordefen.dhc.utils.StringUtils;

public class JdkHttpClient implements HttpClient {

    private final java.net.http.HttpClient client = java.net.http.HttpClient.newBuilder()
            .version(Version.HTTP_1_1)
            .followRedirects(Redirect.NORMAL)
            .build();

    private CompletableFuture<HttpResponse<byte[]>> inFlight;

    @Override
    public boolean isPending() {
        return inFlight != null && !inFlight.isDone();
    }

    @Override
    public boolean cancel() {
        return isPending() && inFlight.cancel(true);
    }

    @Override
    public Promise<HttpClientResultTo> send(HttpRequestTo httpRequest) {
        HttpClientResultToImpl result = new HttpClientResultToImpl();
        result.setRequest(httpRequest);
        result.setUri(UriUtils.printUri(httpRequest.getUri(), UriUtils.SchemePrintOption.PRINT_SCHEME_DEFAULT_HTTP));
        List<MessageHeaderTo> sentHeaders = new ArrayList<MessageHeaderTo>();
        result.setRequestHeaders(sentHeaders);
        HttpResponseToImpl response = new HttpResponseToImpl();
        response.setStatus(new HttpStatusToImpl());
        response.getStatus().setCode(0);
        result.setResponse(response);
        try {
            HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(result.getUri()));
            if (httpRequest.getHeaders() != null) {
                for (RequestHeaderTo header : httpRequest.getHeaders()) {
                    if (header != null && header.isEnabled() && !StringUtils.isBlank(header.getName())) {
                        addHeader(builder, sentHeaders, header.getName().trim(), header.getValue() != null ? header.getValue() : "");
                    }
                }
            }
            String method = httpRequest.getMethod() != null && !StringUtils.isBlank(httpRequest.getMethod().getName())
                    ? httpRequest.getMethod().getName() : "GET";
            builder.method(method, body(httpRequest.getBody(), builder, sentHeaders));
            result.setRequestSend(new Date());
            inFlight = client.sendAsync(builder.build(), BodyHandlers.ofByteArray());
            // Waits here until the response is in, so send hands back a promise that is already
            // settled; called from one thread, isPending is false again by the time send returns,
            // and cancel only acts on a send still waiting on another thread.
            HttpResponse<byte[]> httpResponse = inFlight.get();
            result.setResponseReceived(new Date());
            response.getStatus().setCode(httpResponse.statusCode());
            response.getStatus().setMessage(EnglishReasonPhraseCatalog.INSTANCE.getReason(httpResponse.statusCode(), Locale.ENGLISH));
            List<MessageHeaderTo> headers = new ArrayList<MessageHeaderTo>();
            for (Map.Entry<String, List<String>> header : httpResponse.headers().map().entrySet()) {
                for (String value : header.getValue()) {
                    headers.add(messageHeader(header.getKey(), value));
                }
            }
            response.setHeaders(headers);
            ResponseBodyToImpl body = new ResponseBodyToImpl();
            body.setBlob(new ByteBlob(httpResponse.body()));
            response.setBody(body);
            return Promises.when((HttpClientResultTo) result);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof IOException) {
                // no connection: the response keeps status code 0
                result.setResponseReceived(new Date());
                return Promises.when((HttpClientResultTo) result);
            }
            return Promises.reject(e.getCause());
        } catch (Exception e) {
            return Promises.reject(e);
        }
    }

    private static BodyPublisher body(RequestBodyTo body, HttpRequest.Builder builder, List<MessageHeaderTo> sentHeaders) {
        if (body == null || body.getBodyType() == null) {
            return BodyPublishers.noBody();
        }
        switch (body.getBodyType()) {
            case Text:
                return body.getTextBody() == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body.getTextBody());
            case File:
                return body.getFileBody() == null ? BodyPublishers.noBody() : BodyPublishers.ofByteArray(((ByteBlob) body.getFileBody()).getBytes());
            case Form:
                List<String> fields = new ArrayList<String>();
                if (body.getFormBody() != null && body.getFormBody().getItems() != null) {
                    for (FormItemTo item : body.getFormBody().getItems()) {
                        if (item != null && item.isEnabled() && item.getType() == FormItemType.Text && !StringUtils.isBlank(item.getName())) {
                            fields.add(URLEncoder.encode(item.getName(), StandardCharsets.UTF_8) + "="
                                    + URLEncoder.encode(item.getValue() != null ? item.getValue() : "", StandardCharsets.UTF_8));
                        }
                    }
                }
                if (HeaderUtils.getContentTypeHeader(sentHeaders).isAbsent()) {
                    addHeader(builder, sentHeaders, "Content-Type", "application/x-www-form-urlencoded");
                }
                return BodyPublishers.ofString(StringUtils.joiner(fields).joinWith("&"));
            default:
                return BodyPublishers.noBody();
        }
    }

    /**
     * Headers that the JDK client sets itself, such as Host or Content-Length, are not sent.
     */
    private static void addHeader(HttpRequest.Builder builder, List<MessageHeaderTo> sentHeaders, String name, String value) {
        try {
            builder.header(name, value);
            sentHeaders.add(messageHeader(name, value));
        } catch (IllegalArgumentException restricted) {
            // left to the JDK client
        }
    }

    private static MessageHeaderTo messageHeader(String name, String value) {
        MessageHeaderToImpl header = new MessageHeaderToImpl();
        header.setName(name);
        header.setValue(value);
        return header;
    }
}
