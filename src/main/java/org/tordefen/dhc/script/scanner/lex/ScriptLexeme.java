package org.tordefen.dhc.script.scanner.lex;

public interface ScriptLexeme {

    ScriptLexType getType();

    int getIndex();

    // a quoted string is stripped of its quotes
    String getValue();
}
