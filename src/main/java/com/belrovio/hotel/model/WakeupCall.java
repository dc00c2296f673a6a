/*
 * Pairs an extension string with a time string, set through the two-argument constructor or the
 * setters; the no-argument constructor leaves both null.
 */
package com.belrovio.hotel.model;

public class WakeupCall {

    private String extn;
    private String time;

    public WakeupCall() {

    }

    public WakeupCall(String extn, String time) {
        this.extn = extn;
        this.time = time;
    }

    public String getExtn() {
        return extn;
    }

    public void setExtn(String extn) {
        this.extn = extn;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
