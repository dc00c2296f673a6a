/* Stand-in for pjsua2's CallMediaInfo: one stream of a call (always audio in the stand-in). */
package org.pjsip.pjsua2;

public class CallMediaInfo {
    int type = pjmedia_type.PJMEDIA_TYPE_AUDIO;
    int status;

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getVideoIncomingWindowId() {
        return pjsua2.INVALID_ID;
    }

    public int getVideoCapDev() {
        return pjsua2.INVALID_ID;
    }
}
