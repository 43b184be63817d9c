/*
 * Request header with enabled, default and virtual flags, and a clone typed as RequestHeaderTo.
 */
package org.tordefen.dhc.net.request;

import org.tordefen.dhc.net.MessageHeaderTo;

public interface RequestHeaderTo extends MessageHeaderTo {
    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean isDefault();

    void setDefault(boolean defaultHeader);

    boolean isVirtual();

    void setVirtual(boolean virtual);

    RequestHeaderTo clone();
}
