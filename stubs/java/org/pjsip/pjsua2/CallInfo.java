/* Stand-in for pjsua2's CallInfo: a copy of one call leg's state. */
package org.pjsip.pjsua2;

/**
 * Snapshot of a call leg; getStateText indexes STATE_TEXT by state, so state 5 gives "CONFIRMED".
 */
public class CallInfo {
    private static final String[] STATE_TEXT = {
        "NULL", "CALLING", "INCOMING", "EARLY", "CONNECTING", "CONFIRMED", "DISCONNCTD"
    };

    int id = pjsua2.INVALID_ID;
    int role;
    int state;
    String remoteUri = "";
    int lastStatusCode;
    String lastReason = "";
    final CallMediaInfoVector media = new CallMediaInfoVector();

    public int getId() {
        return id;
    }

    public int getRole() {
        return role;
    }

    public int getState() {
        return state;
    }

    public String getStateText() {
        return STATE_TEXT[state];
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public int getLastStatusCode() {
        return lastStatusCode;
    }

    public String getLastReason() {
        return lastReason;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }
}
