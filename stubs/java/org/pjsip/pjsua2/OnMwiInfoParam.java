/* Stand-in for pjsua2's OnMwiInfoParam (the stand-in never fires onMwiInfo). */
package org.pjsip.pjsua2;

public class OnMwiInfoParam {
    private final SipRxData rdata = new SipRxData();

    public SipRxData getRdata() {
        return rdata;
    }
}
