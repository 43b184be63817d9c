/*
 * Mutable form field holding a name, a type, an enabled flag, and either a text value or a blob;
 * form deep copies rely on its clone.
 */
package org.tordefen.dhc.html.form;

import org.tordefen.dhc.platform.blob.Blob;

public interface FormItemTo {

    public boolean isEnabled();

    public void setEnabled(boolean enabled);

    public String getName();

    public void setName(String name);

    public String getValue();

    public void setValue(String value);

    public FormItemType getType();

    public void setType(FormItemType type);

    public Blob getBlobValue();

    public void setBlobValue(Blob blob);

    public FormItemTo clone();

}
