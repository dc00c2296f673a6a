/* Stand-in for pjsua2's OnIncomingCallParam: bind the call with new Call(account, getCallId()). */
package org.pjsip.pjsua2;

public class OnIncomingCallParam {
    int callId = pjsua2.INVALID_ID;

    public int getCallId() {
        return callId;
    }
}
