/* Stand-in for pjsua2's BuddyInfo. */
package org.pjsip.pjsua2;

/**
 * Read-only buddy URI, subscription state and presence status.
 */
public class BuddyInfo {
    String uri = "";
    int subState = pjsip_evsub_state.PJSIP_EVSUB_STATE_NULL;
    final PresenceStatus presStatus = new PresenceStatus();

    public String getUri() {
        return uri;
    }

    public int getSubState() {
        return subState;
    }

    public PresenceStatus getPresStatus() {
        return presStatus;
    }
}
