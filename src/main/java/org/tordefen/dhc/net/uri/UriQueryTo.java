/*
 * Query part: an ordered list of parameters and a delimiter character.
 */
package org.tordefen.dhc.net.uri;

import java.util.List;

public interface UriQueryTo {
    Character getDelimiter();
    void setDelimiter(Character delimiter);

    List<UriQueryParamTo> getItems();
    void setItems(List<UriQueryParamTo> items);
}
