/*
 * Declares XML parsing into nodes and XPath evaluation against a node.
 */
package org.tordefen.dhc.platform.xml;

public interface XmlEngine {
    XmlNode fromXml(String rawXml) throws XmlParserException;

    XPathResult xpath(XmlNode node, String select) throws XPathException;
}
