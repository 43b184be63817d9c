package org.tordefen.dhc.script.scanner.impl;

import org.tordefen.dhc.script.scanner.ScriptScanner;
import org.tordefen.dhc.script.scanner.lex.ScriptLexType;
import org.tordefen.dhc.script.scanner.lex.ScriptLexeme;
import org.tordefen.dhc.script.scanner.lex.SimpleLexeme;
import org.tordefen.dhc.script.scanner.lex.StringLexeme;
import org.tordefen.dhc.utils.StringUtils;

public class ScriptScannerImpl implements ScriptScanner {

    final String script;
    final char[] chars;
    int index;

    public ScriptScannerImpl(String script) {
        this.script = script;
        index = 0;
        chars = script != null ? script.toCharArray() : null;
    }

    static final boolean isAlpha(final char ch) {
        return ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z';
    }

    static final boolean isNumber(final char ch) {
        return ch >= '0' && ch <= '9';
    }

    static final boolean isAlphaNum(final char ch) {
        return isAlpha(ch) || isNumber(ch);
    }

    static final boolean isWS(final char ch) {
        return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
    }

    @Override
    public ScriptLexeme scan() {
        if (isEOF()) {
            return null;
        }

        State state = State.Initial;
        final StringBuilder value = new StringBuilder();
        // Only createLexeme and createStringLexeme advance index, and a closing quote moves it past
        // the whole quoted string, so each lexeme starts where the last one ended.
        for (int i = index; i < chars.length; i++) {
            final char ch = chars[i];
            switch (state) {
                case Number:
                    if(isNumber(ch)) { // digits continue the number
                        value.append(ch);
                        break;
                    }
                    // These delimiters end the number without being consumed, so the next scan
                    // starts on them.
                    if (isWS(ch) || ch == '.' || ch == '}' || ch == '{' || ch == '(' || ch == ')' || ch == ']' || ch == '[' || ch == ',') {
                        return createLexeme(ScriptLexType.Number, value, index);
                    }
                    value.append(ch); // any other char turns the lexeme into plain text
                    state = State.Initial; // go back to Initial state
                    break;
                case Identifier:
                    if (isAlphaNum(ch) || ch == '_') { // only alpha numeric chars with underscore are allowed
                        value.append(ch);
                        break;
                    }
                    // Same delimiter set as for numbers; the delimiter is left for the next scan.
                    if (isWS(ch) || ch == '.' || ch == '}' || ch == '{' || ch == '(' || ch == ')' || ch == ']' || ch == '[' || ch == ',') {
                        return createLexeme(ScriptLexType.Id, value, index);
                    }
                    value.append(ch); // any other char turns the lexeme into plain text
                    state = State.Initial; // go back to Initial state
                    break;
                case Initial: {
                    if (isAlpha(ch) || ch == '_') {
                        // one or more alpha chars qualification as Identifier
                        // no spaces are allowed because valid identifiers is just
                        // a word
                        if (value.length() > 0) { // means we already encountered text
                            value.append(ch);
                        } else { // qualify Identifier by the following alpha or _ chars
                            value.append(ch);
                            state = State.Identifier;
                        }
                    }
                    else if (isNumber(ch)) {
                        if (value.length() > 0) {
                            value.append(ch); // digits inside text stay text
                        } else {
                            value.append(ch);
                            state = State.Number;
                        }
                    }
                    else if (ch == '"') {
                        if (value.length() > 0) { // breaking parsing of text pieces
                            return createLexeme(ScriptLexType.Text, value, index);
                        } else {
                            value.append(ch);
                            state = State.QuotedString;
                        }
                    }
                    else if (ch == '\'') {
                        if (value.length() > 0) { // breaking parsing of text pieces
                            return createLexeme(ScriptLexType.Text, value, index);
                        } else {
                            value.append(ch);
                            state = State.QuotedString;
                        }
                    }
                    else if (ch == '.') {
                        if (value.length() > 0) {
                            return createLexeme(ScriptLexType.Text, value, index);
                        }
                        value.append(ch);
                        return createLexeme(ScriptLexType.Dot, value, index);
                    }
                    else if (ch == ',') {
                        if (value.length() > 0) {
                            return createLexeme(ScriptLexType.Text, value, index);
                        }
                        value.append(ch);
                        return createLexeme(ScriptLexType.Comma, value, index);
                    }

                    else if (ch == '{') {
                        if (value.length() > 0) {
                            return createLexeme(ScriptLexType.Text, value, index);
                        }
                        value.append(ch);
                        return createLexeme(ScriptLexType.ExpressionBegin, value, index);
                    } else if (ch == '}') {
                        if (value.length() > 0) {
                            return createLexeme(ScriptLexType.Text, value, index);
                        }
                        value.append(ch);
                        return createLexeme(ScriptLexType.ExpressionEnd, value, index);
                    }

                    else if (ch == '(') {
                        if (value.length() > 0) {
                            return createLexeme(ScriptLexType.Text, value, index);
                        }
                        value.append(ch);
                        return createLexeme(ScriptLexType.ParenthesesLeft, value, index);
                    } else if (ch == ')') {
                        if (value.length() > 0) {
                            return createLexeme(ScriptLexType.Text, value, index);
                        }
                        value.append(ch);
                        return createLexeme(ScriptLexType.ParenthesesRight, value, index);
                    }

                    else if (ch == '$') {
                        if (value.length() > 0) { // breaking parsing of text pieces
                            return createLexeme(ScriptLexType.Text, value, index);
                        } else {
                            value.append(ch);
                            state = State.DollarExpression;
                        }
                    }

                    else if (ch == '[') {
                        if (value.length() > 0) {
                            return createLexeme(ScriptLexType.Text, value, index);
                        }
                        value.append(ch);
                        return createLexeme(ScriptLexType.BracketLeft, value, index);
                    } else if (ch == ']') {
                        if (value.length() > 0) {
                            return createLexeme(ScriptLexType.Text, value, index);
                        }
                        value.append(ch);
                        return createLexeme(ScriptLexType.BracketRight, value, index);
                    }

                    else if (isWS(ch)) {
                        // Whitespace after real text ends that text; whitespace after whitespace
                        // keeps growing one WhiteSpace run.
                        if (!StringUtils.isBlank(value.toString())) {
                            return createLexeme(ScriptLexType.Text, value, index);
                        }
                        value.append(ch); // continue for forming 'substring' white space sequence
                        // Peek only: the next whitespace char is appended on the next loop pass,
                        // so index stays in step with value length.
                        if((i + 1) < chars.length && isWS(chars[i+1])) {
                            // NOTE: don't use value.append(chars[i+1]),
                            // it leads to unexpected forward shift in char stream and return of the duplicated lexemes
                        } else {
                            return createLexeme(ScriptLexType.Text, value, index);
                        }
                    }

                    else {
                        value.append(ch);
                    }

                    break; // this case is not completed on ending so proceed to next char in text
                }
                case QuotedString: {
                    // NOTE: double backslash is considered as escaped one
                    // and any occurrence of backslash char in a quoted is considered as key for escaped quote

                    if (value.charAt(0) == ch) { // quoted string ends by the same quote char
                        value.append(ch);
                        final ScriptLexeme lex = createStringLexeme(value, index);
                        // every escape dropped from value was consumed too, up to the closing quote
                        index = i + 1;
                        return lex;
                    } else if (ch == '\\') { // consider escaped quote char
                        state = State.EscapedQuote;
                        break;
                    } else {
                        value.append(ch);
                        break; // this case is not completed on ending so proceed to next char
                    }
                }
                case EscapedQuote: {
                    // escaped quote is just replaced by the same quote char:
                    // \\ -> \
                    // \" -> "
                    //
                    if (ch == '\\') {
                        value.append('\\'); // add one backslash, the escape is complete
                        state = State.QuotedString;
                        break;
                    }
                    // Only the opening quote char can be escaped; for any other char the backslash
                    // is kept, e.g. \n stays as two chars.
                    if (value.charAt(0) != ch) { // if can't be escaped, allow
                        value.append('\\'); // append preserved backslash char
                    }
                    // preserve the ordinary char or the quote
                    value.append(ch); // canceling scanning of the escaped quote
                    state = State.QuotedString; // next quote is not escaped, so continue scanning the quoted string
                    break; // this case is not completed on ending so proceed to next char
                }
                case DollarExpression: {
                    if (ch == '{') {
                        value.append(ch);
                        return createLexeme(ScriptLexType.ExpressionBegin, value, index);
                    } else { // $ is not a start of expression so just preserve it
                        value.append(ch);
                        state = State.Initial; // go back to scan for ${
                        break;
                    }
                }
            }
        }

        // tokenize token value whatever it is
        switch (state) {
            case Identifier: {
                return createLexeme(ScriptLexType.Id, value, index);
            }
            case Number: {
                return createLexeme(ScriptLexType.Number, value, index);
            }
            default: {
                // The rest of the input as written, since an unterminated quoted string drops the
                // backslashes of its escapes from value.
                return close();
            }
        }
    }

    /**
     * Skips everything but "{" and "${": text before one is returned first as Text, leaving index
     * on the brace or dollar.
     */
    @Override
    public ScriptLexeme findExpressionBegin() {
        if (isEOF()) {
            return null;
        }

        State state = State.Initial;
        final StringBuilder value = new StringBuilder();

        for (int i = index; i < chars.length; i++) {
            final char ch = chars[i];
            switch (state) {
                case Initial: {
                    if (ch == '{') {
                        if (value.length() > 0) {
                            return createLexeme(ScriptLexType.Text, value, index);
                        }
                        value.append(ch);
                        return createLexeme(ScriptLexType.ExpressionBegin, value, index);
                    }
                    else if (ch == '$') {
                        // The "$" is not appended yet, so text before "${" can be cut off cleanly.
                        state = State.DollarExpression;
                    }
                    else {
                        value.append(ch);
                    }
                    break;
                }
                case DollarExpression: {
                    if (ch == '{') {
                        if (value.length() > 0) {
                            return createLexeme(ScriptLexType.Text, value, index);
                        }
                        value.append('$');
                        value.append(ch);
                        return createLexeme(ScriptLexType.ExpressionBegin, value, index);
                    }
                    // The "$" held back is kept in the text; another "$" may itself start "${".
                    value.append('$');
                    if (ch != '$') {
                        value.append(ch);
                        state = State.Initial;
                    }
                    break;
                }
                default: {
                    throw new IllegalStateException();
                }
            }
        }

        // Returns null, without moving index, when no expression begin is found before the end.
        return null;
    }

    /**
     * Advances index by the value length, so value must hold exactly the consumed chars; blank
     * Text becomes WhiteSpace.
     */
    final ScriptLexeme createLexeme(ScriptLexType type, StringBuilder value, int index) {
        final String stringValue = value.toString();
        ScriptLexeme lex = null;
        if (ScriptLexType.Text.equals(type) && StringUtils.isBlank(stringValue)) {
            lex = new SimpleLexeme(ScriptLexType.WhiteSpace, index, stringValue);
        } else {
            lex = new SimpleLexeme(type, index, stringValue);
        }
        this.index += stringValue.length();
        return lex;
    }

    /**
     * Value keeps both quotes; the lexeme gets the inner part, which is empty for "" or a lone
     * quote.
     */
    final ScriptLexeme createStringLexeme(StringBuilder value, int index) {
        final String quotedString = value.toString();
        String stringValue = "";
        if(quotedString.length() > 2) {
            stringValue = quotedString.substring(1, quotedString.length() - 1);
        }

        StringLexeme lex = new StringLexeme(stringValue, index, Character.valueOf(quotedString.charAt(0)));
        // each quote inside the value stood escaped in the source, so skip its backslash too
        int i = stringValue.indexOf(lex.getQuote());
        while (i != -1) {
            this.index++;
            i = stringValue.indexOf(lex.getQuote(), i + 1);
        }
        // A dropped backslash before a backslash is not counted here; scan moves index past the
        // closing quote itself.
        this.index += quotedString.length();
        return lex;
    }

    @Override
    public final boolean isEOF() {
        // A null script, an empty script and an index past the end all count as end of input.
        return chars == null || chars.length == 0 || index >= chars.length;
    }

    @Override
    public ScriptLexeme close() {
        if (isEOF()) {
            return null;
        } else {
            final StringBuilder value = new StringBuilder();
            value.append(chars, index, chars.length - index);
            return createLexeme(ScriptLexType.Text, value, index);
        }
    }

    @Override
    public String getSource(int start, int end) {
        // Returns null for any range that is empty, reversed or outside the chars, instead of
        // throwing.
        if(start >= 0 && end > 0 && start < end && start < chars.length && end <= chars.length) {
            return String.copyValueOf(chars, start, end - start);
        }
        return null;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void setIndex(int index) {
        // NOTE: char index can be beyond end of char stream
        this.index = index;
    }

    @Override
    public int getLength() {
        // A null script has length 0.
        return chars != null ? chars.length : 0;
    }

    enum State {
        DollarExpression, QuotedString, Identifier, EscapedQuote, Initial, Number
    }

}
