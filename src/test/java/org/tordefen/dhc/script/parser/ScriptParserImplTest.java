/*
 * Checks the token tree built by ScriptParserImpl. The top level is a list of text and expression
 * tokens in source order. Each expression holds a statement whose children are references, methods
 * or index references, and method arguments and index keys are statements again, one level further
 * down.
 */
package org.tordefen.dhc.script.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.tordefen.dhc.script.parser.impl.ScriptParserImpl;
import org.tordefen.dhc.script.parser.token.ScriptToken;
import org.tordefen.dhc.script.parser.token.ScriptTokenType;

class ScriptParserImplTest {

    private final ScriptParser parser = new ScriptParserImpl();

    @Test
    void splitsTextIntoTextAndExpressionTokens() {
        // Five tokens: Hello , {name}, and , ${a.b(1)} and !.
        List<ScriptToken> tokens = parser.parse("Hello {name} and ${a.b(1)}!");

        assertEquals(5, tokens.size());
        assertEquals("Hello ", tokens.get(0).getSource());
        assertEquals(ScriptTokenType.Expression, tokens.get(1).getType());
        assertEquals("{name}", tokens.get(1).getSource());
        // Two levels below the expression, through its statement, sits the reference, whose value
        // is the bare name without braces.
        ScriptToken name = tokens.get(1).getChildren().get(0).getChildren().get(0);
        assertEquals(ScriptTokenType.Reference, name.getType());
        assertEquals("name", name.getValue());

        ScriptToken statement = tokens.get(3).getChildren().get(0);
        assertEquals("${a.b(1)}", tokens.get(3).getSource());
        assertEquals(ScriptTokenType.Reference, statement.getChildren().get(0).getType());
        ScriptToken method = statement.getChildren().get(1);
        assertEquals(ScriptTokenType.Method, method.getType());
        assertEquals("b", method.getValue());
        // Each method argument is wrapped in its own statement, so the number 1 lies two levels
        // below the method token.
        assertEquals(ScriptTokenType.Number, method.getChildren().get(0).getChildren().get(0).getType());
        assertEquals("!", tokens.get(4).getSource());
    }

    @Test
    void textWithoutExpressionGivesNoTokens() {
        // Input with no complete expression gives null, not an empty list; a lone }, a $ or an
        // unclosed { is not enough.
        assertNull(parser.parse("no expression, just a } and a $"));
        assertNull(parser.parse("an open {brace"));
    }

    @Test
    void indexReferenceCarriesItsKeyStatement() {
        ScriptToken statement = parser.parse("${obj[k].c}").get(0).getChildren().get(0);

        // The bracketed key k is held as a statement under the index reference, and .c is the
        // statement's next child.
        ScriptToken index = statement.getChildren().get(0);
        assertEquals(ScriptTokenType.IndexReference, index.getType());
        assertEquals("k", index.getChildren().get(0).getChildren().get(0).getValue());
        assertEquals("c", statement.getChildren().get(1).getValue());
    }
}
