/* Stand-in for pjsua2's ToneGenerator: keeps its created/playing/deleted state, makes no sound. */
package org.pjsip.pjsua2;

public class ToneGenerator extends AudioMedia {
    private boolean created;
    private boolean playing;

    public void createToneGenerator() throws Exception {
        if (deleted || created) {
            throw new Exception("ToneGenerator: " + (deleted ? "deleted" : "already created"));
        }
        created = true;
    }

    public void play(ToneDescVector tones, boolean loop) throws Exception {
        check();
        if (tones == null || tones.isEmpty()) {
            throw new Exception("ToneGenerator.play: no tone");
        }
        for (ToneDesc t : tones) {
            if (!t.isValid()) {
                throw new Exception("ToneGenerator.play: invalid tone");
            }
        }
        playing = true;
    }

    public void stop() throws Exception {
        check();
        playing = false;
    }

    /**
     * Stays true after play until stop or delete, even without loop, while pjsua2's turns false
     * once the tones end.
     */
    public boolean isBusy() {
        return created && !deleted && playing;
    }

    @Override
    public void startTransmit(AudioMedia sink) throws Exception {
        check();
        super.startTransmit(sink);
    }

    public void delete() {
        deleted = true;
        playing = false;
    }

    private void check() throws Exception {
        if (deleted || !created) {
            throw new Exception("ToneGenerator: " + (deleted ? "deleted" : "not created"));
        }
    }
}
