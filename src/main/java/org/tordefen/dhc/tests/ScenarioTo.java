/*
 * Scenario entity carrying a list of HTTP requests alongside a separate list of strings held as
 * the request order.
 */
package org.tordefen.dhc.tests;

import java.util.List;

import org.tordefen.dhc.model.EntityTo;
import org.tordefen.dhc.net.http.request.HttpRequestTo;

public interface ScenarioTo extends EntityTo {
    List<HttpRequestTo> getHttpRequests();
    void setHttpRequests(List<HttpRequestTo> httpRequests);
    
    List<String> getRequestOrder();
    void setRequestOrder(List<String> requestOrder);
}
