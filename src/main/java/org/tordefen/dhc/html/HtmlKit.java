/*
 * Contract for escaping text before it is placed into HTML.
 */
package org.tordefen.dhc.html;

public interface HtmlKit {

    public String escape(String input);
}
