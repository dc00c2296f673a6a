/* Stand-in for pjsua2's pjmedia_type. */
package org.pjsip.pjsua2;

/**
 * No APPLICATION or UNKNOWN types, unlike pjsua2.
 */
public final class pjmedia_type {
    public static final int PJMEDIA_TYPE_NONE = 0;
    public static final int PJMEDIA_TYPE_AUDIO = 1;
    public static final int PJMEDIA_TYPE_VIDEO = 2;
}
