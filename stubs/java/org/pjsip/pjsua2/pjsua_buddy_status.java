/* Stand-in for pjsua2's pjsua_buddy_status. */
package org.pjsip.pjsua2;

/**
 * Buddy status codes as ints.
 */
public final class pjsua_buddy_status {
    public static final int PJSUA_BUDDY_STATUS_UNKNOWN = 0;
    public static final int PJSUA_BUDDY_STATUS_ONLINE = 1;
    public static final int PJSUA_BUDDY_STATUS_OFFLINE = 2;
}
