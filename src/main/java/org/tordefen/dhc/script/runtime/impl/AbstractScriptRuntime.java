/*
 * Resolves script variable paths and supplies script method instances by name. At construction it
 * fills a name-to-method map with one instance per method, each wired to the platform services it
 * needs. A path is first expanded against the variables of the selected context; if that yields
 * nothing, the path is looked up in the repository instead. A repository hit becomes either a
 * navigable reference for projects, services and scenarios, or a JSON snapshot of a request joined
 * with its last response. Subclasses supply the context, the last-response lookup and the loading
 * of response bodies, which the request snapshot chain calls in that order.
 */
package org.tordefen.dhc.script.runtime.impl;

import java.util.HashMap;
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
import org.tordefen.dhc.script.runtime.ScriptMethod;
import org.tordefen.dhc.script.runtime.ScriptRuntime;
import org.tordefen.dhc.script.runtime.ScriptValue;
import org.tordefen.dhc.script.value.ScriptJsonValue;
import org.tordefen.dhc.script.value.ScriptStringValue;
import org.tordefen.dhc.utils.BlobUtils;
import org.tordefen.dhc.utils.ContextToHelper;
import org.tordefen.dhc.utils.Function;
import org.tordefen.dhc.utils.FunctionalUtils;
import org.tordefen.dhc.utils.Holder;
import org.tordefen.dhc.utils.Maybe;
import org.tordefen.dhc.utils.Nullable;
import org.tordefen.dhc.utils.StringUtils;

public abstract class AbstractScriptRuntime implements ScriptRuntime {

    final BlobReader blobReader;
    final JsonEngine jsonEngine;
    final LogService log;
    final ContextsDao contextsDao;
    final RepositoryDao repositoryDao;
    /**
     * Keyed by script method name and filled only in the constructor; getMethod reads it with no
     * locking, and a HashMap is not thread-safe if it is later changed.
     */
    final Map<String, ScriptMethod> methods;

    public AbstractScriptRuntime(
            Base64 base64, CryptoApi crypto,
            JsonEngine jsonEngine,
            RandomValueGenerator randomValueGenerator,
            BlobReader blobReader,
            ContextsDao contextsDao,
            RepositoryDao repositoryDao,
            LogService log) {

        this.jsonEngine = jsonEngine;
        this.blobReader = blobReader;
        this.contextsDao = contextsDao;
        this.repositoryDao = repositoryDao;
        this.log = log;
        this.methods = new HashMap<>();
        // The keys follow the ScriptMethod.Type constant names, and "size" is an extra key with no
        // Type constant that gets its own LengthMethod instance, so "length" and "size" act alike.
        methods.put("random", new RandomNumberMethod(randomValueGenerator));
        methods.put("uuid", new UUIDGeneratorMethod(jsonEngine, log));
        methods.put("jsonPath", new JsonPathMethod(jsonEngine, log));
        methods.put("string", new StringMethod(jsonEngine, log));
        methods.put("substring", new SubStringMethod(jsonEngine, log));
        methods.put("base64", new Base64Method(base64, jsonEngine, log));
        methods.put("md5", new MD5Method(crypto, jsonEngine, log));
        methods.put("hmac", new HMACMethod(crypto, jsonEngine, log));
        methods.put("concat", new ConcatMethod(jsonEngine, log));
        methods.put("lower", new LowerMethod(jsonEngine, log));
        methods.put("upper", new UpperMethod(jsonEngine, log));
        // TimestampMethod and RandomNumberMethod receive no JsonEngine or LogService, unlike most
        // of the other methods.
        methods.put("timestamp", new TimestampMethod());
        methods.put("length", new LengthMethod(jsonEngine));
        methods.put("size", new LengthMethod(jsonEngine));
    }

    protected abstract Promise<ContextTo> getContext();
    protected abstract Promise<ResponseBodyTo> fetchResponseBody(ResponseBodyTo body);
    protected abstract Promise<HttpResponseTo> findLastResponse(String requestId);

    @Override
    public Promise<ScriptValue> getVariable(final String path,
                                            final ContextsDao contextsDao,
                                            final RepositoryDao repositoryDao) {
        // A null or blank path returns Promises.when() with no value, without reading the context
        // or the repository.
        if (StringUtils.isBlank(path)) {
            return Promises.when();
        }
        log.fine(AbstractScriptRuntime.class, "getVariable('" + path + "')");

        log.fine(AbstractScriptRuntime.class, " contextsDao is " + contextsDao);
        // The contextsDao and repositoryDao parameters shadow the fields of the same names, so
        // this method always uses the DAOs the caller passes and never the ones given to the
        // constructor.
        return contextsDao.readSelected()
                .map(new Function<ContextTo, Maybe<ScriptValue>>() {
                    @Override
                    public Maybe<ScriptValue> apply(ContextTo context) {
                        // With no selected context the result is an empty Maybe, and the flatMap
                        // below then falls back to the repository.
                        if (context == null) {
                            return Maybe.empty();
                        }
                        // A null from expandVariables means the path did not resolve against the
                        // context variables; any non-null text, even an empty string, counts as
                        // found and is wrapped as a string value.
                        final String p = ContextToHelper.expandVariables(context.getVariables(), path);
                        if (p == null) {
                            return Maybe.empty();
                        }
                        final ScriptValue scriptValue = new ScriptStringValue(p, jsonEngine, log);
                        return Maybe.of(scriptValue);
                    }
                })
                .flatMap(new Function<Maybe<ScriptValue>, Promise<ScriptValue>>() {
                    @Override
                    public Promise<ScriptValue> apply(Maybe<ScriptValue> found) {
                        if (found.isPresent()) {
                            return Promises.when(found.get());
                        }
                        // The fallback passes the original unexpanded path and a null parent, so
                        // the repository search starts at the top level and not under any entity.
                        return readFromRepo(path, null, repositoryDao);
                    }
                })
                .onError(new PromiseHandler<Throwable>() {
                    // Errors from the context read, the expansion or the repository lookup end
                    // here; the handler only logs and returns null.
                    @Override
                    public Object on(@Nullable Throwable error) {
                        log.fine(AbstractScriptRuntime.class, "Failed to execute stuff " + error.getMessage());
                        return null;
                    }
                })
                ;
    }

    /**
     * Shared with RepositoryRecordReference, which calls it with its own entity as the parent so
     * that dotted navigation continues relative to that record.
     */
    Promise<ScriptValue> readFromRepo(final String path, final EntityTo parent, final RepositoryDao repositoryDao) {
        if (StringUtils.isBlank(path)) {
            return Promises.when();
        }
        return repositoryDao.find(path, parent)
                .flatMap(new Function<EntityTo, Promise<ScriptValue>>() {
                    @Override
                    public Promise<ScriptValue> apply(final EntityTo entity) {
                        log.fine(AbstractScriptRuntime.class, "readFromRepo(path=" + path + ", parent=" + parent + ")=" + entity);
                        // A path that finds no entity resolves with no value instead of rejecting.
                        if (entity == null) {
                            return Promises.when();
                        }
                        log.fine(AbstractScriptRuntime.class, "  found=" + entity.getType());
                        switch (entity.getType()) {
                            // Projects, services and scenarios become a reference that can be
                            // selected into further, not a materialised value.
                            case Project:
                            case Service:
                            case Scenario:
                                return Promises.when(new RepositoryRecordReference(AbstractScriptRuntime.this, entity, repositoryDao));
                            case Request:
                                // The container starts with only the request name; the request and
                                // response parts are attached below only when a last-response
                                // promise exists.
                                final RequestContainerJsonReference requestContainerJsonReference = new RequestContainerJsonReference(jsonEngine.newJsonObject(), jsonEngine);
                                requestContainerJsonReference.setName(entity.getName());
                                // findLastResponse may return null instead of a promise; in that
                                // case the value is the container holding just the name.
                                final Promise<HttpResponseTo> lastResponse = findLastResponse(entity.getId());
                                log.fine(AbstractScriptRuntime.class, "  found last response=" + lastResponse);
                                if (lastResponse == null) {
                                    return Promises.when(new ScriptJsonValue(
                                                    requestContainerJsonReference.asJSON(),
                                                    log,
                                                    jsonEngine)
                                    );
                                }
                                final RequestJSONReference requestJSONReference = new RequestJSONReference(jsonEngine.newJsonObject(), jsonEngine);
                                // The entity is cast to HttpRequestTo on the basis of its Request
                                // type; a Request entity of any other class would throw
                                // ClassCastException here.
                                requestJSONReference.setMethod(((HttpRequestTo) entity).getMethod());
                                requestJSONReference.setHeaders(((HttpRequestTo) entity).getHeaders());
                                requestJSONReference.setUri(((HttpRequestTo) entity).getUri());
                                requestJSONReference.setBody(((HttpRequestTo) entity).getBody());
                                requestContainerJsonReference.setRequest(requestJSONReference);
                                // The anonymous handlers need an effectively final variable, so
                                // the response reference travels through this Holder; the first
                                // step fills it and both the body step and doFinally read it.
                                final Holder<ResponseJSONReference> responseReferenceHolder = Holder.empty();
                                return lastResponse.flatMap(new Function<HttpResponseTo, Promise<ResponseBodyTo>>() {
                                            @Override
                                            public Promise<ResponseBodyTo> apply(final HttpResponseTo result) {
                                                log.fine(AbstractScriptRuntime.class, "  read response=" + result);
                                                // The response reference is created before the null
                                                // check, so a request whose last response resolves
                                                // to null still gets an empty response object
                                                // attached by doFinally.
                                                responseReferenceHolder.value = new ResponseJSONReference(jsonEngine.newJsonObject(), jsonEngine, log);
                                                if (result == null) {
                                                    return Promises.when();
                                                }
                                                log.fine(AbstractScriptRuntime.class, "  read body=" + result.getBody());
                                                responseReferenceHolder.value.setHeaders(result.getHeaders());
                                                // The status is written only when present, taking
                                                // both the code and the message from the same status
                                                // object.
                                                if (result.getStatus() != null) {
                                                    responseReferenceHolder.value.setStatus(result.getStatus().getCode(),
                                                            result.getStatus().getMessage());
                                                }
                                                if (result.getBody() == null) {
                                                    return Promises.when();
                                                }
                                                // A body with no blob yet is loaded through the
                                                // subclass's fetchResponseBody; a body that already
                                                // carries a blob is passed on as it is.
                                                if (result.getBody().getBlob() == null) {
                                                    return fetchResponseBody(result.getBody());
                                                }
                                                return Promises.when(result.getBody());
                                            }
                                        })
                                        .flatMap(new Function<ResponseBodyTo, Promise<String>>() {
                                            @Override
                                            public Promise<String> apply(ResponseBodyTo responseBodyTo) {
                                                if (responseBodyTo == null) {
                                                    return Promises.when();
                                                }
                                                // The body blob is read as text through the
                                                // BlobReader given at construction.
                                                return BlobUtils.read(blobReader, responseBodyTo.getBlob());
                                            }
                                        })
                                        .map(new Function<String, ScriptValue>() {
                                            @Override
                                            public ScriptValue apply(String readBlob) {
                                                log.fine(AbstractScriptRuntime.class, "fetched response body=" + readBlob);
                                                // The body is stored as the raw string read from the
                                                // blob; ResponseJSONReference decides how it is
                                                // represented.
                                                responseReferenceHolder.value.setBody(readBlob);
                                                return new ScriptJsonValue(
                                                        requestContainerJsonReference.asJSON(),
                                                        log,
                                                        jsonEngine);
                                            }
                                        })
                                        .recoverOnReject(new PromiseHandler<Throwable>() {
                                            // Any rejection in the chain, from the response
                                            // lookup, the body fetch or the blob read, still
                                            // yields the container, so a failed body read gives a
                                            // request snapshot with no body instead of an error.
                                            @Override
                                            public Object on(@Nullable Throwable error) {
                                                return new ScriptJsonValue(
                                                        requestContainerJsonReference.asJSON(),
                                                        log,
                                                        jsonEngine);
                                            }
                                        })
                                        .doFinally(new FunctionalUtils.Consumer<Deferred>() {
                                            // Runs on both the success path and the recovered
                                            // path, attaching whatever response reference the
                                            // first step built; if the response promise rejects
                                            // before that step runs, the holder is still null
                                            // here.
                                            @Override
                                            public void consume(Deferred deferred) {
                                                requestContainerJsonReference.setResponse(responseReferenceHolder.value);
                                            }
                                        })
                                        ;
                            // Entity types other than the four handled above resolve with no
                            // value.
                            default:
                                break;
                        }
                        return Promises.when();
                    }
                });
    }

    @Override
    public ScriptMethod getMethod(String method) {
        // The name is trimmed before the lookup, so " md5 " finds the MD5 method; the lookup is
        // still case-sensitive, and an unknown name returns null from the map.
        return methods.get(method.trim());
    }

}
