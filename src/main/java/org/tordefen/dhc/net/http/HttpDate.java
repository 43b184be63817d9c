/*
 * A single-method contract that turns an HTTP-formatted date string into a java.util.Date.
 */
package org.tordefen.dhc.net.http;

import java.util.Date;

/** Parse HTTP date.
 *
 */
public interface HttpDate {

	public Date valueOf(String httpDate);
}
