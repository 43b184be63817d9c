/*
 * Unchecked error for a name that is already taken; it keeps the name and builds its message from
 * a fixed template.
 */
package org.tordefen.dhc.exception;

import org.tordefen.dhc.utils.StringUtils;

public class NameAlreadyUsedException extends RuntimeException {

    public static final String TEMPLATE_NAME_ALREADY_USED = "The name %s is already used.";
    public final String name;

    public  NameAlreadyUsedException(){
        // A null name goes to StringUtils.format unchanged, so the message depends on how that
        // formatter treats null.
        this(null);
    }
    public NameAlreadyUsedException(String name) {
        super(StringUtils.format(TEMPLATE_NAME_ALREADY_USED,name));
        this.name = name;
    }
}
