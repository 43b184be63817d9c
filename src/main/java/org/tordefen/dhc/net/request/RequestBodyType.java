/*
 * Selects between RequestBodyTo's text, file and form bodies.
 */
package org.tordefen.dhc.net.request;

public enum RequestBodyType {
	Text, File, Form
}
