/*
 * Declaration of one script method parameter: its display name, either a value type or a fixed list
 * of allowed values, and an optional default value.
 */
package org.tordefen.dhc.script.runtime;

import java.util.List;

public class ScriptMethodParameter {

	public enum Type {
		String, Integer
	}

	final String name;
	final Type type;
	final List<String> allowedValues;
	final String defaultValue;

	public ScriptMethodParameter(String name, Type type) {
		this(name, type, null);
	}

	public ScriptMethodParameter(String name, Type type, String defaultValue) {
		this(name, type, null, defaultValue);
	}

	public ScriptMethodParameter(String name, List<String> allowedValues) {
		this(name, allowedValues, null);
	}

	public ScriptMethodParameter(String name, List<String> allowedValues, String defaultValue) {
		this(name, null, allowedValues, defaultValue);
	}

	private ScriptMethodParameter(String name, Type type, List<String> allowedValues, String defaultValue) {
		this.name = name;
		this.type = type;
		this.allowedValues = allowedValues;
		this.defaultValue = defaultValue;
	}
}
