/*
 * Stand-in for the host's HTML kit: escaping through Apache Commons Text.
 */
package org.tordefen.dhc.stubs;

import org.apache.commons.text.StringEscapeUtils;

import org.tordefen.dhc.html.HtmlKit;

public class CommonsTextHtmlKit implements HtmlKit {

    @Override
    public String escape(String input) {
        return StringEscapeUtils.escapeHtml4(input);
    }
}
