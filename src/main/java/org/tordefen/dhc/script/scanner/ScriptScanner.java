package org.tordefen.dhc.script.scanner;

import org.tordefen.dhc.script.scanner.lex.ScriptLexeme;

public interface ScriptScanner {

    // lookup next lexeme
    ScriptLexeme scan();

    // lookup ${ or { only, everything else is just text
    ScriptLexeme findExpressionBegin();

    // returns source substring between two char indexes. The char that stands at end index is excluded from result.
    String getSource(int start, int end);

    /**
     * Consumes everything from the current index to the end as one Text (or WhiteSpace) lexeme;
     * returns null at end of input.
     */
    ScriptLexeme close();

    /**
     * Char offset where the next lexeme will start.
     */
    int getIndex();

    void setIndex(int index);

    int getLength();

    boolean isEOF();
}
