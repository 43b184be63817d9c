/*
 * Kinds of form field: plain text and file first, then the HTML5 input types.
 */
package org.tordefen.dhc.html.form;

public enum FormItemType {

    Text, File,

    Search,
    Tel,
    Url,
    Email,
    DateTime,
    Date,
    Month,
    Week,
    Time,
    DateTimeLocal,
    Number,
    Range,
    Color,
    Checkbox,
    Image
    ;

}
