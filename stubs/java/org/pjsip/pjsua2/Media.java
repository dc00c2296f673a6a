/* Stand-in for pjsua2's Media: base of the media ports. */
package org.pjsip.pjsua2;

public class Media {
    /** Set by delete() of the subclasses that have one; a deleted port can't be used. */
    boolean deleted;
}
