/* Stand-in for pjsua2's CallOpParam: status code for answer/hangup, and the call setting. */
package org.pjsip.pjsua2;

public class CallOpParam {
    private int statusCode;
    private final CallSetting opt;

    public CallOpParam() {
        this(false);
    }

    public CallOpParam(boolean useDefaultCallSetting) {
        opt = new CallSetting(useDefaultCallSetting);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int value) {
        statusCode = value;
    }

    public CallSetting getOpt() {
        return opt;
    }
}
