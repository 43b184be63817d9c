/*
 * Script methods take an optional source value and a list of parameter values, and resolve
 * asynchronously to a new ScriptValue. The nested Type enum lists the built-in methods. Each
 * constant pairs a method name with its implementing class, its declared parameters and a
 * standalone flag. Callers find a constant by name through getByName, then read its parameter
 * declarations and its flag.
 */
package org.tordefen.dhc.script.runtime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.platform.CryptoApi;
import org.tordefen.dhc.script.method.Base64Method;
import org.tordefen.dhc.script.method.ConcatMethod;
import org.tordefen.dhc.script.method.HMACMethod;
import org.tordefen.dhc.script.method.HashMethod;
import org.tordefen.dhc.script.method.JsonPathMethod;
import org.tordefen.dhc.script.method.LengthMethod;
import org.tordefen.dhc.script.method.LowerMethod;
import org.tordefen.dhc.script.method.MD5Method;
import org.tordefen.dhc.script.method.RandomNumberMethod;
import org.tordefen.dhc.script.method.StringMethod;
import org.tordefen.dhc.script.method.SubStringMethod;
import org.tordefen.dhc.script.method.TimestampMethod;
import org.tordefen.dhc.script.method.UUIDGeneratorMethod;
import org.tordefen.dhc.script.method.UpperMethod;
import org.tordefen.dhc.utils.EnumUtils;

public interface ScriptMethod {
	public String getName();

	public Promise<ScriptValue> execute(ScriptValue src, List<ScriptValue> params);

	/**
	 * Each parameter declaration has a display name and either a ScriptMethodParameter.Type or a
	 * fixed list of allowed strings, such as the names of every CryptoApi.HashType constant. It
	 * may also take a third string, for example "0" for Start or "$" for JSON path.
	 */
	public enum Type {
		base64(Base64Method.class, new ArrayList<ScriptMethodParameter>(), false),
		hmac(HMACMethod.class, Arrays.asList(
				new ScriptMethodParameter("Cipher", EnumUtils.getEnumNames(CryptoApi.HashType.values())),
				new ScriptMethodParameter("Secret", ScriptMethodParameter.Type.String),
				new ScriptMethodParameter("Output", EnumUtils.getEnumNames(CryptoApi.Output.values()), CryptoApi.Output.Base64.name())
			), false),
		sha(HashMethod.class, Arrays.asList(
				new ScriptMethodParameter("Cipher", EnumUtils.getEnumNames(CryptoApi.HashType.values())),
				new ScriptMethodParameter("Output", EnumUtils.getEnumNames(CryptoApi.Output.values()), CryptoApi.Output.Base64.name())
			), false
		),
		md5(MD5Method.class, new ArrayList<ScriptMethodParameter>(), false),
		upper(UpperMethod.class, new ArrayList<ScriptMethodParameter>(), false),
		lower(LowerMethod.class, new ArrayList<ScriptMethodParameter>(), false),
		string(StringMethod.class, Collections.singletonList(
				new ScriptMethodParameter("Quotes", Arrays.asList("\'", "\""), "\"")
			), false
		),
		substring(SubStringMethod.class, Arrays.asList(
				new ScriptMethodParameter("Start", ScriptMethodParameter.Type.Integer, "0"),
				new ScriptMethodParameter("End", ScriptMethodParameter.Type.Integer)
			), false
		),
		concat(ConcatMethod.class, Collections.singletonList(
				new ScriptMethodParameter("Content", ScriptMethodParameter.Type.String)
			), false
		),
		length(LengthMethod.class, new ArrayList<ScriptMethodParameter>(), false),
		/**
		 * standalone is true only for timestamp, uuid and random; every other constant passes
		 * false.
		 */
		timestamp(TimestampMethod.class, new ArrayList<ScriptMethodParameter>(), true),
		uuid(UUIDGeneratorMethod.class, new ArrayList<ScriptMethodParameter>(), true),
		random(RandomNumberMethod.class, Collections.singletonList(
				new ScriptMethodParameter("Maximum", ScriptMethodParameter.Type.Integer)
			), true),
		jsonPath(JsonPathMethod.class, Collections.singletonList(
				new ScriptMethodParameter("JSON path", ScriptMethodParameter.Type.String, "$")
			), false),
		;

		Class<? extends ScriptMethod> clazz;
		List<ScriptMethodParameter> parameters;
		final boolean standalone;

		/**
		 * Scans values() in declaration order for an exact, case-sensitive name match. So
		 * "jsonPath" resolves, but "jsonpath" or null ends in a RuntimeException that names the
		 * missing type.
		 */
		public static Type getByName(String name) {
			for (Type c : Type.values()) {
				if (c.name().equals(name)) return c;
			}
			throw new RuntimeException("ScriptMethod type " + name + " does not exist.");
		}

		Type(
				Class<? extends ScriptMethod> clazz,
				List<ScriptMethodParameter> parameters,
				boolean standalone) {
			this.clazz = clazz;
			this.parameters = parameters;
			this.standalone = standalone;
		}

		/**
		 * Returns the constant's own list, not a copy, so every caller shares the same list
		 * object. Lists built with Arrays.asList or Collections.singletonList cannot grow.
		 */
		public List<ScriptMethodParameter> getParameters() {
			return parameters;
		}

		public boolean isStandalone() {
			return standalone;
		}
	}
}
