/* Stand-in for pjsua2's IpChangeParam (defaults only). */
package org.pjsip.pjsua2;

public class IpChangeParam {
}
