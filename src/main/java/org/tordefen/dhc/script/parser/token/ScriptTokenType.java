/*
 * Kinds of token the script parser can tag a ScriptToken with.
 */
package org.tordefen.dhc.script.parser.token;

public enum ScriptTokenType {
	Reference,
	String,
	IndexReference,
	Method,
	LegacyContext,
	Expression,
	Statement,
	Text,
	Number
}
