/*
 * Chooses whether request headers are edited raw or per field.
 */
package org.tordefen.dhc.net.request;

public enum RequestHeadersType {
	/**
	 * use simple input
	 *
	 */
	Raw,

	/**
	 * use field per parameter
	 *
	 */
	Form 
}
