/*
 * Stand-in for the host's JSON engine: parsing, printing and binding through Jackson, JSONPath
 * through Jayway JsonPath on the same Jackson tree. Binding maps the model's interfaces to their
 * impl classes and ignores properties the beans do not have, such as parentId.
 */
package org.tordefen.dhc.stubs;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.InvalidPathException;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;
import com.jayway.jsonpath.spi.json.JacksonJsonNodeJsonProvider;
import com.jayway.jsonpath.spi.mapper.JacksonMappingProvider;

import org.tordefen.dhc.html.form.FormItemTo;
import org.tordefen.dhc.html.form.FormTo;
import org.tordefen.dhc.html.form.impl.FormItemToImpl;
import org.tordefen.dhc.html.form.impl.FormToImpl;
import org.tordefen.dhc.model.EntityTo;
import org.tordefen.dhc.model.ProjectTo;
import org.tordefen.dhc.model.ServiceTo;
import org.tordefen.dhc.model.context.ContextTo;
import org.tordefen.dhc.model.context.ContextVariableTo;
import org.tordefen.dhc.model.context.impl.ContextToImpl;
import org.tordefen.dhc.model.context.impl.ContextVariableToImpl;
import org.tordefen.dhc.model.impl.EntityToImpl;
import org.tordefen.dhc.model.impl.ProjecToImpl;
import org.tordefen.dhc.model.impl.ServiceToImpl;
import org.tordefen.dhc.net.http.request.HttpMethodDefinition;
import org.tordefen.dhc.net.http.request.HttpRequestTo;
import org.tordefen.dhc.net.http.request.impl.HttpMethodDefinitionImpl;
import org.tordefen.dhc.net.http.request.impl.HttpRequestToImpl;
import org.tordefen.dhc.net.request.RequestBodyTo;
import org.tordefen.dhc.net.request.RequestHeaderTo;
import org.tordefen.dhc.net.request.impl.RequestBodyToImpl;
import org.tordefen.dhc.net.request.impl.RequestHeaderToImpl;
import org.tordefen.dhc.net.uri.UriQueryParamTo;
import org.tordefen.dhc.net.uri.UriQueryTo;
import org.tordefen.dhc.net.uri.UriSchemeTo;
import org.tordefen.dhc.net.uri.UriTo;
import org.tordefen.dhc.net.uri.impl.UriQueryParamToImpl;
import org.tordefen.dhc.net.uri.impl.UriQueryToImpl;
import org.tordefen.dhc.net.uri.impl.UriSchemeToImpl;
import org.tordefen.dhc.net.uri.impl.UriToImpl;
import org.tordefen.dhc.platform.json.JsonArray;
import org.tordefen.dhc.platform.json.JsonEngine;
import org.tordefen.dhc.platform.json.JsonException;
import org.tordefen.dhc.platform.json.JsonObject;
import org.tordefen.dhc.platform.json.JsonValue;
import org.tordefen.dhc.tests.ScenarioTo;
import org.tordefen.dhc.tests.asserts.AssertionTo;
import org.tordefen.dhc.tests.asserts.impl.AssertionToImpl;
import org.tordefen.dhc.tests.impl.ScenarioToImpl;

public class JacksonJsonEngine implements JsonEngine {

    /**
     * FAIL_ON_TRAILING_TOKENS makes text such as "{} 1" a parse error, where Jackson by default
     * reads the first value and ignores the rest.
     */
    private final ObjectMapper mapper = new ObjectMapper()
            .enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .registerModule(new SimpleModule()
                    .addAbstractTypeMapping(EntityTo.class, EntityToImpl.class)
                    .addAbstractTypeMapping(ContextTo.class, ContextToImpl.class)
                    .addAbstractTypeMapping(ContextVariableTo.class, ContextVariableToImpl.class)
                    .addAbstractTypeMapping(ProjectTo.class, ProjecToImpl.class)
                    .addAbstractTypeMapping(ServiceTo.class, ServiceToImpl.class)
                    .addAbstractTypeMapping(ScenarioTo.class, ScenarioToImpl.class)
                    .addAbstractTypeMapping(HttpRequestTo.class, HttpRequestToImpl.class)
                    .addAbstractTypeMapping(HttpMethodDefinition.class, HttpMethodDefinitionImpl.class)
                    .addAbstractTypeMapping(RequestHeaderTo.class, RequestHeaderToImpl.class)
                    .addAbstractTypeMapping(RequestBodyTo.class, RequestBodyToImpl.class)
                    .addAbstractTypeMapping(FormTo.class, FormToImpl.class)
                    .addAbstractTypeMapping(FormItemTo.class, FormItemToImpl.class)
                    .addAbstractTypeMapping(UriTo.class, UriToImpl.class)
                    .addAbstractTypeMapping(UriQueryTo.class, UriQueryToImpl.class)
                    .addAbstractTypeMapping(UriQueryParamTo.class, UriQueryParamToImpl.class)
                    .addAbstractTypeMapping(AssertionTo.class, AssertionToImpl.class)
                    .addDeserializer(UriSchemeTo.class, new SchemeDeserializer()));

    private final Configuration jsonPathConfiguration = Configuration.builder()
            .jsonProvider(new JacksonJsonNodeJsonProvider(mapper))
            .mappingProvider(new JacksonMappingProvider(mapper))
            .build();

    @Override
    public JsonValue fromJson(String json) throws JsonException {
        try {
            JsonNode node = mapper.readTree(json);
            // Jackson gives null or a missing node, rather than an exception, for text that holds
            // no value, such as an empty or blank string.
            if (node == null || node.isMissingNode()) {
                throw new JsonException("No JSON value in the text", null);
            }
            return JacksonJsonValue.wrap(node);
        } catch (IOException | IllegalArgumentException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }

    @Override
    public <T> T fromJson(String json, Class<T> clazz) throws JsonException {
        try {
            return mapper.readValue(json, clazz);
        } catch (IOException | IllegalArgumentException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }

    @Override
    public String toJson(JsonValue value) {
        return JacksonJsonValue.unwrap(value).toString();
    }

    @Override
    public JsonValue jsonPath(JsonValue root, String path) throws JsonException {
        Object result;
        try {
            // With the Jackson node provider the result is a JsonNode or a plain Java scalar, and
            // a definite path whose last step is absent throws PathNotFoundException.
            result = JsonPath.using(jsonPathConfiguration).parse(JacksonJsonValue.unwrap(root)).read(JsonPath.compile(path));
        } catch (PathNotFoundException e) {
            return null;
        } catch (InvalidPathException e) {
            throw new JsonException(e.getMessage(), e);
        }
        // valueToTree turns either kind into a node, and a JSON null result becomes a NullNode, so
        // it reads as no match.
        JsonNode node = mapper.valueToTree(result);
        // an indefinite path that selects nothing gives an empty array
        return node == null || node.isNull() || (node.isArray() && node.isEmpty() && !JsonPath.isPathDefinite(path))
                ? null : JacksonJsonValue.wrap(node);
    }

    @Override
    public JsonObject newJsonObject() {
        return JacksonJsonValue.wrap(mapper.createObjectNode()).isObject();
    }

    @Override
    public JsonArray newJsonArray() {
        return JacksonJsonValue.wrap(mapper.createArrayNode()).isArray();
    }

    @Override
    public JsonValue newJsonString(String value) {
        return JacksonJsonValue.wrap(value == null ? NullNode.getInstance() : TextNode.valueOf(value));
    }

    @Override
    public JsonValue newJsonNumber(Integer value) {
        return JacksonJsonValue.wrap(value == null ? NullNode.getInstance() : IntNode.valueOf(value));
    }

    /**
     * A scheme is written as its name, alone or in an object; the supported ones become
     * UriSchemeToImpl, any other name (an expression, say) is kept as written.
     */
    static class SchemeDeserializer extends JsonDeserializer<UriSchemeTo> {
        @Override
        public UriSchemeTo deserialize(JsonParser parser, DeserializationContext context) throws IOException {
            JsonNode node = context.readTree(parser);
            // For a bare string, path("version") is a missing node, so the version is null; an
            // object without a name field gives a null name.
            final String name = node.isObject() ? node.path("name").asText(null) : node.asText(null);
            final String version = node.path("version").asText(null);
            if (UriSchemeToImpl.isSupportedScheme(name)) {
                return UriSchemeToImpl.valueOf(name);
            }
            return new UriSchemeTo() {
                @Override
                public boolean isSecure() {
                    return false;
                }

                @Override
                public String getVersion() {
                    return version;
                }

                @Override
                public String getName() {
                    return name;
                }
            };
        }
    }
}
