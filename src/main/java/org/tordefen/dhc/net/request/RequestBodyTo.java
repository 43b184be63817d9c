/*
 * Request body with a bodyType and separate text, file-blob and form contents, plus the text
 * editor height and an auto-set-length flag. The Boolean and Integer are boxed, so they may be
 * null.
 */
package org.tordefen.dhc.net.request;

import org.tordefen.dhc.html.form.FormTo;
import org.tordefen.dhc.platform.blob.Blob;

public interface RequestBodyTo {
    Boolean getAutoSetLength();

    void setAutoSetLength(Boolean autoSetLength);

    RequestBodyType getBodyType();

    void setBodyType(RequestBodyType bodyType);

    Integer getTextBodyEditorHeight();

    void setTextBodyEditorHeight(Integer textBodyEditorHeight);

    String getTextBody();

    void setTextBody(String textBody);

    Blob getFileBody();

    void setFileBody(Blob fileBody);

    FormTo getFormBody();

    void setFormBody(FormTo formBody);
}
