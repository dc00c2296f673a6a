/*
 * Plays a looping ringback tone through PJSIP: startRingBackTone builds a dual 440 plus 480 Hz
 * tone, 1000 ms on and 4000 ms off, and sends it to the sound device's playback media;
 * stopRingBackTone stops and frees the generator. Both methods are synchronized on the instance,
 * so a start and a stop never interleave on the shared generator field.
 */
package com.belrovio.hotel.activity;

import android.util.Log;

import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.ToneDesc;
import org.pjsip.pjsua2.ToneDescVector;
import org.pjsip.pjsua2.ToneGenerator;

class RingBackTone {
    public static final int kSPRingbackInterval     = 4000;

    public static final int  kSPRingbackOnDuration  = 1000;
    public static final int  kSPRingbackFrequency1  = 440;
    public static final int  kSPRingbackFrequency2  = 480;
    public static final int  kSPRingbackCount       = 1;
    public static final int  kSPRingbackOffDuration = 4000;
    private ToneDesc toneDesc;
    private ToneGenerator toneGenerator;
    private ToneDescVector toneDescVector;


    protected synchronized void startRingBackTone() {
        toneDesc = new ToneDesc();
        toneGenerator = new ToneGenerator();
        toneDescVector = new ToneDescVector();
        // The short casts keep every value intact, since all are below 32767.
        toneDesc.setFreq1((short)kSPRingbackFrequency1);
        toneDesc.setFreq2((short)kSPRingbackFrequency2);
        toneDesc.setOn_msec((short)kSPRingbackOnDuration);
        toneDesc.setOff_msec((short)kSPRingbackOffDuration);
        toneDescVector.add(toneDesc);
        try {
            toneGenerator.createToneGenerator();
            // Passing true makes the tone list repeat until stop is called.
            toneGenerator.play(toneDescVector, true);
            toneGenerator.startTransmit(Endpoint.instance().audDevManager().getPlaybackDevMedia());
        } catch (Exception e) {
            Log.e("HoTelPluginService", "ringback tone failed", e);
        }
    }
    protected synchronized void stopRingBackTone() {
        try {
            // The null check lets stop run before any start, or twice; nulling the field after
            // delete makes a second call do nothing.
            if (toneGenerator != null) {
                toneGenerator.stop();
                toneGenerator.delete();
                toneGenerator = null;
            }
        } catch (Exception e) {
            Log.e("HoTelPluginService", e.getMessage());
        }
    }
}
