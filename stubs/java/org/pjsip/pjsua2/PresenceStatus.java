/* Stand-in for pjsua2's PresenceStatus. */
package org.pjsip.pjsua2;

/**
 * No activity, note or rpidId, unlike pjsua2's PresenceStatus.
 */
public class PresenceStatus {
    int status = pjsua_buddy_status.PJSUA_BUDDY_STATUS_UNKNOWN;
    String statusText = "";

    public int getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }
}
