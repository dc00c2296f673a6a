/* Stand-in for pjsua2's pjsip_transport_type_e. */
package org.pjsip.pjsua2;

/**
 * No IPv6 types such as PJSIP_TRANSPORT_UDP6, unlike pjsua2.
 */
public final class pjsip_transport_type_e {
    public static final int PJSIP_TRANSPORT_UNSPECIFIED = 0;
    public static final int PJSIP_TRANSPORT_UDP = 1;
    public static final int PJSIP_TRANSPORT_TCP = 2;
    public static final int PJSIP_TRANSPORT_TLS = 3;
}
