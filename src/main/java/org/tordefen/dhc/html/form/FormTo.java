/*
 * Mutable form model made of an item list, an encoding and a flag for overriding the content type.
 */
package org.tordefen.dhc.html.form;

import java.util.List;

public interface FormTo {

    public List<FormItemTo> getItems();

    public void setItems(List<FormItemTo> items);

    public boolean getOverrideContentType();

    public void setOverrideContentType(boolean override);

    public String getEncoding();

    public void setEncoding(String enoding);

    /**
     * Creates deep copy of FormTo instance
     */
    public FormTo clone();

}
