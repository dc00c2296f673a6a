/* Stand-in for pjsua2's VideoWindow (no video in the stand-in). */
package org.pjsip.pjsua2;

public class VideoWindow {
    public VideoWindow(int win_id) {
    }
}
