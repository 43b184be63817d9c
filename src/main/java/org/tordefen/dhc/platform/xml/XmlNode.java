/*
 * Minimal node abstraction exposing a name, plus an enumeration of node kinds.
 */
package org.tordefen.dhc.platform.xml;

public interface XmlNode {
    String getName();

    public enum XmlNodeType {
        Element,
        Text,
        ProcessingInstruction,
        Comment,
        Document,
        DocumentType,
        DocumentFragment
    }
}
