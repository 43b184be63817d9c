/*
 * Describes an XPath evaluation outcome: its result type, scalar boolean, number or string values,
 * and a collection of matching nodes.
 */
package org.tordefen.dhc.platform.xml;

import java.util.Collection;

public interface XPathResult {
    XPathResultType getResultType();

    Boolean getBooleanValue();
    Double getNumberValue();
    String getStringValue();

    Collection<XmlNode> getMatchingNodes();
    boolean isEmpty();

    /**
     * Constants naming the kinds of result that getResultType can report.
     */
    public enum XPathResultType {
        Any,
        Number,
        String,
        Boolean,
        UnorderedNodeIterator,
        OrderedNodeIterator,
        UnorderedNodeSnapshot,
        OrderedNodeSnapshot,
        AnyUnorderedNode,
        FirstOrderedNode
    }
}
