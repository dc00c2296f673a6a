/* Stand-in for pjsua2's AccountVideoConfig. */
package org.pjsip.pjsua2;

/**
 * Unlike pjsua2's class, has no readObject/writeObject and only these settings.
 */
public class AccountVideoConfig {
    private boolean autoShowIncoming;
    private boolean autoTransmitOutgoing;

    public boolean getAutoShowIncoming() {
        return autoShowIncoming;
    }

    public void setAutoShowIncoming(boolean value) {
        autoShowIncoming = value;
    }

    public boolean getAutoTransmitOutgoing() {
        return autoTransmitOutgoing;
    }

    public void setAutoTransmitOutgoing(boolean value) {
        autoTransmitOutgoing = value;
    }
}
