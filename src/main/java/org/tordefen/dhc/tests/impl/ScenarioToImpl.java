/*
 * Scenario entity bean: its requests and the names giving the order in which to run them.
 */
package org.tordefen.dhc.tests.impl;

import java.util.List;

import org.tordefen.dhc.model.impl.EntityToImpl;
import org.tordefen.dhc.net.http.request.HttpRequestTo;
import org.tordefen.dhc.tests.ScenarioTo;

/**
 * The constructor fixes the entity type, while the request list and the order list start null and
 * are stored as given, with no copy or cross-check.
 */
public class ScenarioToImpl extends EntityToImpl implements ScenarioTo {
    private static final long serialVersionUID = -3720958657989204912L;

    List<HttpRequestTo> httpRequests;
    /**
     * Holds request names rather than ids: the import test orders "Login", the name of request r1.
     * Nothing here checks that each name matches a request in httpRequests.
     */
    List<String> requestOrder;

    public ScenarioToImpl() {
        // Every new instance reports Type.Scenario without extra setup.
        setType(Type.Scenario);
    }

    @Override
    public List<HttpRequestTo> getHttpRequests() {
        return httpRequests;
    }

    @Override
    public void setHttpRequests(List<HttpRequestTo> httpRequests) {
        this.httpRequests = httpRequests;
    }

    @Override
    public List<String> getRequestOrder() {
        return requestOrder;
    }

    @Override
    public void setRequestOrder(List<String> requestOrder) {
        this.requestOrder = requestOrder;
    }
}
