/*
 * Lexeme kinds; blank Text becomes WhiteSpace, and StringLexeme reports QuotedString.
 */
package org.tordefen.dhc.script.scanner.lex;

public enum ScriptLexType {
    QuotedString, Id, Dot, ExpressionBegin, ExpressionEnd, Text, WhiteSpace,
    ParenthesesLeft, ParenthesesRight, BracketLeft, BracketRight, Comma, Number
}
