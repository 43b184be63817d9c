/*
 * Read-write contract for a parsed script token: its type, value, child tokens and source text.
 */
package org.tordefen.dhc.script.parser.token;

import java.util.List;

public interface ScriptToken {
	ScriptTokenType getType();

	String getValue();

	void setValue(String string);

	List<ScriptToken> getChildren();

	String getSource();
}
