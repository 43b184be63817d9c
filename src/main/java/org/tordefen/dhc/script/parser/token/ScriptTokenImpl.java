/*
 * Mutable token built by the script parser: type, value, source text with its start index in the
 * script, and child tokens in the order they were appended.
 */
package org.tordefen.dhc.script.parser.token;

import java.util.ArrayList;
import java.util.List;

public class ScriptTokenImpl implements ScriptToken {
	ScriptTokenType type;
	String value;
	String source;
	int sourceIndex;
	/**
	 * Stays null until the first append.
	 */
	List<ScriptToken> children;

	@Override
	public ScriptTokenType getType() {
		return type;
	}

	public void setType(ScriptTokenType type) {
		this.type = type;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public List<ScriptToken> getChildren() {
		return children;
	}

	public void append(ScriptToken child) {
		if (children == null) {
			children = new ArrayList<ScriptToken>();
		}
		children.add(child);
	}

	@Override
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getSourceIndex() {
		return sourceIndex;
	}

	public void setSourceIndex(int sourceIndex) {
		this.sourceIndex = sourceIndex;
	}
}
