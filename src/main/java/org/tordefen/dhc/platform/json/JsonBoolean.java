/*
 * A JSON true or false, obtained from JsonValue.isBoolean.
 */
package org.tordefen.dhc.platform.json;

public interface JsonBoolean extends JsonValue {
    boolean booleanValue();
}
