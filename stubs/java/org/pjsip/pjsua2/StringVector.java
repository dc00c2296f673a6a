/* Stand-in for pjsua2's StringVector. */
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class StringVector extends ArrayList<String> {
}
