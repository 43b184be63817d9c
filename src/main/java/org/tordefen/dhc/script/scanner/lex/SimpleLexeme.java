/*
 * Immutable lexeme that pairs a kind with the exact source text it matched and the char index
 * where that text starts; the scanner builds one for every token except quoted strings.
 */
package org.tordefen.dhc.script.scanner.lex;

public final class SimpleLexeme implements ScriptLexeme {

    final ScriptLexType type;
    final String value;
    final int index;

    /**
     * Leaves the value null, which toString prints as null.
     */
    public SimpleLexeme(ScriptLexType type, int index) {
        this(type, index, null);
    }

    public SimpleLexeme(ScriptLexType type, int index, String value) {
        this.type = type;
        this.index = index;
        this.value = value;
    }

    @Override
    public ScriptLexType getType() {
        return type;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "[type: " + type + ", value: '" + value + "', index: '" + index + "']";
    }

}
