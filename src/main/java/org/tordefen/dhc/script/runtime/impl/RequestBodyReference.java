/*
 * Accessors for a request body held in three forms: text together with its editor height, a file
 * blob, and a form. Each form is set and read separately.
 */
package org.tordefen.dhc.script.runtime.impl;

import org.tordefen.dhc.html.form.FormTo;
import org.tordefen.dhc.platform.blob.Blob;

public interface RequestBodyReference {
	Integer getTextBodyEditorHeight();

	void setTextBodyEditorHeight(Integer height);

	String getTextBody();

	void setTextBody(String textBody);

	Blob getFileBody();

	void setFileBody(Blob file);

	FormTo getFormBody();

	void setFormBody(FormTo form);
}
