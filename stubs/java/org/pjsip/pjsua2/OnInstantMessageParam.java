/* Stand-in for pjsua2's OnInstantMessageParam. */
package org.pjsip.pjsua2;

/**
 * No contactUri or rdata, unlike pjsua2's OnInstantMessageParam.
 */
public class OnInstantMessageParam {
    String fromUri = "";
    String toUri = "";
    String msgBody = "";
    String contentType = "";

    public String getFromUri() {
        return fromUri;
    }

    public String getToUri() {
        return toUri;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public String getContentType() {
        return contentType;
    }
}
