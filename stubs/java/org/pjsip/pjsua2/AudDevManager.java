/* Stand-in for pjsua2's AudDevManager: the sound device's capture and playback ports. */
package org.pjsip.pjsua2;

public class AudDevManager {
    private final AudioMedia capture = new AudioMedia();
    private final AudioMedia playback = new AudioMedia();

    AudDevManager() {
    }

    public AudioMedia getCaptureDevMedia() throws Exception {
        return capture;
    }

    public AudioMedia getPlaybackDevMedia() throws Exception {
        return playback;
    }
}
