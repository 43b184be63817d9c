/*
 * Contract for turning a script string into a list of parsed tokens.
 */
package org.tordefen.dhc.script.parser;

import java.util.List;

import org.tordefen.dhc.script.parser.token.ScriptToken;

public interface ScriptParser {

    List<ScriptToken> parse(String script);

}
