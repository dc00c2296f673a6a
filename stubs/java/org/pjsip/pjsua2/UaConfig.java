/* Stand-in for pjsua2's UaConfig. */
package org.pjsip.pjsua2;

/**
 * Lacks maxCalls, nameserver, stunServer and outboundProxies of pjsua2's UaConfig.
 */
public class UaConfig {
    private String userAgent = "";
    private long threadCnt = 1;
    private boolean mainThreadOnly;

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String value) {
        userAgent = value;
    }

    public long getThreadCnt() {
        return threadCnt;
    }

    public void setThreadCnt(long value) {
        threadCnt = value;
    }

    public boolean getMainThreadOnly() {
        return mainThreadOnly;
    }

    public void setMainThreadOnly(boolean value) {
        mainThreadOnly = value;
    }
}
