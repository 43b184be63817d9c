/*
 * Splits a template string into a flat list of Text and Expression tokens, where each expression
 * sits between the scanner's ExpressionBegin and ExpressionEnd lexemes. parse asks the scanner for
 * each expression start and hands it to parseExpression; anything that does not parse is folded
 * into merged Text tokens by addTextLex. An expression body is first tried as a dotted statement
 * chain by parseStatement (references, numbers, strings, indexed references and method calls). If
 * that fails, the body is tried as raw legacy context text. The helpers save the scanner index
 * before trying a form and restore it with setIndex when the form does not match, so the next
 * attempt rescans the same lexemes.
 */
package org.tordefen.dhc.script.parser.impl;

import java.util.ArrayList;
import java.util.List;

import org.tordefen.dhc.script.parser.ScriptParser;
import org.tordefen.dhc.script.parser.token.ScriptToken;
import org.tordefen.dhc.script.parser.token.ScriptTokenImpl;
import org.tordefen.dhc.script.parser.token.ScriptTokenType;
import org.tordefen.dhc.script.scanner.ScriptScanner;
import org.tordefen.dhc.script.scanner.impl.ScriptScannerImpl;
import org.tordefen.dhc.script.scanner.lex.ScriptLexType;
import org.tordefen.dhc.script.scanner.lex.ScriptLexeme;
import org.tordefen.dhc.utils.StringUtils;

/**
 * Holds no instance state and all helpers are static, so each parse call builds its own scanner;
 * nested quoted strings are checked by a fresh instance.
 */
public class ScriptParserImpl implements ScriptParser {

    /**
     * '{' and '}' are used here only as single characters: to spot a possible nested expression
     * inside a quoted string and to find the end of a legacy context body.
     */
    public static final char EXPRESSION_START_CHARACTER = '{';
    public static final char EXPRESSION_END_CHARACTER = '}';

    /**
     * Debug dump: one line per token with its type, value and source, and children printed
     * recursively with one more '>' in the prefix per nesting level.
     */
    static void printTokens(List<ScriptToken> tks, String offset) {
        for (ScriptToken tk : tks) {
            System.out.println(offset + " " + tk.getType() + ", " + tk.getValue() + ", " + tk.getSource());
            if (tk.getChildren() != null) {
                printTokens(tk.getChildren(), offset + ">");
            }
        }
    }

    /**
     * Returns an Expression token wrapping either one Statement child or one LegacyContext child,
     * or null when the begin lexeme is missing or neither form is closed by an ExpressionEnd
     * lexeme.
     */
    private static ScriptToken parseExpression(
        ScriptLexeme expressionBeginLex,
        ScriptScanner scanner,
        List<ScriptToken> tokens) {
        if (expressionBeginLex == null || !ScriptLexType.ExpressionBegin.equals(expressionBeginLex.getType())) {
            return null;
        }
        ScriptTokenImpl token = new ScriptTokenImpl();
        token.setType(ScriptTokenType.Expression);
        token.setSourceIndex(expressionBeginLex.getIndex());
        // Position just after the begin lexeme; both alternatives restart from here.
        int scannerIndex = scanner.getIndex();
        ScriptLexeme lex = scanner.scan();
        while (lex != null && ScriptLexType.WhiteSpace.equals(lex.getType())) {
            lex = scanner.scan();
        }
        // Only whitespace up to end of input, so there is no expression to build.
        if (lex == null) {
            scanner.setIndex(scannerIndex);
            return null;
        }
        ScriptToken decl = null;

        //parse main expression
        ScriptTokenImpl declToken = new ScriptTokenImpl();
        declToken.setType(ScriptTokenType.Statement);
        declToken.setSourceIndex(scannerIndex);
        // The Statement's source index is this saved position, so whitespace before the statement
        // is part of its source.
        decl = parseStatement(declToken, lex, scanner);
        if (decl != null) {
            lex = scanner.scan();
            while (lex != null && ScriptLexType.WhiteSpace.equals(lex.getType()))
                lex = scanner.scan();
            // The statement must be followed, after optional whitespace, directly by
            // ExpressionEnd; any other lexeme sends control to the legacy attempt.
            if (lex != null) {
                switch (lex.getType()) {
                    case ExpressionEnd: {
                        declToken.setSource(scanner.getSource(scannerIndex, lex.getIndex()));
                        token.append(decl);
                        // The scanner is now past the end lexeme, so the Expression source covers
                        // begin lexeme through end lexeme.
                        token.setSource(scanner.getSource(token.getSourceIndex(), scanner.getIndex()));
                        return token;
                    }
                }
            }
        }
        scanner.setIndex(scannerIndex);

        //parse legacy context
        ScriptToken legacy = parseLegacyContext(scanner);
        if (legacy != null) {
            // parseLegacyContext leaves the scanner on the end lexeme, so this scan consumes it.
            lex = scanner.scan();
            if (lex != null) {
                switch (lex.getType()) {
                    case ExpressionEnd: {
                        token.append(legacy);
                        token.setSource(scanner.getSource(token.getSourceIndex(), scanner.getIndex()));
                        return token;
                    }
                }
            }
            scanner.setIndex(scannerIndex);
        }
        return null;
    }

    /**
     * Parses one dotted chain starting at lex, appends one token per link to declToken and returns
     * declToken, or returns null on failure. Id becomes Reference, which becomes IndexReference or
     * Method when brackets or parentheses follow; Number stays Number and QuotedString becomes
     * String. On success the scanner is left on the first lexeme after the chain, so the caller
     * scans it next. Example: identifiers a, b, c linked by dots, with b called with one argument,
     * give three sibling children: Reference, Method with one Statement child, Reference.
     */
    private static ScriptToken parseStatement(ScriptTokenImpl declToken, ScriptLexeme lex, ScriptScanner scanner) {
        if (lex == null) {
            return null;
        }
        ScriptTokenImpl refToken = new ScriptTokenImpl();
        // Only identifiers may take brackets or parentheses; after a Number or String those
        // lexemes simply end the chain.
        boolean id = false;
        switch (lex.getType()) {
            case Id: {
                id = true;
                refToken.setType(ScriptTokenType.Reference);
            }
            break;
            case Number: {
                refToken.setType(ScriptTokenType.Number);
            }
            break;
            case QuotedString: {
                // A quoted string holding a '{' before a later '}' is re-parsed by a fresh parser,
                // and if that finds an Expression token this statement fails, which in
                // parseExpression leads to the legacy attempt.
                if (!StringUtils.isBlank(lex.getValue())) {
                    if (lex.getValue().trim().startsWith("{") && lex.getValue().trim().endsWith("}")) {
                        System.out.println("TODO: Is JSON? " + lex.getValue().trim());
                    }
                    int i1 = lex.getValue().indexOf(EXPRESSION_START_CHARACTER);
                    if (i1 != -1) {
                        int i2 = lex.getValue().lastIndexOf(EXPRESSION_END_CHARACTER);
                        if (i2 != -1 && i1 < i2) {
                            //TODO: string escape support
                            ScriptParser parser = new ScriptParserImpl();
                            List<ScriptToken> tks = parser.parse(lex.getValue());
                            if (tks != null && !tks.isEmpty()) {
                                for (ScriptToken tk : tks) {
                                    if (ScriptTokenType.Expression.equals(tk.getType())) {
                                        System.out.println("found expression " + lex);
                                        return null;
                                    }
                                }
                            }
                        }
                    }
                }
                refToken.setType(ScriptTokenType.String);
            }
            break;
            default:
                return null;
        }
        refToken.setValue(lex.getValue());
        refToken.setSourceIndex(lex.getIndex());
        declToken.append(refToken);
        // Position right after the first lexeme; the failure paths below rewind here.
        int sourceIndex = scanner.getIndex();
        lex = scanner.scan();
        // Input ends right after a simple value, so the statement succeeds with the scanner set
        // back to just after that value.
        if (lex == null) {
            refToken.setSource(scanner.getSource(refToken.getSourceIndex(), scanner.getIndex()));
            scanner.setIndex(sourceIndex);
            return declToken;
        }
        switch (lex.getType()) {
            case BracketLeft: {
                if (id) {
                    ScriptTokenImpl argsToken = new ScriptTokenImpl();
                    //one pass per bracket pair, chained brackets are collected together
                    while (true) {
                        lex = scanner.scan();
                        while (lex != null && ScriptLexType.WhiteSpace.equals(lex.getType())) {
                            lex = scanner.scan();
                        }
                        // Each bracket pair takes at most one argument statement; commas are not
                        // handled here.
                        if (lex != null && !ScriptLexType.BracketRight.equals(lex.getType())) {
                            ScriptTokenImpl argToken = new ScriptTokenImpl();
                            argToken.setType(ScriptTokenType.Statement);
                            argToken.setSourceIndex(lex.getIndex());
                            ScriptToken arg = parseStatement(argToken, lex, scanner);
                            if (arg != null) {
                                lex = scanner.scan();
                            }
                            // The source ends at the scanner index minus one, reaching back over
                            // the lexeme just scanned after the argument when that lexeme is one
                            // character long.
                            argToken.setSource(scanner.getSource(argToken.getSourceIndex(), scanner.getIndex() - 1));
                            argsToken.append(argToken);
                            while (lex != null && ScriptLexType.WhiteSpace.equals(lex.getType())) {
                                lex = scanner.scan();
                            }
                        }
                        if (lex != null && ScriptLexType.BracketRight.equals(lex.getType())) {
                            lex = scanner.scan();
                            while (lex != null && ScriptLexType.WhiteSpace.equals(lex.getType())) {
                                lex = scanner.scan();
                            }
                            // A BracketLeft after BracketRight continues the same loop, so two
                            // consecutive bracket pairs with one argument each give one
                            // IndexReference with two Statement children.
                            if (lex != null && ScriptLexType.BracketLeft.equals(lex.getType())) {
                                continue;
                            }
                            // Empty brackets leave a plain Reference with no children.
                            if (argsToken.getChildren() != null && !argsToken.getChildren().isEmpty()) {
                                for (ScriptToken tk : argsToken.getChildren()) {
                                    refToken.append(tk);
                                }
                                refToken.setType(ScriptTokenType.IndexReference);
                            }
                            else
                                refToken.setType(ScriptTokenType.Reference);
                            break;
                        }
                        // No closing bracket: rewind to just after the identifier and fail.
                        scanner.setIndex(sourceIndex);
                        return null;
                    }
                }
            }
            break;
            case ParenthesesLeft: {
                if (id) {
                    lex = scanner.scan();
                    while (lex != null && ScriptLexType.WhiteSpace.equals(lex.getType()))
                        lex = scanner.scan();
                    ScriptTokenImpl argsToken = new ScriptTokenImpl();
                    // Arguments are comma-separated statements; the loop stops at the first lexeme
                    // after an argument that is not a comma.
                    while (lex != null && !ScriptLexType.ParenthesesRight.equals(lex.getType())) {
                        ScriptTokenImpl argToken = new ScriptTokenImpl();
                        argToken.setType(ScriptTokenType.Statement);
                        argToken.setSourceIndex(lex.getIndex());
                        ScriptToken arg = parseStatement(argToken, lex, scanner);
                        if (arg != null) {
                            lex = scanner.scan();
                        }
                        argToken.setSource(scanner.getSource(argToken.getSourceIndex(), scanner.getIndex() - 1));
                        argsToken.append(argToken);
                        while (lex != null && ScriptLexType.WhiteSpace.equals(lex.getType())) {
                            lex = scanner.scan();
                        }
                        if (lex == null || !ScriptLexType.Comma.equals(lex.getType())) {
                            break;
                        }
                        lex = scanner.scan();
                        while (lex != null && ScriptLexType.WhiteSpace.equals(lex.getType())) {
                            lex = scanner.scan();
                        }
                    }
                    // Anything other than ParenthesesRight here, including end of input, rejects
                    // the call.
                    if (lex == null || !ScriptLexType.ParenthesesRight.equals(lex.getType())) {
                        scanner.setIndex(sourceIndex);
                        return null;
                    }
                    if (argsToken.getChildren() != null && !argsToken.getChildren().isEmpty()) {
                        for (ScriptToken tk : argsToken.getChildren()) {
                            refToken.append(tk);
                        }
                    }
                    // An empty argument list still yields Method, with no children.
                    refToken.setType(ScriptTokenType.Method);
                    // Scan past the closing parenthesis so the chain check below sees what follows
                    // the call.
                    lex = scanner.scan();
                }
            }
            break;
        }
        // A bracket or call form must be followed by some lexeme; inside an expression the end
        // lexeme provides it.
        if (lex == null) {
            scanner.setIndex(sourceIndex);
            return null;
        }
        // Start of the dot or terminator, so this link's source stops before it.
        int endIndex = lex.getIndex();
        switch (lex.getType()) {
            case Dot: {
                lex = scanner.scan();
                // The recursion appends the next link to the same declToken, so a chain becomes
                // flat siblings, not nested tokens. Whitespace right after the dot is not skipped
                // and makes the chain fail.
                ScriptToken nextToken = parseStatement(declToken, lex, scanner);
                if (nextToken != null) {
                    refToken.setSource(scanner.getSource(refToken.getSourceIndex(), endIndex));
                    return declToken;
                }
                scanner.setIndex(sourceIndex);
                return null;
            }
            default: {
                // Any other lexeme, whitespace included, ends the chain; the scanner is set back
                // to its start so the caller reads it again.
                refToken.setSource(scanner.getSource(refToken.getSourceIndex(), lex.getIndex()));
                scanner.setIndex(lex.getIndex());
                return declToken;
            }
        }
    }

    /**
     * Accepts the raw text between the begin lexeme and the next ExpressionEnd as a LegacyContext
     * token whose value equals its source. It rejects an empty body and any body that contains
     * another expression start. On success the scanner is left on the end lexeme for the caller to
     * consume.
     */
    private static ScriptToken parseLegacyContext(ScriptScanner scanner) {
        ScriptLexeme lex = scanner.scan();
        if (lex == null || ScriptLexType.ExpressionEnd.equals(lex.getType())) {
            return null;
        }

        ScriptTokenImpl legacy = new ScriptTokenImpl();
        legacy.setType(ScriptTokenType.LegacyContext);
        legacy.setSourceIndex(lex.getIndex());

        scanner.setIndex(lex.getIndex());
        //check if there is an expression begin sequence in between {{}, up to its closing sequence
        int closingIndex = lex.getIndex() + scanner.getSource(lex.getIndex(), scanner.getLength()).indexOf(EXPRESSION_END_CHARACTER);
        // closingIndex is the position of the first '}' after the body start; a begin found before
        // it means another expression start lies inside this body.
        ScriptLexeme expressionBegin = scanner.findExpressionBegin();
        // A Text lexeme comes first when text precedes the opening sequence, which then starts at
        // the scanner's index.
        if (expressionBegin != null && (ScriptLexType.Text.equals(expressionBegin.getType()) ? scanner.getIndex() : expressionBegin.getIndex()) < closingIndex) {
            scanner.setIndex(lex.getIndex());
            return null;
        }
        // findExpressionBegin moved the scanner, so rewind before walking the body.
        scanner.setIndex(lex.getIndex());
        lex = scanner.scan();
        // Reaching end of input without ExpressionEnd gives null.
        while (lex != null) {
            if (ScriptLexType.ExpressionEnd.equals(lex.getType())) {
                //end of the legacy context
                legacy.setSource(scanner.getSource(legacy.getSourceIndex(), lex.getIndex()));
                legacy.setValue(legacy.getSource());
                scanner.setIndex(lex.getIndex());
                return legacy;
            }
            if (ScriptLexType.ExpressionBegin.equals(lex.getType())) {
                //another expression start sequence in between {{}} - not valid
                scanner.setIndex(lex.getIndex());
                return null;
            }
            lex = scanner.scan();
        }
        return null;
    }

    /**
     * Consecutive text spans are merged into the last Text token by concatenating source; the
     * merged token keeps the source index where the combined text starts.
     */
    private static void addTextLex(List<ScriptToken> tokens, ScriptScanner scanner, int beginIndex, int endIndex) {
        //merge texts
        if (!tokens.isEmpty() && ScriptTokenType.Text.equals(tokens.get(tokens.size() - 1).getType())) {
            // The cast holds because every token in this list is created in this class as a
            // ScriptTokenImpl.
            ScriptTokenImpl token = (ScriptTokenImpl) tokens.get(tokens.size() - 1);
            String s = scanner.getSource(beginIndex, endIndex);
            // A Text token without source takes the new span as its whole source.
            if (token.getSource() != null)
                token.setSource(token.getSource().concat(s));
            else
                token.setSource(s);
            return;
        }
        ScriptTokenImpl token = new ScriptTokenImpl();
        token.setType(ScriptTokenType.Text);
        token.setSource(scanner.getSource(beginIndex, endIndex));
        token.setSourceIndex(beginIndex);
        tokens.add(token);
    }

    @Override
    public List<ScriptToken> parse(String script) {
        if (StringUtils.isBlank(script)) {
            return null;
        }
        ScriptScanner scanner = new ScriptScannerImpl(script);
        List<ScriptToken> tokens = new ArrayList<>();
        // The result is either the begin lexeme or, per the legacy check, a Text lexeme for text
        // before it; null ends the loop, and text after the last lexeme is added below.
        ScriptLexeme lex = scanner.findExpressionBegin();
        boolean foundExpression = false;
        while (lex != null) {
            switch (lex.getType()) {
                case ExpressionBegin: {
                    ScriptToken token = parseExpression(lex, scanner, tokens);
                    if (token != null) {
                        // parseExpression only returns Expression tokens, so this records that at
                        // least one expression parsed.
                        foundExpression = foundExpression || ScriptTokenType.Expression.equals(token.getType());
                        tokens.add(token);
                    } else {
                        // A begin that does not open a valid expression is kept as text, from the
                        // begin lexeme up to where the scanner stopped.
                        addTextLex(tokens, scanner, lex.getIndex(), scanner.getIndex());
                    }
                }
                break;
                default: {
                    addTextLex(tokens, scanner, lex.getIndex(), scanner.getIndex());
                }
            }
            lex = scanner.findExpressionBegin();
        }
        if (foundExpression && !tokens.isEmpty()) {
            // Trailing text up to the script length is added only when an expression was found.
            if (!scanner.isEOF()) {
                //remaining output text
                addTextLex(tokens, scanner, scanner.getIndex(), scanner.getLength());
            }
        } else {
            return null;
        }
        return tokens.isEmpty() ? null : tokens;
    }
}
