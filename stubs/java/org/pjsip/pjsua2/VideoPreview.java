/* Stand-in for pjsua2's VideoPreview (no video in the stand-in). */
package org.pjsip.pjsua2;

public class VideoPreview {
    public VideoPreview(int dev_id) {
    }
}
