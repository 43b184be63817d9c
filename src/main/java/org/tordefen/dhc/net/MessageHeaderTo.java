/*
 * A single message header as a name/value pair, where either part may be null.
 */
package org.tordefen.dhc.net;

import org.tordefen.dhc.utils.Nullable;

public interface MessageHeaderTo {

	@Nullable
	public String getName();

	public void setName(String headerName);

	@Nullable
	public String getValue();

	public void setValue(String headerValue);
}
