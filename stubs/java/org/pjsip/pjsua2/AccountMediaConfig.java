/* Stand-in for pjsua2's AccountMediaConfig. */
package org.pjsip.pjsua2;

/**
 * Unlike pjsua2's class, has no readObject/writeObject and only these settings.
 */
public class AccountMediaConfig {
    private int ipv6Use;
    private int srtpUse;
    private int srtpSecureSignaling = 1;

    public int getIpv6Use() {
        return ipv6Use;
    }

    public void setIpv6Use(int value) {
        ipv6Use = value;
    }

    public int getSrtpUse() {
        return srtpUse;
    }

    public void setSrtpUse(int value) {
        srtpUse = value;
    }

    public int getSrtpSecureSignaling() {
        return srtpSecureSignaling;
    }

    public void setSrtpSecureSignaling(int value) {
        srtpSecureSignaling = value;
    }
}
