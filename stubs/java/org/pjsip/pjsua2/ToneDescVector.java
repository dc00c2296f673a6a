/* Stand-in for pjsua2's ToneDescVector. */
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class ToneDescVector extends ArrayList<ToneDesc> {
}
