/* Stand-in for pjsua2's AccountRegConfig. */
package org.pjsip.pjsua2;

/**
 * Unlike pjsua2's class, has no readObject/writeObject and only these settings.
 */
public class AccountRegConfig {
    private String registrarUri = "";
    private long timeoutSec = 300;

    public String getRegistrarUri() {
        return registrarUri;
    }

    public void setRegistrarUri(String value) {
        registrarUri = value;
    }

    public long getTimeoutSec() {
        return timeoutSec;
    }

    public void setTimeoutSec(long value) {
        timeoutSec = value;
    }
}
