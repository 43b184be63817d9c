/*
 * Status of a response: a boxed numeric code, which may be null, and its message.
 */
package org.tordefen.dhc.net.http.response;

public interface HttpStatusTo {
    Integer getCode();
    void setCode(Integer code);

    String getMessage();
    void setMessage(String message);
}
