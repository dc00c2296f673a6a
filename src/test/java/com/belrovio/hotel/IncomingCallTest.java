/*
 * Checks how the room phone handles incoming calls by having a second SIP account,
 * CallActivityTest.Peer, dial the room's URI. The first test follows one call from ringing,
 * through the CallActivity screen the phone launches, to answer and hang-up. The second checks
 * that a call arriving while another is already ringing is refused without disturbing the first.
 */
package com.belrovio.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belrovio.hotel.CallActivityTest.Peer;
import com.belrovio.hotel.activity.CallActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IncomingCallTest extends AppTestBase {
    private static final String ROOM = "sip:00000@203.0.113.1";

    @Test
    public void incomingCallRingsOpensScreenAndIsAnsweredThenHungUp() throws Exception {
        CallActivityTest.startPhone();
        Peer guest = new Peer("8001");
        guest.dial(ROOM);
        waitFor(() -> guest.state(0) == 3);
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = nextStarted(CallActivity.class)) != null);
        // The launch intent must carry FLAG_ACTIVITY_NEW_TASK, which Android requires when an
        // activity is started from a context that is not an activity.
        assertTrue((opened[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The screen is built from the very intent the phone sent, so it shows the caller 8001 and
        // offers pickup.
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, opened[0]).setup().get();
        TextView state = screen.findViewById(R.id.textViewCallState);
        TextView accept = screen.findViewById(R.id.buttonAccept);
        assertEquals(screen.getString(R.string.call_incoming), state.getText().toString());
        assertEquals("8001", ((TextView) screen.findViewById(R.id.textViewPeer)).getText().toString());
        assertEquals(screen.getString(R.string.call_pickup), accept.getText().toString());

        // Accepting connects both sides and hides the accept button.
        accept.performClick();
        waitFor(() -> guest.state(0) == 5 && state.getText().toString().equals(screen.getString(R.string.call_connected)));
        assertEquals(View.GONE, accept.getVisibility());

        screen.findViewById(R.id.buttonHangup).performClick();
        waitFor(() -> guest.state(0) == 6);
        // Hanging up from the room ends the guest's call with SIP status 603 Decline and closes
        // the screen.
        assertEquals(603, guest.calls.get(0).getInfo().getLastStatusCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void secondIncomingCallIsRefused() throws Exception {
        CallActivityTest.startPhone();
        Peer guest = new Peer("8001");
        Peer other = new Peer("8002");
        guest.dial(ROOM);
        waitFor(() -> guest.state(0) == 3);
        other.dial(ROOM);
        // The second caller's call ends, while the first caller's call keeps the state it had
        // while ringing.
        waitFor(() -> other.state(0) == 6);
        assertEquals(3, guest.state(0));
    }
}
