/* Stand-in for pjsua2's pjsip_evsub_state: subscription states, pjsip numbering. */
package org.pjsip.pjsua2;

/**
 * Subscription states as int constants, NULL 0 up to UNKNOWN 6.
 */
public final class pjsip_evsub_state {
    public static final int PJSIP_EVSUB_STATE_NULL = 0;
    public static final int PJSIP_EVSUB_STATE_SENT = 1;
    public static final int PJSIP_EVSUB_STATE_ACCEPTED = 2;
    public static final int PJSIP_EVSUB_STATE_PENDING = 3;
    public static final int PJSIP_EVSUB_STATE_ACTIVE = 4;
    public static final int PJSIP_EVSUB_STATE_TERMINATED = 5;
    public static final int PJSIP_EVSUB_STATE_UNKNOWN = 6;
}
