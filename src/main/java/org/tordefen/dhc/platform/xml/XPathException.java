/*
 * Checked exception declared by XmlEngine.xpath, optionally wrapping an underlying cause.
 */
package org.tordefen.dhc.platform.xml;

public class XPathException extends Exception {

    private static final long serialVersionUID = 6389510984135101418L;

    public XPathException() {
        // The no-argument form passes a null cause.
        this(null);
    }

    public XPathException(Throwable cause) {
        super(cause);
    }
}
