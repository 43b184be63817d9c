/*
 * Immutable lexeme for one quoted string whose escapes are already resolved; its index is the
 * position of the opening quote, getType reports QuotedString whatever the content, and the kept
 * quote char lets the scanner count escaped quotes when it advances.
 */
package org.tordefen.dhc.script.scanner.lex;

// quoted string, stripped of its quotes
public final class StringLexeme implements ScriptLexeme {

    final String value;
    final Character quote;
    final int index;

    /**
     * Leaves the quote null, so getQuote returns null.
     */
    public StringLexeme(String value, int index) {
        this(value, index, null);
    }

    public StringLexeme(String value, int index, Character quote) {
        this.value = value;
        this.index = index;
        this.quote = quote;
    }

    @Override
    public String getValue() {
        return value;
    }

    public Character getQuote() {
        return quote;
    }

    @Override
    public ScriptLexType getType() {
        return ScriptLexType.QuotedString;
    }
    
    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "[type: " + getType() + ", value: '" + value + "', index: '" + index
                + "']";
    }
}
