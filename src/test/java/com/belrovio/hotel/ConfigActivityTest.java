/*
 * Exercises ConfigActivity under Robolectric through its password dialog and account form, against
 * the phone that PluginService starts. Most tests create the service, wait for HoTel.lastRegStatus
 * to report success, open the activity, answer the dialog, edit the form and press its confirm
 * button. They then check whether the activity finishes, what the "settings" preferences and the
 * static HoTel and MyApp fields hold, and whether registration succeeds. Because the phone, the
 * activity and these checks all read and write the same static fields, each step waits on them
 * before the next. The last two tests open the activity with no phone running, where the
 * microphone permission answer decides between restarting the phone and opening the app's system
 * settings.
 */
package com.belrovio.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrovio.hotel.activity.ConfigActivity;
import com.belrovio.hotel.phone.HoTel;
import com.belrovio.hotel.phone.MyApp;
import com.belrovio.hotel.service.PluginService;
import com.belrovio.hotel.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.Endpoint;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ConfigActivityTest extends AppTestBase {
    /**
     * Value of HoTel.lastRegStatus once the room account has registered; the tests poll for it
     * before reading the form and again after saving.
     */
    private static final String OK = "Registration Successful";

    /**
     * Returns the activity whether or not the typed password was accepted, so callers decide from
     * isFinishing; registration is awaited first because the form's status line is expected to
     * show the successful registration.
     */
    private ConfigActivity openConfig(String password) throws InterruptedException {
        Robolectric.buildService(PluginService.class).create();
        waitFor(() -> HoTel.lastRegStatus.equals(OK));
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // Lets the main looper run so the password dialog is showing before latestDialog is read.
        idle();
        ((TextView) latestDialog().findViewById(R.id.input_text)).setText(password);
        press(DialogInterface.BUTTON_POSITIVE);
        return config;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Clicks the first child of the last child of the view group that holds textViewInfo, which is
     * the confirm button only while the button row stays last in the form and the button stays
     * first in that row.
     */
    private static void pressOk(Activity a) {
        ViewGroup form = (ViewGroup) a.findViewById(R.id.textViewInfo).getParent();
        ((ViewGroup) form.getChildAt(form.getChildCount() - 1)).getChildAt(0).performClick();
    }

    @Test
    public void okSavesAccountThatRestartReadsBack() throws Exception {
        ConfigActivity config = openConfig("CONFIG_PASSWORD");
        assertFalse(config.isFinishing());
        assertEquals("Last status: " + OK, text(config, R.id.textViewInfo));
        assertEquals("sip:00000@203.0.113.1", text(config, R.id.editTextId));
        assertEquals("sip:203.0.113.1", text(config, R.id.editTextProxy));
        assertEquals("00000", text(config, R.id.editTextUsername));
        assertEquals("PASSWORD_PLACEHOLDER", text(config, R.id.editTextPassword));
        assertEquals("http://203.0.113.1:8888/OMS", text(config, R.id.editTextOMS));

        type(config, R.id.editTextId, "sip:8123@203.0.113.1");
        type(config, R.id.editTextProxy, "sip:203.0.113.5");
        type(config, R.id.editTextPassword, "pw8123");
        type(config, R.id.editTextOMS, "http://203.0.113.9/OMS");
        // Only the id, proxy, password and OMS fields were changed before confirming; the username
        // field still holds 00000.
        pressOk(config);
        assertTrue(config.isFinishing());
        assertEquals("8123", new SharedPreferencesUtils(app, "settings").getString("USERNAME"));
        assertEquals("http://203.0.113.9/OMS", MyApp.omsURL);
        // Saving starts a new registration with the edited account, which must also succeed before
        // the phone is torn down below.
        waitFor(() -> HoTel.lastRegStatus.equals(OK));

        // a restarted process reads HoTel.json
        MyApp.ep.libDestroy();
        MyApp.ep = new Endpoint();
        HoTel.app = null;
        MyApp.omsURL = "";
        // The constructor gets account 00000 and password x, so the id, credentials, proxy and OMS
        // URL checked next can only match because they were read back from the saved file.
        new HoTel("0.0.0.0", "203.0.113.1", "00000", "x", app, new Handler(Looper.getMainLooper()));
        assertEquals("sip:8123@203.0.113.1", HoTel.accCfg.getIdUri());
        AuthCredInfo cred = HoTel.accCfg.getSipConfig().getAuthCreds().get(0);
        assertEquals("8123", cred.getUsername());
        assertEquals("pw8123", cred.getData());
        assertEquals("sip:203.0.113.5", HoTel.accCfg.getSipConfig().getProxies().get(0));
        assertEquals("http://203.0.113.9/OMS", MyApp.omsURL);
    }

    @Test
    public void wrongPasswordOrCancelClosesConfig() throws Exception {
        // A rejected password closes the activity instead of leaving the form open.
        assertTrue(openConfig("1234").isFinishing());
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        idle();
        // Cancelling the password dialog closes the activity the same way.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(config.isFinishing());
    }

    @Test
    public void idWithoutRoomNumberFailsRegistration() throws Exception {
        ConfigActivity config = openConfig("CONFIG_PASSWORD");
        // An id with an empty user part leads to a registration the registrar refuses as
        // Unauthorized, and the stored username stays empty.
        type(config, R.id.editTextId, "sip:@203.0.113.1");
        pressOk(config);
        waitFor(() -> HoTel.lastRegStatus.equals("Registration Failed: Unauthorized"));
        assertEquals("", new SharedPreferencesUtils(app, "settings").getString("USERNAME"));

        // This activity is not sent through the password dialog; with its id cleared, pressing
        // confirm closes it.
        ConfigActivity cleared = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        type(cleared, R.id.editTextId, "");
        pressOk(cleared);
        assertTrue(cleared.isFinishing());
    }

    @Test
    public void withoutPhoneGrantedMicrophoneStartsPhone() throws Exception {
        Robolectric.buildService(PluginService.class).create();
        waitFor(() -> PluginService.phone != null);
        // Clearing the static phone makes the activity find no running phone, so it finishes at
        // once and asks for the microphone permission; granting it is expected to start a new
        // phone.
        PluginService.phone = null;
        assertTrue(Robolectric.buildActivity(ConfigActivity.class).setup().get().isFinishing());
        answerPermissionDialog(true);
        waitFor(() -> PluginService.phone != null);
    }

    @Test
    public void withoutPhoneDeniedMicrophoneOpensAppSettings() throws Exception {
        // No service is created here; denying the microphone is expected to open this app's
        // details page in the system settings with a toast and to start no phone.
        Robolectric.buildActivity(ConfigActivity.class).setup();
        answerPermissionDialog(false);
        Intent[] settings = new Intent[1];
        waitFor(() -> (settings[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings[0].getAction());
        assertEquals("package:" + app.getPackageName(), settings[0].getDataString());
        assertEquals(app.getString(R.string.scan_insufficient_rights), ShadowToast.getTextOfLatestToast());
        assertNull(PluginService.phone);
    }
}
