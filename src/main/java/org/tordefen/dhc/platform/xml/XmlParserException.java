/*
 * Checked exception declared by XmlEngine.fromXml, optionally wrapping an underlying cause.
 */
package org.tordefen.dhc.platform.xml;

public class XmlParserException extends Exception {

    private static final long serialVersionUID = 8269662710997623273L;

    public XmlParserException() {
        // Delegates with a null cause, so getCause returns null.
        this(null);
    }

    public XmlParserException(Throwable cause) {
        super(cause);
    }
}
