/*
 * Stand-in for the host's XML engine: parsing with the JDK's DOM parser and XPath 1.0 with the
 * JDK's javax.xml.xpath, evaluated for whatever kind of result the expression gives.
 */
package org.tordefen.dhc.stubs;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathEvaluationResult;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathNodes;

import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

import org.tordefen.dhc.platform.xml.XPathException;
import org.tordefen.dhc.platform.xml.XPathResult;
import org.tordefen.dhc.platform.xml.XmlEngine;
import org.tordefen.dhc.platform.xml.XmlNode;
import org.tordefen.dhc.platform.xml.XmlParserException;

public class JdkXmlEngine implements XmlEngine {

    @Override
    public XmlNode fromXml(String rawXml) throws XmlParserException {
        try {
            // The JDK defaults apply, so the factory is not namespace-aware and the parsed nodes
            // carry no namespace URI.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new ErrorHandler() {
                @Override
                public void warning(SAXParseException exception) {
                }

                @Override
                public void error(SAXParseException exception) throws SAXParseException {
                    // Rethrowing turns recoverable errors into parse failures, where the JDK
                    // parser would otherwise only report them and go on.
                    throw exception;
                }

                @Override
                public void fatalError(SAXParseException exception) throws SAXParseException {
                    throw exception;
                }
            });
            return new DomNode(builder.parse(new InputSource(new StringReader(rawXml))));
        } catch (Exception e) {
            throw new XmlParserException(e);
        }
    }

    @Override
    public XPathResult xpath(XmlNode node, String select) throws XPathException {
        try {
            // With no result type given, the JDK picks the kind from the expression, so a count or
            // a comparison yields a number or a boolean, not nodes.
            return new Result(XPathFactory.newInstance().newXPath().evaluateExpression(select, ((DomNode) node).node));
        } catch (XPathExpressionException e) {
            throw new XPathException(e);
        }
    }

    /**
     * toString() is the node serialised as XML; an attribute or a text node gives its value.
     */
    static class DomNode implements XmlNode {
        final Node node;

        DomNode(Node node) {
            this.node = node;
        }

        @Override
        public String getName() {
            return node.getNodeName();
        }

        @Override
        public String toString() {
            if (node.getNodeType() == Node.ATTRIBUTE_NODE || node.getNodeType() == Node.TEXT_NODE
                    || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                return node.getNodeValue();
            }
            try {
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                // The JDK transformer writes an XML declaration by default, which would otherwise
                // come before the text of every serialised element.
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                StringWriter writer = new StringWriter();
                transformer.transform(new DOMSource(node), new StreamResult(writer));
                return writer.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A node set is an ordered snapshot; a scalar has no matching nodes. A result is empty when it
     * selects no node, or is an empty string, NaN or false.
     */
    static class Result implements XPathResult {
        final XPathEvaluationResult<?> result;
        final List<XmlNode> nodes = new ArrayList<XmlNode>();

        Result(XPathEvaluationResult<?> result) {
            this.result = result;
            if (result.value() instanceof XPathNodes) {
                for (Node node : (XPathNodes) result.value()) {
                    nodes.add(new DomNode(node));
                }
            } else if (result.value() instanceof Node) {
                nodes.add(new DomNode((Node) result.value()));
            }
        }

        @Override
        public XPathResultType getResultType() {
            switch (result.type()) {
                case BOOLEAN:
                    return XPathResultType.Boolean;
                case NUMBER:
                    return XPathResultType.Number;
                case STRING:
                    return XPathResultType.String;
                case NODE:
                    return XPathResultType.FirstOrderedNode;
                case NODESET:
                    return XPathResultType.OrderedNodeSnapshot;
                default:
                    return null;
            }
        }

        @Override
        public Boolean getBooleanValue() {
            return result.value() instanceof Boolean ? (Boolean) result.value() : null;
        }

        @Override
        public Double getNumberValue() {
            return result.value() instanceof Number ? ((Number) result.value()).doubleValue() : null;
        }

        @Override
        public String getStringValue() {
            return result.value() instanceof String ? (String) result.value() : null;
        }

        @Override
        public Collection<XmlNode> getMatchingNodes() {
            return nodes;
        }

        @Override
        public boolean isEmpty() {
            Object value = result.value();
            if (value instanceof String) {
                return ((String) value).isEmpty();
            }
            if (value instanceof Double) {
                return ((Double) value).isNaN();
            }
            if (value instanceof Boolean) {
                return !((Boolean) value);
            }
            return nodes.isEmpty();
        }
    }
}
