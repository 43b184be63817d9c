/*
 * Any JSON number, whole or fractional, read as a double.
 */
package org.tordefen.dhc.platform.json;

public interface JsonNumber extends JsonValue {
    double doubleValue();
}
