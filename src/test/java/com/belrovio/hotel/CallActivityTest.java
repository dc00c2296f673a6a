/*
 * Exercises the dial-pad screen against real pjsua2 calls. Each test starts PluginService and
 * waits until its phone exists, registers a Peer account where a call needs one, and builds
 * CallActivity with a controller kept for lifecycle steps. The tests type digits, dial 8001 or a
 * speed-dial number, and then act either from the peer side (answering with 180 or 200, hanging
 * up) or from the screen (DTMF, hang-up). They pump the main looper until the other side reflects
 * the change.
 */
package com.belrovio.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.belrovio.hotel.activity.CallActivity;
import com.belrovio.hotel.service.PluginService;

import org.junit.Test;
import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.OnDtmfDigitParam;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallActivityTest extends AppTestBase {

    /** The other party: an account of the SIP stand-in that keeps the calls it gets or makes. */
    static class Peer extends Account {
        /**
         * Calls and digits are added from pjsua2 callbacks while the test thread reads them in
         * waitFor. A copy-on-write list and StringBuffer let both sides proceed without explicit
         * locking.
         */
        final List<Call> calls = new CopyOnWriteArrayList<>();
        final StringBuffer dtmf = new StringBuffer();

        Peer(String user) throws Exception {
            AccountConfig cfg = new AccountConfig();
            cfg.setIdUri("sip:" + user + "@203.0.113.1");
            create(cfg);
        }

        @Override
        public void onIncomingCall(OnIncomingCallParam prm) {
            // Each incoming call is wrapped so that the digits it carries accumulate in dtmf.
            calls.add(new Call(this, prm.getCallId()) {
                @Override
                public void onDtmfDigit(OnDtmfDigitParam p) {
                    dtmf.append(p.getDigit());
                }
            });
        }

        Call dial(String uri) throws Exception {
            // Call id -1 creates a new outgoing call object that makeCall then starts.
            Call c = new Call(this, -1);
            c.makeCall(uri, new CallOpParam(true));
            calls.add(c);
            return c;
        }

        void answer(int code) throws Exception {
            CallOpParam p = new CallOpParam();
            p.setStatusCode(code);
            // This always answers the first call. 180 makes the dialing screen show ringing, and
            // 200 connects it.
            calls.get(0).answer(p);
        }

        /** State of call i (pjsip_inv_state), -1 while there is none. */
        int state(int i) {
            try {
                // getInfo can throw once the call has ended and been torn down, which is reported
                // as -1 like "no call yet". In pjsip_inv_state, 2 is an incoming INVITE and 6 is
                // disconnected.
                return calls.size() > i ? calls.get(i).getInfo().getState() : -1;
            } catch (Exception e) {
                return -1;
            }
        }
    }

    static void startPhone() throws InterruptedException {
        // create() runs onCreate synchronously, but the phone is set later from other work, hence
        // the wait.
        Robolectric.buildService(PluginService.class).create();
        waitFor(() -> PluginService.phone != null);
    }

    private ActivityController<CallActivity> controller;
    private CallActivity screen;

    private CallActivity dialPad() throws InterruptedException {
        startPhone();
        // The controller is kept so a test can pause and resume the live screen.
        controller = Robolectric.buildActivity(CallActivity.class).setup();
        return screen = controller.get();
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void dial8001() {
        tap(R.id.dtmf8);
        tap(R.id.dtmf0);
        tap(R.id.dtmf0);
        tap(R.id.dtmf1);
        tap(R.id.buttonAccept);
    }

    @Test
    public void digitsBuildNumberAndDeleteRemovesThem() throws Exception {
        dialPad();
        assertEquals("", text(R.id.textViewPeer));
        assertEquals(screen.getString(R.string.call_input), ((TextView) screen.findViewById(R.id.textViewPeer)).getHint());
        // While the number is empty, the hint is shown and the delete button is hidden.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.buttonDigitDel).getVisibility());
        tap(R.id.dtmf4);
        tap(R.id.dtmfa);
        tap(R.id.dtmfb);
        // dtmfa types "*" and dtmfb types "#".
        assertEquals("4*#", text(R.id.textViewPeer));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonDigitDel).getVisibility());
        tap(R.id.buttonDigitDel);
        assertEquals("4*", text(R.id.textViewPeer));
        tap(R.id.buttonDigitDel);
        tap(R.id.buttonDigitDel);
        assertEquals("", text(R.id.textViewPeer));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.buttonDigitDel).getVisibility());

        // Accepting with an empty number only toasts the input hint, and hang-up finishes the
        // screen.
        tap(R.id.buttonAccept);
        assertEquals(screen.getString(R.string.call_input), ShadowToast.getTextOfLatestToast());
        tap(R.id.buttonHangup);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void dialedPeerRingsAnswersTakesDtmfAndGetsHungUp() throws Exception {
        dialPad();
        Peer peer = new Peer("8001");
        dial8001();
        // The test waits for the INVITE to arrive. Answering earlier would call calls.get(0) on an
        // empty list and throw.
        waitFor(() -> peer.state(0) == 2);
        peer.answer(180);
        waitFor(() -> text(R.id.textViewCallState).equals(screen.getString(R.string.call_ringing)));
        peer.answer(200);
        waitFor(() -> text(R.id.textViewCallState).equals(screen.getString(R.string.call_connected)));
        // DTMF is sent only after the screen shows connected, and the peer's callback collects it.
        tap(R.id.dtmf5);
        waitFor(() -> peer.dtmf.toString().equals("5"));

        tap(R.id.buttonHangup);
        // A hang-up from the screen reaches the peer as a disconnect carrying status 603.
        waitFor(() -> peer.state(0) == 6);
        assertEquals(603, peer.calls.get(0).getInfo().getLastStatusCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void peerHangupEndsTheScreen() throws Exception {
        dialPad();
        Peer peer = new Peer("8001");
        dial8001();
        waitFor(() -> peer.state(0) == 2);
        peer.answer(200);
        waitFor(() -> text(R.id.textViewCallState).equals(screen.getString(R.string.call_connected)));
        // A pause/resume cycle runs before the remote hang-up, so the screen must still end after
        // the lifecycle round trip.
        controller.pause().resume();
        peer.calls.get(0).hangup(new CallOpParam());
        waitFor(() -> screen.isFinishing());
    }

    @Test
    public void withoutPhoneAsksForMicrophoneAndCloses() throws Exception {
        startPhone();
        // The phone is cleared after it started, so the screen finds none, finishes at once and
        // requests the microphone. Granting the permission brings the phone back.
        PluginService.phone = null;
        assertTrue(Robolectric.buildActivity(CallActivity.class).setup().get().isFinishing());
        answerPermissionDialog(true);
        waitFor(() -> PluginService.phone != null);
    }

    @Test
    public void speedDialConfirmsAndCallsStarHashN() throws Exception {
        dialPad();
        // The desk registers as "*#3" so that confirming speed-dial 3 has a target.
        Peer desk = new Peer("*#3");
        tap(R.id.ACT_SCK3);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> desk.state(0) == 2);
    }
}
