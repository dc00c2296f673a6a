/* Stand-in for pjsua2's OnRegStateParam: the registrar's answer. */
package org.pjsip.pjsua2;

public class OnRegStateParam {
    int code;
    String reason = "";
    long expiration;

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public long getExpiration() {
        return expiration;
    }
}
