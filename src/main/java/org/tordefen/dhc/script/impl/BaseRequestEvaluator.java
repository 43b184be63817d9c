/*
 * Resolves script expressions inside an HTTP request definition through the script service,
 * asynchronously. A public entry point takes the request's clone() and evaluates its URI, method,
 * headers and body. Each part is evaluated in promise callbacks that write the result into the
 * clone. Each part also counts how many of its pieces changed text, and those counts are summed.
 * isDynamic keeps only whether that sum is above zero, while effective returns the filled clone.
 * Throughout, the original request is only read: to compare against evaluated text, and to copy
 * file content and the URI scheme onto the clone.
 */
package org.tordefen.dhc.script.impl;

import static org.tordefen.dhc.async.Promises.combine;
import static org.tordefen.dhc.async.Promises.when;

import java.util.ArrayList;
import java.util.List;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.dao.ContextsDao;
import org.tordefen.dhc.dao.RepositoryDao;
import org.tordefen.dhc.html.form.FormItemTo;
import org.tordefen.dhc.html.form.FormItemType;
import org.tordefen.dhc.model.EntityTo;
import org.tordefen.dhc.net.http.request.HttpMethodDefinition;
import org.tordefen.dhc.net.http.request.HttpRequestTo;
import org.tordefen.dhc.net.request.RequestHeaderTo;
import org.tordefen.dhc.net.uri.UriQueryParamTo;
import org.tordefen.dhc.net.uri.UriSchemeTo;
import org.tordefen.dhc.net.uri.UriTo;
import org.tordefen.dhc.net.uri.UriUtils;
import org.tordefen.dhc.net.uri.impl.UriSchemeToImpl;
import org.tordefen.dhc.script.ScriptService;
import org.tordefen.dhc.utils.BiFunction;
import org.tordefen.dhc.utils.Function;
import org.tordefen.dhc.utils.FunctionalUtils;
import org.tordefen.dhc.utils.Maybe;
import org.tordefen.dhc.utils.Objects;
import org.tordefen.dhc.utils.Sequence;
import org.tordefen.dhc.utils.StringUtils;

/**
 * Subclasses supply the query-string codec; encodeQueryString is applied to query parameters that
 * are not already marked encoded.
 */
public abstract class BaseRequestEvaluator {

    private ContextsDao contextsDao;
    private ScriptService scriptService;

    /**
     * Wraps encodeQueryString as a Function so that evaluateUri can pass it to Maybe.ofThrowable,
     * with orElse keeping the unencoded text as the fallback.
     */
    private final Function<String, String> encoder = new Function<String, String>() {
        @Override
        public String apply(String input) {
            return encodeQueryString(input);
        }
    };

    protected BaseRequestEvaluator(ContextsDao contextsDao, ScriptService scriptService) {
        this.contextsDao = contextsDao;
        this.scriptService = scriptService;
    }


    /**
     * Every expression is resolved with this evaluator's contexts DAO plus the repository DAO
     * passed in by the caller.
     */
    protected Promise<String> evaluate(String expression, RepositoryDao repositoryDao) {
        return scriptService.evaluate(expression, contextsDao, repositoryDao);
    }

    /**
     * With isEvaluated false the value comes back unchanged as an already-resolved promise; this
     * is how the body skips script evaluation when it is disabled.
     */
    protected Promise<String> evaluate(String value, boolean isEvaluated, RepositoryDao repositoryDao) {
        return isEvaluated ? evaluate(value, repositoryDao) : when(value);
    }

    protected abstract String decodeQueryString(String queryString);

    protected abstract String encodeQueryString(String queryString);

    /**
     * Requests are inspected part by part, Scenarios always report true, and any other entity type
     * reports false.
     */
    public Promise<Boolean> isDynamic(final EntityTo entity, RepositoryDao repositoryDao) {
        if (entity.getType() == EntityTo.Type.Request) {
            return isDynamic((HttpRequestTo) entity, repositoryDao);
        }
        return when(entity.getType() == EntityTo.Type.Scenario);
    }

    /**
     * Evaluation writes into a clone and only the resulting count is kept. For example, a host
     * "{{env}}" that resolves to "api.test" yields a count of 1, so this returns true. A null
     * request resolves to false.
     */
    public Promise<Boolean> isDynamic(final HttpRequestTo requestTo, RepositoryDao repositoryDao) {
        if (requestTo == null) {
            return when(false);
        }
        final HttpRequestTo effective = requestTo.clone();
        Promise<Integer> promiseChain = evaluate(requestTo, effective, repositoryDao);
        return promiseChain.map(new Function<Integer, Boolean>() {
            @Override
            public Boolean apply(Integer nbEvaluatedExpressions) {
                return nbEvaluatedExpressions > 0;
            }
        });
    }

    /**
     * A null request resolves to null. Otherwise the promise yields the clone only after every
     * part's callbacks have written their evaluated values into it.
     */
    public Promise<HttpRequestTo> effective(final HttpRequestTo requestTo, RepositoryDao repositoryDao) {
        if (requestTo == null) {
            return when(null);
        }
        final HttpRequestTo effective = requestTo.clone();
        return evaluate(requestTo, effective, repositoryDao).map(new Function<Integer, HttpRequestTo>() {
            @Override
            public HttpRequestTo apply(Integer ignored) {
                return effective;
            }
        });
    }

    // Evaluates all parts of the request into the effective copy and counts the dynamic expressions found.
    private Promise<Integer> evaluate(final HttpRequestTo requestTo, final HttpRequestTo effective, RepositoryDao repositoryDao) {
        // All four part evaluations are started before they are combined, and each one writes into
        // a different area of the effective copy.
        List<Promise<Integer>> nbDynamicExpressionsPromises = new ArrayList<>();

        final Promise<Integer> nbDynamicExpressionsInUri = evaluateUri(requestTo, effective.getUri(), repositoryDao);
        nbDynamicExpressionsPromises.add(nbDynamicExpressionsInUri);
        final Promise<Integer> nbDynamicExpressionsInMethod = evaluateMethod(requestTo, effective.getMethod(), repositoryDao);
        nbDynamicExpressionsPromises.add(nbDynamicExpressionsInMethod);
        final Promise<Integer> nbDynamicExpressionsInHeaders = evaluateHeaders(effective.getHeaders(), repositoryDao);
        nbDynamicExpressionsPromises.add(nbDynamicExpressionsInHeaders);
        final Promise<Integer> nbDynamicExpressionsInBody = evaluateBody(requestTo, effective, repositoryDao);
        nbDynamicExpressionsPromises.add(nbDynamicExpressionsInBody);

        // Sums the per-part counts starting from 0. For example, URI 2, method 0, headers 1 and
        // body 0 give 3.
        return combine(nbDynamicExpressionsPromises).map(new Function<List<Integer>, Integer>() {
            @Override
            public Integer apply(List<Integer> input) {
                return Sequence.of(input).reduce(new BiFunction<Integer, Integer, Integer>() {
                    @Override
                    public Integer apply(Integer nbTotalDynamicExpressions, Integer nbDynamicExpressions) {
                        return nbTotalDynamicExpressions + nbDynamicExpressions;
                    }
                }, 0);
            }
        });
    }

    /**
     * Only custom methods are treated as expressions; a null or standard method contributes 0.
     */
    private Promise<Integer> evaluateMethod(final HttpRequestTo requestTo, final HttpMethodDefinition method, RepositoryDao repositoryDao) {
        if (method != null && method.isCustom()) {
            return evaluate(method.getName(), repositoryDao).map(new Function<String, Integer>() {
                @Override
                public Integer apply(String evaluatedExpression) {
                    // The stored name is upper-cased, but the comparison on the next line uses the
                    // raw result. For example, an original "{{m}}" resolving to "post" stores
                    // "POST" and counts 1, while an original "purge" resolving to "purge" stores
                    // "PURGE" and counts 0.
                    method.setName(evaluatedExpression != null ? evaluatedExpression.toUpperCase() : null);
                    return Objects.equals(requestTo.getMethod().getName(), evaluatedExpression) ? 0 : 1;
                }
            });
        }
        return when(0);
    }

    private Promise<Integer> evaluateBody(final HttpRequestTo requestTo, final HttpRequestTo effective, RepositoryDao repositoryDao) {
        // Without a body or a body type, there is nothing to evaluate.
        if (effective.getBody() == null || effective.getBody().getBodyType() == null) {
            return when(0);
        }
        List<Promise<Boolean>> dynamicExpressionsPromises = new ArrayList<>();
        switch (effective.getBody().getBodyType()) {
            case Text:
                if (!StringUtils.isBlank(effective.getBody().getTextBody())) {
                    // When body evaluation is disabled, the text passes through unchanged and the
                    // callback reports false, so it never adds to the count.
                    dynamicExpressionsPromises.add(evaluate(effective.getBody().getTextBody(), !effective.isBodyEvaluationDisabled(), repositoryDao)
                            .map(new Function<String, Boolean>() {
                                @Override
                                public Boolean apply(String evaluatedExpression) {
                                    effective.getBody().setTextBody(evaluatedExpression);
                                    return !effective.isBodyEvaluationDisabled() && !Objects.equals(requestTo.getBody().getTextBody(), evaluatedExpression);
                                }
                            }));
                }
                break;
            case File:
                // File content is taken from the original request's body and set on the effective
                // body.
                effective.getBody().setFileBody(requestTo.getBody().getFileBody());
                break;
            case Form:
                if (effective.getBody().getFormBody() != null
                        && effective.getBody().getFormBody().getItems() != null
                        && !effective.getBody().getFormBody().getItems().isEmpty()) {
                    // Tracks the item's position so that a File item can take its blob from the
                    // item at the same index in the original form. It is incremented for skipped
                    // items too, which keeps both lists in step; the original form must therefore
                    // have at least as many items as the effective one.
                    int it = 0;
                    for (final FormItemTo item : effective.getBody().getFormBody().getItems()) {
                        if (item == null || !item.isEnabled()) {
                            it++;
                            continue;
                        }
                        if (!StringUtils.isBlank(item.getName())) {
                            final String itemName = item.getName();
                            // The name is captured before evaluation because the callback
                            // overwrites item's name with the result.
                            dynamicExpressionsPromises.add(evaluate(item.getName(), !effective.isBodyEvaluationDisabled(), repositoryDao)
                                    .map(new Function<String, Boolean>() {
                                        @Override
                                        public Boolean apply(String evaluatedExpression) {
                                            item.setName(evaluatedExpression);
                                            return !effective.isBodyEvaluationDisabled() && !Objects.equals(itemName, evaluatedExpression);
                                        }
                                    }));
                        }
                        // Only Text items have their values evaluated; File items instead get
                        // their blob copied from the original, and other types keep their value.
                        if (FormItemType.Text.equals(item.getType()) && !StringUtils.isBlank(item.getValue())) {
                            final String itemValue = item.getValue();
                            dynamicExpressionsPromises.add(evaluate(item.getValue(), !effective.isBodyEvaluationDisabled(), repositoryDao)
                                    .map(new Function<String, Boolean>() {
                                        @Override
                                        public Boolean apply(String evaluatedExpression) {
                                            item.setValue(evaluatedExpression);
                                            return !effective.isBodyEvaluationDisabled() && !Objects.equals(itemValue, evaluatedExpression);
                                        }
                                    }));
                        } else if (FormItemType.File.equals(item.getType())) {
                            // Reads the original request's form by index, relying on it to be
                            // non-null and aligned with the effective item list.
                            item.setBlobValue(requestTo.getBody().getFormBody().getItems().get(it).getBlobValue());
                        }
                        it++;
                    }
                }
                break;
            default:
                break;
        }
        return getNumberOfDynamicExpressions(dynamicExpressionsPromises);
    }

    /**
     * Headers are evaluated whether or not body evaluation is disabled. Null or disabled headers
     * are skipped, and blank names or values are left as they are.
     */
    private Promise<Integer> evaluateHeaders(List<RequestHeaderTo> headers, RepositoryDao repositoryDao) {
        if (Objects.isNullOrEmpty(headers)) {
            return when(0);
        }
        List<Promise<Boolean>> dynamicExpressionsPromises = new ArrayList<>();
        for (final RequestHeaderTo header : headers) {
            if (header == null || !header.isEnabled()) {
                continue;
            }
            if (!StringUtils.isBlank(header.getName())) {
                // The original text is captured because the callback replaces the header's name
                // with the evaluated one.
                final String headerName = header.getName();
                dynamicExpressionsPromises.add(evaluate(header.getName(), repositoryDao)
                        .map(new Function<String, Boolean>() {
                            @Override
                            public Boolean apply(String evaluatedExpression) {
                                header.setName(evaluatedExpression);
                                return !Objects.equals(headerName, evaluatedExpression);
                            }
                        }));
            }
            if (!StringUtils.isBlank(header.getValue())) {
                final String headerValue = header.getValue();
                dynamicExpressionsPromises.add(evaluate(header.getValue(), repositoryDao)
                        .map(new Function<String, Boolean>() {
                            @Override
                            public Boolean apply(String evaluatedExpression) {
                                header.setValue(evaluatedExpression);
                                return !Objects.equals(headerValue, evaluatedExpression);
                            }
                        }));
            }
        }
        return getNumberOfDynamicExpressions(dynamicExpressionsPromises);
    }

    private Promise<Integer> evaluateUri(final HttpRequestTo requestTo, final UriTo requestUri, RepositoryDao repositoryDao) {
        if (requestUri == null) {
            return when(0);
        }
        List<Promise<Boolean>> dynamicExpressionsPromises = new ArrayList<>();

        // The scheme is read from the original request's URI (null when that URI is null) and set
        // on the effective URI before any evaluation.
        final UriSchemeTo originalScheme = FunctionalUtils.ifNotNull(requestTo.getUri(), new Function<UriTo, UriSchemeTo>() {
            @Override
            public UriSchemeTo apply(UriTo uri) {
                return uri.getScheme();
            }
        });
        requestUri.setScheme(originalScheme);
        // Only scheme names that are not supported are treated as expressions; a supported scheme
        // contributes nothing to the count.
        if (originalScheme != null && !UriSchemeToImpl.isSupportedScheme(originalScheme)) {
            dynamicExpressionsPromises.add(evaluate(originalScheme.getName(), repositoryDao)
                    .map(new Function<String, Boolean>() {
                        @Override
                        public Boolean apply(String evaluatedScheme) {
                            // If the result is a supported scheme name, such as "{{proto}}"
                            // resolving to one, the scheme is replaced and always counted.
                            // Otherwise the scheme is cleared and counted only if the text
                            // changed.
                            if (UriSchemeToImpl.isSupportedScheme(evaluatedScheme)) {
                                requestUri.setScheme(UriSchemeToImpl.valueOf(evaluatedScheme));
                                return true;
                            }
                            requestUri.setScheme(null); // unset
                            return !Objects.equals(evaluatedScheme, originalScheme.getName());
                        }
                    }));
        }

        if (!StringUtils.isBlank(requestUri.getHost())) {
            dynamicExpressionsPromises.add(evaluate(requestUri.getHost(), repositoryDao)
                    .map(new Function<String, Boolean>() {
                        @Override
                        public Boolean apply(String evaluatedExpression) {
                            requestUri.setHost(evaluatedExpression);
                            // Change is judged against the original URI's host, so a host
                            // containing no expression evaluates to itself and counts 0.
                            return !Objects.equals(requestTo.getUri().getHost(), evaluatedExpression);
                        }
                    }));
        }
        if (!StringUtils.isBlank(requestUri.getPath())) {
            dynamicExpressionsPromises.add(evaluate(requestUri.getPath(), repositoryDao)
                    .map(new Function<String, Boolean>() {
                        @Override
                        public Boolean apply(String evaluatedExpression) {
                            requestUri.setPath(evaluatedExpression);
                            return !Objects.equals(requestTo.getUri().getPath(), evaluatedExpression);
                        }
                    }));
        }
        if (!StringUtils.isBlank(requestUri.getFragment())) {
            dynamicExpressionsPromises.add(evaluate(requestUri.getFragment(), repositoryDao)
                    .map(new Function<String, Boolean>() {
                        @Override
                        public Boolean apply(String evaluatedExpression) {
                            requestUri.setFragment(evaluatedExpression);
                            return !Objects.equals(requestTo.getUri().getFragment(), evaluatedExpression);
                        }
                    }));
        }
        // Only enabled parameters with non-blank names are evaluated; each parameter's name and
        // value are resolved together and yield a single true or false.
        if (requestUri.getQuery() != null && !Objects.isNullOrEmpty(requestUri.getQuery().getItems())) {
            for (final UriQueryParamTo qp : requestUri.getQuery().getItems()) {
                if (qp == null || !qp.isEnabled()) {
                    continue;
                }
                if (StringUtils.isBlank(qp.getName())) {
                    continue;
                }

                dynamicExpressionsPromises.add(combine(
                        evaluate(qp.getName(), repositoryDao),
                        evaluate(qp.getValue(), repositoryDao),
                        new Promises.CombineCallback<String, String, Boolean>() {
                            @Override
                            public Boolean on(String name, String value) {
                                // Dynamism is decided before encoding, so encoding on its own
                                // never makes a parameter count as dynamic.
                                boolean isDynamic = !Objects.equals(qp.getName(), name) || !Objects.equals(qp.getValue(), value);
                                // Parameters already flagged as encoded keep the evaluated text;
                                // the others go through encodeQueryString, keeping the raw text if
                                // encoding throws.
                                if (qp.isEncoded()) {
                                    qp.setName(name);
                                    qp.setValue(value);
                                } else {
                                    qp.setName(Maybe.ofThrowable(encoder, name).orElse(name));
                                    qp.setValue(Maybe.ofThrowable(encoder, value).orElse(value));
                                }
                                return isDynamic;
                            }
                        }));
            }
        }

        // ensureSchemeIsSet runs only after every URI callback has finished, which matters because
        // the scheme callback may have cleared the scheme.
        return getNumberOfDynamicExpressions(dynamicExpressionsPromises).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer nbOfDynamicExpressions) {
                UriUtils.ensureSchemeIsSet(requestUri);
                return nbOfDynamicExpressions;
            }
        });
    }

    /**
     * Counts the true entries among the combined results; for example, results [true, false, true]
     * give 2.
     */
    private Promise<Integer> getNumberOfDynamicExpressions(List<Promise<Boolean>> dynamicExpressionsPromises) {
        return combine(dynamicExpressionsPromises).map(new Function<List<Boolean>, Integer>() {
            @Override
            public Integer apply(List<Boolean> dynamicExpressions) {
                return Sequence.of(dynamicExpressions).filter(new Sequence.Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean isDynamic) {
                        return isDynamic;
                    }
                }).count();
            }
        });
    }
}
