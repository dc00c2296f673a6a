/* Stand-in for pjsua2's AudioMedia: a conference bridge port (no audio really flows). */
package org.pjsip.pjsua2;

public class AudioMedia extends Media {
    public void startTransmit(AudioMedia sink) throws Exception {
        check(sink);
    }

    public void stopTransmit(AudioMedia sink) throws Exception {
        check(sink);
    }

    private void check(AudioMedia sink) throws Exception {
        if (sink == null || deleted || sink.deleted) {
            throw new Exception("AudioMedia: invalid or deleted media port");
        }
    }

    public static AudioMedia typecastFromMedia(Media media) {
        // Every Media the stand-in hands out is an AudioMedia.
        return media instanceof AudioMedia ? (AudioMedia) media : null;
    }
}
