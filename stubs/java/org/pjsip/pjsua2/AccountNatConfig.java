/* Stand-in for pjsua2's AccountNatConfig. */
package org.pjsip.pjsua2;

/**
 * Unlike pjsua2's class, has no readObject/writeObject and only these settings.
 */
public class AccountNatConfig {
    private int sipOutboundUse = 1;
    private boolean iceEnabled;

    public int getSipOutboundUse() {
        return sipOutboundUse;
    }

    public void setSipOutboundUse(int value) {
        sipOutboundUse = value;
    }

    public boolean getIceEnabled() {
        return iceEnabled;
    }

    public void setIceEnabled(boolean value) {
        iceEnabled = value;
    }
}
