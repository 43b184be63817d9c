/*
 * Serializable bean implementing FormTo with plain fields. Getters and setters pass values through
 * unchanged, and clone builds a new instance item by item.
 */
package org.tordefen.dhc.html.form.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.tordefen.dhc.html.form.FormItemTo;
import org.tordefen.dhc.html.form.FormTo;

public class FormToImpl implements FormTo, Serializable {
    private static final long serialVersionUID = 3403235503306407145L;

    /**
     * The list is stored exactly as given rather than copied, so the caller and this form share
     * it; it stays null until set.
     */
    List<FormItemTo> items;

    boolean overrideContentType;
    String encoding;


    @Override
    public List<FormItemTo> getItems() {
        return items;
    }

    @Override
    public void setItems(List<FormItemTo> items) {
        this.items = items;
    }

    @Override
    public boolean getOverrideContentType() {
        return overrideContentType;
    }

    @Override
    public void setOverrideContentType(boolean b) {
        overrideContentType = b;
    }

    @Override
    public String getEncoding() {
        return encoding;
    }

    @Override
    public void setEncoding(String s) {
        encoding = s;
    }


    @Override
    public FormTo clone() {

        FormToImpl clone = new FormToImpl();
        clone.setEncoding(encoding);
        clone.setOverrideContentType(overrideContentType);
        if(items != null){
            ArrayList<FormItemTo> clonedItems = new ArrayList<FormItemTo>();
            for(FormItemTo item : items){
                clonedItems.add(item.clone());
            }
            clone.setItems(clonedItems);

        }

        return clone;
    }
}
