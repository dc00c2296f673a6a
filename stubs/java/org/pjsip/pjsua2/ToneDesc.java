/* Stand-in for pjsua2's ToneDesc: one tone (two frequencies, on and off durations). */
package org.pjsip.pjsua2;

public class ToneDesc {
    private short freq1;
    private short freq2;
    private short onMsec;
    private short offMsec;

    public void setFreq1(short value) {
        freq1 = value;
    }

    public void setFreq2(short value) {
        freq2 = value;
    }

    public void setOn_msec(short value) {
        onMsec = value;
    }

    public void setOff_msec(short value) {
        offMsec = value;
    }

    boolean isValid() {
        return freq1 > 0 && onMsec > 0 && freq2 >= 0 && offMsec >= 0;
    }
}
