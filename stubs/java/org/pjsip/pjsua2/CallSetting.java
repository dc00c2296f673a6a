/* Stand-in for pjsua2's CallSetting: media counts (the stand-in always offers one audio stream). */
package org.pjsip.pjsua2;

public class CallSetting {
    private long audioCount;
    private long videoCount;

    CallSetting(boolean useDefaultValues) {
        if (useDefaultValues) {
            audioCount = 1;
            videoCount = 1;
        }
    }

    public void setAudioCount(long value) {
        audioCount = value;
    }

    public void setVideoCount(long value) {
        videoCount = value;
    }
}
