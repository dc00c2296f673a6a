/*
 * Checks the call shortcuts and the weather strip of the mobile TabActivity. Tests that use
 * phoneAndDesk start the phone service and register a desk Peer as user 0 before the tabs are
 * built. A shortcut tap plus its confirmation then shows the microphone disclosure and, once
 * accepted, the permission request. Granting lets the desk ring and CallActivity start; refusing
 * either step dials nothing.
 */
package com.belrovio.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.belrovio.hotel.CallActivityTest.Peer;
import com.belrovio.hotel.activity.CallActivity;
import com.belrovio.hotel.activity.SplashActivity;
import com.belrovio.hotel.activity.TabActivity;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CallTabTest extends AppTestBase {
    private static final String DISCLOSURE = "申请麦克风录音权限告知";

    private TabActivity tabs;

    private Peer phoneAndDesk() throws Exception {
        SplashActivity.isMobile = true;
        CallActivityTest.startPhone();
        // The desk registers before the tabs are built so the shortcut's call has somewhere to go.
        Peer desk = new Peer("0");
        tabs = TabActivityTest.mobileTabs();
        return desk;
    }

    /** Taps a shortcut and confirms its dialog. */
    private void shortcut(int id) {
        tabs.findViewById(id).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static CharSequence dialogTitle() {
        return shadowOf((AlertDialog) latestDialog()).getTitle();
    }

    @Test
    public void shortcutCallsAfterDisclosureAndPermission() throws Exception {
        Peer desk = phoneAndDesk();
        shortcut(R.id.SCK4);
        assertEquals(DISCLOSURE, dialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        answerPermissionDialog(true);
        // State 2 means the INVITE reached the desk.
        waitFor(() -> desk.state(0) == 2);
        assertNotNull(nextStarted(CallActivity.class));
    }

    @Test
    public void deniedMicrophoneOpensSettingsAndNextCallSkipsDisclosure() throws Exception {
        Peer desk = phoneAndDesk();
        shortcut(R.id.SCK1);
        press(DialogInterface.BUTTON_POSITIVE);
        // Denying the permission toasts a message, opens this package's settings page and leaves
        // the desk without a call (-1).
        answerPermissionDialog(false);
        String denied = app.getString(R.string.scan_insufficient_rights);
        waitFor(() -> denied.equals(ShadowToast.getTextOfLatestToast()));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertEquals(-1, desk.state(0));

        // After a denial, the next shortcut skips the disclosure. The confirmation just pressed is
        // the latest dialog and is already dismissed, and the permission request follows directly.
        shortcut(R.id.SCK2);
        assertFalse(latestDialog().isShowing());
        answerPermissionDialog(true);
        waitFor(() -> desk.state(0) == 2);
    }

    @Test
    public void refusedDisclosureDialsNothingAndAsksAgain() throws Exception {
        Peer desk = phoneAndDesk();
        shortcut(R.id.SCK6);
        // Refusing the disclosure starts no permission bridge and places no call. A second tap
        // shows the disclosure again.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(nextStarted(BridgeActivity.class));
        assertEquals(-1, desk.state(0));
        shortcut(R.id.SCK6);
        assertEquals(DISCLOSURE, dialogTitle());
    }

    @Test
    public void withoutPhoneWeatherShowsCallsDropAndFloatOpensDialPad() {
        // No phone service is started here.
        tabs = TabActivityTest.mobileTabs("CITY", "杭州", "TEMP", "12~20℃", "WIND", "东北风 3级", "WEATHER", "多云");
        // The four weather fields must show the given values in order.
        assertEquals("杭州 12~20℃ 东北风 3级 多云",
                text(R.id.city) + " " + text(R.id.temperature) + " " + text(R.id.wind) + " " + text(R.id.weather));
        // Without a phone, confirming a shortcut shows no further dialog.
        shortcut(R.id.SCK3);
        assertFalse(latestDialog().isShowing());
        // The floating call button still opens the dial pad without a phone.
        tabs.findViewById(R.id.call_float).performClick();
        assertNotNull(nextStarted(CallActivity.class));
    }

    private String text(int id) {
        return ((TextView) tabs.findViewById(id)).getText().toString();
    }
}
