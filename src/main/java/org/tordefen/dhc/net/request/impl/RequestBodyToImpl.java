/*
 * Plain serializable holder for a request body. bodyType is stored next to the text, file and form
 * fields, but nothing here ties them together, so several can be set at once. The fields are
 * package-private, so code in this package can read and write them directly without the accessors.
 */
package org.tordefen.dhc.net.request.impl;

import java.io.Serializable;

import org.tordefen.dhc.html.form.FormTo;
import org.tordefen.dhc.net.request.RequestBodyTo;
import org.tordefen.dhc.net.request.RequestBodyType;
import org.tordefen.dhc.platform.blob.Blob;

public class RequestBodyToImpl implements RequestBodyTo, Serializable {

    /**
     * A fixed serialVersionUID keeps stored forms readable after recompiling, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -243673872757129042L;

    /**
     * Boxed Boolean and Integer fields can hold null, so callers must check them before unboxing.
     */
    Boolean autoSetLength;
    RequestBodyType bodyType;
    Integer textBodyEditorHeight;
    String textBody;
    /**
     * Serialization writes these fields too, so a non-null Blob or FormTo must be serializable at
     * runtime, or writing fails with NotSerializableException.
     */
    Blob fileBody;
    FormTo formBody;

    @Override
    public Boolean getAutoSetLength() {
        return autoSetLength;
    }

    @Override
    public void setAutoSetLength(Boolean autoSetLength) {
        this.autoSetLength = autoSetLength;
    }

    @Override
    public RequestBodyType getBodyType() {
        return bodyType;
    }

    @Override
    public void setBodyType(RequestBodyType bodyType) {
        this.bodyType = bodyType;
    }

    @Override
    public Integer getTextBodyEditorHeight() {
        return textBodyEditorHeight;
    }

    @Override
    public void setTextBodyEditorHeight(Integer textBodyEditorHeight) {
        this.textBodyEditorHeight = textBodyEditorHeight;
    }

    @Override
    public String getTextBody() {
        return textBody;
    }

    @Override
    public void setTextBody(String textBody) {
        this.textBody = textBody;
    }

    @Override
    public Blob getFileBody() {
        return fileBody;
    }

    @Override
    public void setFileBody(Blob fileBody) {
        this.fileBody = fileBody;
    }

    @Override
    public FormTo getFormBody() {
        return formBody;
    }

    @Override
    public void setFormBody(FormTo formBody) {
        this.formBody = formBody;
    }

}
