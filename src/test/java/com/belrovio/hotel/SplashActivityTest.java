/*
 * Covers the two ways SplashActivity can start. On the first launch there is no
 * privacy_policy_accepted flag, so the consent dialog shows. Agreeing stores the flag and starts
 * PluginService, and after the looper runs on it opens TabActivity with USERNAME 8066 and LANGUAGE
 * CN in "settings". On a later launch the flag is already true, so no dialog shows. PluginService
 * goes to the foreground, and TabActivity opens only after a delay of about a second from launch.
 */
package com.belrovio.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.belrovio.hotel.activity.SplashActivity;
import com.belrovio.hotel.activity.TabActivity;
import com.belrovio.hotel.service.PluginService;
import com.belrovio.hotel.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void firstLaunchAgreeStartsServiceThenTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(latestDialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("privacy_policy_accepted", false));
        assertEquals(PluginService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Advances the main looper by one second so the delayed start of TabActivity runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent tabs = shadowOf(splash).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), tabs.getComponent().getClassName());
        SharedPreferencesUtils settings = new SharedPreferencesUtils(app, "settings");
        assertEquals("8066", settings.getString("USERNAME"));
        assertEquals("CN", settings.getString("LANGUAGE"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterLaunchSkipsDialogStartsForegroundServiceThenTabs() {
        // commit() writes the flag synchronously, so it is stored before the activity is built and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("privacy_policy_accepted", true).commit();
        // The time is taken before setup, so the delay below is measured from the start of the
        // launch.
        long launched = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        assertNull(latestDialog());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PluginService.class.getName(), service.getComponent().getClassName());
        // Runs onStartCommand on a service built from the captured intent; a foreground
        // notification exists only if that call started the foreground state.
        PluginService started = Robolectric.buildService(PluginService.class, service).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(started).getLastForegroundNotification());

        // Idles up to 999 ms after launch; if 5 ms have passed already, it idles 994 ms. No
        // activity may start by then, and one must start within the next second, so the delay is
        // above 999 ms and at most about 2 s.
        ShadowLooper.idleMainLooper(launched + 999 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(TabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("8066", new SharedPreferencesUtils(app, "settings").getString("USERNAME"));
        assertTrue(splash.isFinishing());
    }
}
