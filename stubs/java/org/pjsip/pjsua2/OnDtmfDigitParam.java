/* Stand-in for pjsua2's OnDtmfDigitParam. */
package org.pjsip.pjsua2;

public class OnDtmfDigitParam {
    String digit = "";

    public String getDigit() {
        return digit;
    }
}
