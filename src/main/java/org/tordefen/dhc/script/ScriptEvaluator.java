/*
 * Expands script expressions embedded in text: the parser splits the input into tokens, the
 * Statement and LegacyContext children of each Expression token are evaluated asynchronously, and
 * each resolved value is stored on its enclosing Expression token through setValue. The result
 * string is then rebuilt from those stored values, or from the tokens' source text where no value
 * was stored. A statement starts from a first item (number, string, variable reference, indexed
 * reference or method call) and then chains property selections and method calls onto the previous
 * value. Variables are looked up first in the selected context's variables and then in the
 * repository. In the repository, requests become JSON holding the request and its last response.
 * The named method table is built once in the constructor and shared by every evaluation.
 */
package org.tordefen.dhc.script;

import java.util.List;
import java.util.Map;

import org.tordefen.dhc.async.Deferred;
import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.PromiseHandler;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.dao.ContextsDao;
import org.tordefen.dhc.dao.RepositoryDao;
import org.tordefen.dhc.log.LogService;
import org.tordefen.dhc.model.EntityTo;
import org.tordefen.dhc.model.context.ContextTo;
import org.tordefen.dhc.net.http.request.HttpRequestTo;
import org.tordefen.dhc.net.http.response.HttpResponseTo;
import org.tordefen.dhc.net.response.ResponseBodyTo;
import org.tordefen.dhc.platform.Base64;
import org.tordefen.dhc.platform.CryptoApi;
import org.tordefen.dhc.platform.RandomValueGenerator;
import org.tordefen.dhc.platform.blob.BlobReader;
import org.tordefen.dhc.platform.json.JsonEngine;
import org.tordefen.dhc.script.method.Base64Method;
import org.tordefen.dhc.script.method.ConcatMethod;
import org.tordefen.dhc.script.method.HMACMethod;
import org.tordefen.dhc.script.method.HashMethod;
import org.tordefen.dhc.script.method.JsonPathMethod;
import org.tordefen.dhc.script.method.LengthMethod;
import org.tordefen.dhc.script.method.LowerMethod;
import org.tordefen.dhc.script.method.MD5Method;
import org.tordefen.dhc.script.method.RandomNumberMethod;
import org.tordefen.dhc.script.method.StringMethod;
import org.tordefen.dhc.script.method.SubStringMethod;
import org.tordefen.dhc.script.method.TimestampMethod;
import org.tordefen.dhc.script.method.UUIDGeneratorMethod;
import org.tordefen.dhc.script.method.UpperMethod;
import org.tordefen.dhc.script.parser.impl.ScriptParserImpl;
import org.tordefen.dhc.script.parser.token.ScriptToken;
import org.tordefen.dhc.script.parser.token.ScriptTokenType;
import org.tordefen.dhc.script.runtime.ScriptMethod;
import org.tordefen.dhc.script.runtime.ScriptRuntime;
import org.tordefen.dhc.script.runtime.ScriptValue;
import org.tordefen.dhc.script.runtime.impl.RepositoryRecordReference;
import org.tordefen.dhc.script.runtime.impl.RequestContainerJsonReference;
import org.tordefen.dhc.script.runtime.impl.RequestJSONReference;
import org.tordefen.dhc.script.runtime.impl.ResponseJSONReference;
import org.tordefen.dhc.script.value.ScriptJsonValue;
import org.tordefen.dhc.script.value.ScriptNumberValue;
import org.tordefen.dhc.script.value.ScriptStringValue;
import org.tordefen.dhc.utils.BlobUtils;
import org.tordefen.dhc.utils.ContextToHelper;
import org.tordefen.dhc.utils.Function;
import org.tordefen.dhc.utils.FunctionalUtils;
import org.tordefen.dhc.utils.Holder;
import org.tordefen.dhc.utils.MapBuilder;
import org.tordefen.dhc.utils.Nullable;
import org.tordefen.dhc.utils.Objects;
import org.tordefen.dhc.utils.Sequence;
import org.tordefen.dhc.utils.StringUtils;

public class ScriptEvaluator
        implements RepositoryReader, ScriptService, ScriptRuntime {
    /**
     * Keeps only top-level Expression tokens for evaluation; every other token is copied into the
     * result unchanged by buildExpressionResultFromTokensAndValues.
     */
    public static final Sequence.Predicate<ScriptToken> EXPRESSION_TOKEN_FILTER = new Sequence.Predicate<ScriptToken>() {
        @Override
        public boolean test(ScriptToken token) {
            return token.getType() == ScriptTokenType.Expression;
        }
    };

    /**
     * Accepts LegacyContext tokens, and Statement tokens with at least one child; a Statement with
     * null or empty children would have nothing to evaluate, so it is dropped here.
     */
    public static final Sequence.Predicate<ScriptToken> LEGACY_CONTENT_OR_NON_EMPTY_STATEMENT_FILTER = new Sequence.Predicate<ScriptToken>() {
        @Override
        public boolean test(ScriptToken token) {
            return token.getType() == ScriptTokenType.LegacyContext
                    || (token.getType() == ScriptTokenType.Statement && !Objects.isNullOrEmpty(token.getChildren()));
        }
    };

    private final JsonEngine jsonEngine;
    private final BlobReader blobReader;
    private final LogService logService;
    /**
     * Maps a request entity id to a promise of that request's last HTTP response; when it returns
     * null, readFromRepo builds the request container with only the entity name set.
     */
    private final Function<String, Promise<HttpResponseTo>> lastResponseProvider;
    /**
     * Loads a response body whose blob is not present yet, so that its text can be read.
     */
    private final Function<ResponseBodyTo, Promise<ResponseBodyTo>> responseBodyProvider;

    /**
     * Name-to-implementation table used by getMethod; "length" and "size" are aliases backed by
     * two separate LengthMethod instances.
     */
    private final Map<String, ScriptMethod> methods;

    public ScriptEvaluator(Base64 base64,
                    CryptoApi cryptoApi,
                    JsonEngine jsonEngine,
                    RandomValueGenerator randomValueGenerator,
                    BlobReader blobReader,
                    LogService logService,
                    Function<String, Promise<HttpResponseTo>> lastResponseProvider,
                    Function<ResponseBodyTo, Promise<ResponseBodyTo>> responseBodyProvider) {
        this.jsonEngine = jsonEngine;
        this.blobReader = blobReader;
        this.logService = logService;
        this.lastResponseProvider = lastResponseProvider;
        this.responseBodyProvider = responseBodyProvider;

        methods = MapBuilder.<String, ScriptMethod>builder()
                .put("random", new RandomNumberMethod(randomValueGenerator))
                .put("uuid", new UUIDGeneratorMethod(jsonEngine, logService))
                .put("jsonPath", new JsonPathMethod(jsonEngine, logService))
                .put("string", new StringMethod(jsonEngine, logService))
                .put("substring", new SubStringMethod(jsonEngine, logService))
                .put("base64", new Base64Method(base64, jsonEngine, logService))
                .put("md5", new MD5Method(cryptoApi, jsonEngine, logService))
                .put("hmac", new HMACMethod(cryptoApi, jsonEngine, logService))
                .put("concat", new ConcatMethod(jsonEngine, logService))
                .put("lower", new LowerMethod(jsonEngine, logService))
                .put("upper", new UpperMethod(jsonEngine, logService))
                .put("timestamp", new TimestampMethod())
                .put("length", new LengthMethod(jsonEngine))
                .put("size", new LengthMethod(jsonEngine))
                .put("sha", new HashMethod(cryptoApi, jsonEngine, logService))
                .build();
    }

    @Override
    public ScriptMethod getMethod(String name) {
        // Trimming lets a name written with surrounding spaces in the script, such as " upper ",
        // still match "upper"; unknown names return null, which callers treat as an empty result.
        return methods.get(name.trim());
    }

    @Override
    public Promise<Void> restore() {
        // No state is held between sessions, so restoring resolves at once.
        return Promises.when();
    }

    @Override
    public Promise<Void> suspend() {
        // Nothing to persist, so suspending resolves at once.
        return Promises.when();
    }

    @Override
    public Promise<String> evaluate(final String expression, final ContextsDao contextsDao, final RepositoryDao repositoryDao) {
        if (StringUtils.isBlank(expression)) {
            return Promises.when(expression);
        }

        // The same token list is evaluated and then read by the builder, because evaluation writes
        // the results onto these token objects rather than returning text.
        final List<ScriptToken> tokens = new ScriptParserImpl().parse(expression);
        return evaluateTokens(tokens, contextsDao, repositoryDao)
                .map(new Function<List<ScriptValue>, String>() {
                    @Override
                    public String apply(List<ScriptValue> values) {
                        return buildExpressionResultFromTokensAndValues(expression, tokens, values);
                    }
                }).recoverOnReject(new PromiseHandler<Throwable>() {
                    @Override
                    public Object on(@Nullable Throwable error) {
                        logService.error(error.getMessage(), error);
                        return expression;
                    }
                });
    }

    @Override
    public Promise<ScriptValue> getVariable(final String path, final ContextsDao contextsDao, final RepositoryDao repositoryDao) {
        if (StringUtils.isBlank(path)) {
            return Promises.when();
        }

        return contextsDao.readSelected()
                .flatMap(new Function<ContextTo, Promise<ScriptValue>>() {
                    @Override
                    public Promise<ScriptValue> apply(ContextTo selectedContext) {
                        String computedValue;
                        // The assignment inside the condition keeps the expanded text for the
                        // return below, and only runs when a context is selected.
                        if (selectedContext != null && (computedValue = ContextToHelper.expandVariables(selectedContext.getVariables(), path)) != null) {
                            return Promises.when(new ScriptStringValue(computedValue, jsonEngine, logService));
                        } else {
                            return readFromRepo(path, null, repositoryDao, contextsDao);
                        }
                    }
                }).recoverOnReject(new PromiseHandler<Throwable>() {
                    @Override
                    public Object on(@Nullable Throwable error) {
                        logService.fine(ScriptEvaluator.class, "Failed to getVariable " + error.getMessage());
                        return null;
                    }
                });
    }

    /**
     * Evaluates every part of every Expression token and waits for all of them; a null or empty
     * token list evaluates nothing.
     */
    private Promise<List<ScriptValue>> evaluateTokens(final List<ScriptToken> tokens, final ContextsDao contextsDao, final RepositoryDao repositoryDao) {
        if (Objects.isNullOrEmpty(tokens)) {
            return Promises.when();
        }

        // Flattens the parts of all Expression tokens into one promise list in token order. The
        // combined values only matter to the builder as an emptiness check, because the text comes
        // from the values stored on the tokens.
        final List<Promise<ScriptValue>> tokensResolution = Sequence.of(tokens)
                .filterNulls()
                .filter(EXPRESSION_TOKEN_FILTER)
                .flatMap(new Function<ScriptToken, Iterable<Promise<ScriptValue>>>() {
                    @Override
                    public Iterable<Promise<ScriptValue>> apply(final ScriptToken token) {
                        return Sequence.of(token.getChildren())
                                .filterNulls()
                                .filter(LEGACY_CONTENT_OR_NON_EMPTY_STATEMENT_FILTER)
                                .map(new Function<ScriptToken, Promise<ScriptValue>>() {
                                    @Override
                                    public Promise<ScriptValue> apply(ScriptToken part) {
                                        if (part.getType() == ScriptTokenType.LegacyContext) {
                                            // A LegacyContext part carries a bare variable path,
                                            // so it goes straight to variable lookup without
                                            // statement chaining.
                                            return getVariable(part.getValue(), contextsDao, repositoryDao)
                                                    .doOnResolve(tokenValueSetter(token));
                                        } else{ // token of type ScriptTokenType.Statement
                                            // Each resolved value overwrites the enclosing
                                            // Expression token's value, not the part's own value.
                                            return evaluateStatement(part, contextsDao, repositoryDao)
                                                    .doOnResolve(tokenValueSetter(token));
                                        }
                                    }
                                }).toList();
                    }
                }).toList();
        return Promises.combine(tokensResolution);
    }

    /**
     * Stores the string form of a resolved value on the token; a null value stores null, which
     * makes the builder fall back to the token's source text, so an unresolved expression stays
     * unchanged in the output.
     */
    private FunctionalUtils.Consumer<ScriptValue> tokenValueSetter(final ScriptToken token) {
        return new FunctionalUtils.Consumer<ScriptValue>() {
            @Override
            public void consume(ScriptValue value) {
                token.setValue(value != null ? value.toString() : null);
            }
        };
    }

    /**
     * Builds a promise chain for one statement: the first item comes from doStatementItem, and
     * each later child either selects a property, selects an index and applies bracketed child
     * statements, or calls a method with the previous value as receiver. For example, children
     * [Reference "user", Reference "name", Method "upper"] look up user, select "name" on it and
     * then call upper. An unknown method or an unsupported child type makes the whole statement
     * resolve empty at once, and the chain built so far is discarded.
     */
    private Promise<ScriptValue> evaluateStatement(ScriptToken statement, final ContextsDao contextsDao, final RepositoryDao repositoryDao) {
        if (statement == null || Objects.isNullOrEmpty(statement.getChildren())) {
            return Promises.when(null);
        }

        logService.fine(ScriptEvaluator.class, "evaluateStatement(" + statement.getSource() + ")");
        final List<ScriptToken> statementParts = Sequence.of(statement.getChildren()).filterNulls().toList();
        // doStatementItem returns null rather than a promise when the first item's type is
        // unhandled or names an unknown method; that case resolves empty.
        Promise<ScriptValue> promise = doStatementItem(statementParts.iterator().next(), contextsDao, repositoryDao);
        if (promise == null) {
            return Promises.when();
        }

        for (int i = 1; i < statementParts.size(); i ++) {
            final ScriptToken nextItem = statement.getChildren().get(i);
            logService.fine(ScriptEvaluator.class, "   next item=" + (nextItem != null ? (nextItem.getSource() + " of type " + nextItem.getType()) : null));
            switch (nextItem.getType()) {
                // String and Reference children both mean "select this name on the previous
                // value"; a null previous value short-circuits to empty, so a missing property
                // propagates without an error.
                case String:
                case Reference:
                    promise = promise.flatMap(new Function<ScriptValue, Promise<ScriptValue>>() {
                        @Override
                        public Promise<ScriptValue> apply(ScriptValue scriptValue) {
                            if (scriptValue == null) {
                                return Promises.when();
                            }

                            logService.fine(ScriptEvaluator.class, "   select(" + nextItem.getValue() + ", " + scriptValue.getClass() + ")");
                            return scriptValue.select(nextItem.getValue());
                        }
                    });
                    break;
                // Selects the name first, then applies the token's own child statements as
                // successive index selections on the selected value.
                case IndexReference:
                    promise = promise.flatMap(new Function<ScriptValue, Promise<ScriptValue>>() {
                        @Override
                        public Promise<ScriptValue> apply(ScriptValue previousValue) {
                                return previousValue == null
                                        ? Promises.<ScriptValue>when()
                                        : previousValue.select(nextItem.getValue());
                        }
                    }).flatMap(resolveChildrenScriptValues(nextItem, contextsDao, repositoryDao));
                    break;
                case Method:
                    // The method is looked up while the chain is being built, so an unknown name
                    // aborts the statement before any earlier step has to resolve.
                    final ScriptMethod method = getMethod(nextItem.getValue());
                    if (method == null) {
                        return Promises.when();
                    }

                    promise = promise.flatMap(new Function<ScriptValue, Promise<ScriptValue>>() {
                        @Override
                        public Promise<ScriptValue> apply(ScriptValue prevValue) {
                            // A method is never called on a null receiver; the step resolves empty
                            // instead.
                            if (prevValue == null) {
                                return Promises.when();
                            }
                            return executeMethod(method, prevValue, nextItem, contextsDao, repositoryDao);
                        }
                    });
                    break;
                // Any other child type cannot follow a value, so the statement resolves empty.
                default:
                    return Promises.when();
            }
        }

        if (promise == null) {
            return Promises.when();
        }

        return promise;
    }

    /**
     * Resolves the first item of a statement. A Number token is parsed as a long; if parsing
     * fails, for example on "12.5" or on a value beyond the long range, the error is logged and
     * the token falls through to the String handling below. Returns null, not a promise, for a
     * method name that is not found and for any other token type.
     */
    private Promise<ScriptValue> doStatementItem(final ScriptToken scriptToken, final ContextsDao contextsDao, final RepositoryDao repositoryDao) {
        if (scriptToken == null) {
            return Promises.when();
        }
        logService.fine(ScriptEvaluator.class, "doStatementItem(" + scriptToken.getSource() + ", type=" + scriptToken.getType() + ")");
        if (scriptToken.getType() == ScriptTokenType.Number) {
            try {
                return Promises.when(new ScriptNumberValue(Long.valueOf(scriptToken.getValue())));
            } catch (NumberFormatException ignored) {
                logService.error(StringUtils.format("Provided number %s is not a valid long", scriptToken.getValue()), ignored);
            }
        }

        switch (scriptToken.getType()) {
            // A string or unparseable number is tried as a variable name first and falls back to
            // its literal text, so "abc" with no variable called abc yields the string "abc".
            case String:
            case Number: // continue as a fallback
                return getVariable(scriptToken.getValue(), contextsDao, repositoryDao)
                        .map(new Function<ScriptValue, ScriptValue>() {
                            @Override
                            public ScriptValue apply(ScriptValue originalValue) {
                                return originalValue == null
                                        ? new ScriptStringValue(scriptToken.getValue(), jsonEngine, logService)
                                        : originalValue;
                            }
                        });
            // A reference has no literal fallback: an unresolved reference yields null.
            case Reference:
                return getVariable(scriptToken.getValue(), contextsDao, repositoryDao);
            // Looks up the variable, then applies the token's child statements as index selections
            // on it.
            case IndexReference:
                return getVariable(scriptToken.getValue(), contextsDao, repositoryDao)
                        .flatMap(resolveChildrenScriptValues(scriptToken, contextsDao, repositoryDao));
            case Method:
                final ScriptMethod method = getMethod(scriptToken.getValue());
                if (method != null) {
                    // A method at the start of a statement has no receiver, so null is passed as
                    // the value.
                    return executeMethod(method, null, scriptToken, contextsDao, repositoryDao);
                }
        }
        return null;
    }

    /**
     * Returns a step that applies each child statement of the token in order as an index: the
     * current value is saved, the child is evaluated, and its string form selects from the saved
     * value. For children c1 and c2 the result is value.select(c1).select(c2), and a child
     * resolving to null leaves the value unchanged. The step returns null rather than a promise
     * for a null value. Each child statement is started while the chain is built, so only the
     * selections run one after another.
     */
    private Function<ScriptValue, Promise<ScriptValue>> resolveChildrenScriptValues(final ScriptToken scriptToken, final ContextsDao contextsDao, final RepositoryDao repositoryDao) {
        return new Function<ScriptValue, Promise<ScriptValue>>() {
            @Override
            public Promise<ScriptValue> apply(ScriptValue value) {
                if (value == null) {
                    return null;
                }

                Promise<ScriptValue> promise = Promises.<ScriptValue>when(value);
                if (!Objects.isNullOrEmpty(scriptToken.getChildren())) {
                    for (final ScriptToken token : scriptToken.getChildren()) {
                        // A new holder per child lets each selection callback see the value
                        // produced by its own preceding step.
                        final Holder<ScriptValue> previousChildrenTokenValue = Holder.empty();
                        promise = promise.assignTo(previousChildrenTokenValue)
                                .flatMap(evaluateStatement(token, contextsDao, repositoryDao)
                                        .doOnResolve(tokenValueSetter(token)))
                                .flatMap(new Function<ScriptValue, Promise<ScriptValue>>() {
                                    @Override
                                    public Promise<ScriptValue> apply(ScriptValue input) {
                                        if (input == null) {
                                            return Promises.when(previousChildrenTokenValue.value);
                                        }

                                        // Indexes are selected by their string form, so a numeric
                                        // index 2 selects "2".
                                        return previousChildrenTokenValue.value.select(input.toString());
                                    }
                                });
                    }
                }

                return promise;
            }
        };
    }

    @Override
    public Promise<ScriptValue> readFromRepo(final String path, final EntityTo parent, final RepositoryDao repositoryDao, final ContextsDao contextsDao) {
        if (StringUtils.isBlank(path)) {
            return Promises.when();
        }

        return repositoryDao.find(path, parent)
                .flatMap(new Function<EntityTo, Promise<ScriptValue>>() {
                    @Override
                    public Promise<ScriptValue> apply(final EntityTo entity) {
                        logService.fine(ScriptEvaluator.class, "readFromRepo(path=" + path + ", parent=" + parent + ")=" + entity);
                        if (entity == null) {
                            return Promises.when();
                        }

                        logService.fine(ScriptEvaluator.class, "  found=" + entity.getType());
                        switch (entity.getType()) {
                            case Project:
                            case Service:
                            case Scenario:
                                return Promises.<ScriptValue>when(new RepositoryRecordReference(ScriptEvaluator.this, entity, contextsDao, repositoryDao));
                            case Request:
                                // The container is filled in step by step as the request and
                                // response parts resolve below.
                                final RequestContainerJsonReference requestContainerJsonReference = new RequestContainerJsonReference(jsonEngine.newJsonObject(), jsonEngine);
                                requestContainerJsonReference.setName(entity.getName());

                                final Promise<HttpResponseTo> lastResponse = lastResponseProvider.apply(entity.getId());
                                logService.fine(ScriptEvaluator.class, "  found last response=" + lastResponse);
                                // With no last response provider result, the JSON carries only the
                                // request name, not the request details.
                                if (lastResponse == null) {
                                    return Promises.<ScriptValue>when(new ScriptJsonValue(requestContainerJsonReference.asJSON(), logService, jsonEngine));
                                } else {
                                    // A holder is needed because the response reference is created
                                    // inside a later callback but attached to the container in
                                    // doFinally.
                                    final Holder<ResponseJSONReference> responseReferenceHolder = Holder.empty();
                                    // Relies on every Request-typed entity being an HttpRequestTo;
                                    // any other implementation would throw ClassCastException
                                    // here.
                                    HttpRequestTo requestTo = (HttpRequestTo)entity;
                                    // Builds the request reference from the request's method,
                                    // headers, URI and body, attaches it to the container, and
                                    // only then waits for the last response.
                                    return RequestJSONReference.create(jsonEngine, ScriptEvaluator.this, contextsDao, repositoryDao, requestTo.getMethod(), requestTo.getHeaders(), requestTo.getUri(), requestTo.getBody())
                                            .doOnResolve(new FunctionalUtils.Consumer<RequestJSONReference>() {
                                                @Override
                                                public void consume(RequestJSONReference requestJsonReference) {
                                                    requestContainerJsonReference.setRequest(requestJsonReference);
                                                }
                                            }).flatMap(lastResponse)
                                            .flatMap(new Function<HttpResponseTo, Promise<ResponseBodyTo>>() {
                                                @Override
                                                public Promise<ResponseBodyTo> apply(HttpResponseTo result) {
                                                    logService.fine(ScriptEvaluator.class, "  read response=" + result);
                                                    // The response reference is created even when there
                                                    // is no response, so a null result still yields an
                                                    // empty response object on the container.
                                                    responseReferenceHolder.value = new ResponseJSONReference(jsonEngine.newJsonObject(), jsonEngine, logService);
                                                    if (result == null) {
                                                        return Promises.when();
                                                    }

                                                    logService.fine(ScriptEvaluator.class, "  read body=" + result.getBody());
                                                    responseReferenceHolder.value.setHeaders(result.getHeaders());
                                                    // Status is optional; headers are set before it
                                                    // regardless.
                                                    if (result.getStatus() != null) {
                                                        responseReferenceHolder.value.setStatus(result.getStatus().getCode(), result.getStatus().getMessage());
                                                    }

                                                    if (result.getBody() == null) {
                                                        return Promises.when();
                                                    }

                                                    // A body without a loaded blob is fetched through
                                                    // responseBodyProvider; a body that already has one
                                                    // is used as is.
                                                    if (result.getBody().getBlob() == null) {
                                                        return responseBodyProvider.apply(result.getBody());
                                                    }
                                                    return Promises.when(result.getBody());
                                                }
                                            }).flatMap(new Function<ResponseBodyTo, Promise<String>>() {
                                                @Override
                                                public Promise<String> apply(ResponseBodyTo responseBodyTo) {
                                                    if (responseBodyTo == null) {
                                                        return Promises.when();
                                                    }
                                                    // Reads the body blob as text for the response JSON.
                                                    return BlobUtils.read(blobReader, responseBodyTo.getBlob());
                                                }
                                            }).map(new Function<String, ScriptValue>() {
                                                @Override
                                                public ScriptValue apply(String readBlob) {
                                                    logService.fine(ScriptEvaluator.class, "fetched response body=" + readBlob);
                                                    // The body is stored as the raw text read from the
                                                    // blob.
                                                    responseReferenceHolder.value.setBody(readBlob);
                                                    return new ScriptJsonValue(requestContainerJsonReference.asJSON(), logService, jsonEngine);
                                                }
                                            }).recoverOnReject(new PromiseHandler<Throwable>() {
                                                // Any failure after the container exists still
                                                // yields its JSON with whatever parts were set
                                                // before the failure, so this lookup resolves
                                                // instead of rejecting.
                                                @Override
                                                public Object on(@Nullable Throwable error) {
                                                    return new ScriptJsonValue(requestContainerJsonReference.asJSON(), logService, jsonEngine);
                                                }
                                            }).doFinally(new FunctionalUtils.Consumer<Deferred>() {
                                                @Override
                                                public void consume(Deferred deferred) {
                                                    requestContainerJsonReference.setResponse(responseReferenceHolder.value);
                                                }
                                            });
                                }
                            default:
                                return Promises.when();
                        }
                    }
                });
    }

    /**
     * Evaluates all argument statements concurrently and stores each resolved value on its own
     * argument token. Once all have resolved, it calls the method with the receiver value (null
     * when the method starts the statement) and the arguments in source order.
     */
    private Promise<ScriptValue> executeMethod(final ScriptMethod method,
                                               final ScriptValue value,
                                               final ScriptToken arguments,
                                               final ContextsDao contextsDao,
                                               final RepositoryDao repositoryDao) {
        final List<Promise<ScriptValue>> promiseArguments = Sequence.of(arguments.getChildren())
                .map(new Function<ScriptToken, Promise<ScriptValue>>() {
                    @Override
                    public Promise<ScriptValue> apply(ScriptToken argToken) {
                        return evaluateStatement(argToken, contextsDao, repositoryDao)
                                .doOnResolve(tokenValueSetter(argToken));
                    }
                }).toList();

        return Promises.combine(promiseArguments)
                .flatMap(new Function<List<ScriptValue>, Promise<ScriptValue>>() {
                    @Override
                    public Promise<ScriptValue> apply(List<ScriptValue> arguments) {
                        return method.execute(value, arguments);
                    }
                });
    }

    /**
     * The values list is only checked for emptiness: when it is null or empty the original
     * expression is returned. Otherwise the tokens are concatenated, each Expression token
     * contributing its stored value, or its source text when no value was stored, and every other
     * token contributing its source. For example, a text token "id=" followed by an Expression
     * token holding "42" gives "id=42".
     */
    private String buildExpressionResultFromTokensAndValues(String expression, List<ScriptToken> tokens, List<ScriptValue> values) {
        if (Objects.isNullOrEmpty(values)) {
            return expression;
        }

        StringBuilder output = new StringBuilder();
        for (ScriptToken token : tokens) {
            switch (token.getType()) {
                case Expression:
                    String value = token.getValue();
                    if (value != null) {
                        output.append(value);
                    } else {
                        output.append(token.getSource());
                    }

                    break;
                default:
                    output.append(token.getSource());
            }
        }

        logService.fine(ScriptEvaluator.class, " - result: " + output.toString());
        return output.toString();
    }
}
