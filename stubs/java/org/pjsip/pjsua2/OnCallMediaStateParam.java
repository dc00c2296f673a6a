/* Stand-in for pjsua2's OnCallMediaStateParam: the media are read with Call.getInfo(). */
package org.pjsip.pjsua2;

public class OnCallMediaStateParam {
}
