/*
 * Tests Position, which turns a location fix into a city name and fetches that city's weather into
 * the "settings" preferences, both as TabActivity triggers it and when called directly. Location
 * comes from Robolectric's shadow LocationManager and weather over HTTP. Each weather check waits
 * on WIND, so the other keys are expected to be written no later than it.
 */
package com.belrovio.hotel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.belrovio.hotel.activity.SplashActivity;
import com.belrovio.hotel.activity.TabActivity;
import com.belrovio.hotel.model.Position;
import com.belrovio.hotel.utils.SharedPreferencesUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;

public class PositionTest extends AppTestBase {

    private SharedPreferencesUtils settings() {
        return new SharedPreferencesUtils(app, "settings");
    }

    private ShadowLocationManager location() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void callTabStoresCityAndWeatherOfLastFix() throws Exception {
        // With GPS enabled, fine location granted and a last known fix, opening TabActivity looks
        // up the city at latitude 31.23, longitude 121.47 and stores its weather in Chinese.
        location().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        location().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        SplashActivity.isMobile = true;
        settings().putValues(new SharedPreferencesUtils.ContentValue("LANGUAGE", "CN"));
        Robolectric.buildActivity(TabActivity.class).setup();

        waitFor(() -> settings().getString("WIND") != null);
        assertEquals("上海市", settings().getString("CITY"));
        assertEquals("白天: 多云    夜间: 小雨", settings().getString("WEATHER"));
        assertEquals("温度: 8°C - 14°C", settings().getString("TEMP"));
        assertEquals("东南 风力3级 风速15km/h", settings().getString("WIND"));
        assertEquals("4", settings().getString("CODE_DAY"));

        // the update asked for with the lookup comes once and leaves no listener behind
        location().simulateLocation(fix);
        idle();
        assertEquals(0, location().getLocationUpdateListeners().size());
    }

    @Test
    public void englishWeatherAndUnknownCityLeavesItUnchanged() throws Exception {
        // With language EN the condition names come back in English, while the surrounding labels
        // and the wind text stay as shown.
        settings().putValues(new SharedPreferencesUtils.ContentValue("LANGUAGE", "EN"));
        new Position(app).setWeather("北京市");
        waitFor(() -> settings().getString("WIND") != null);
        assertEquals("白天: Sunny    夜间: Clear", settings().getString("WEATHER"));
        assertEquals("NW 风力4级 风速24km/h", settings().getString("WIND"));

        // An unknown city is refused, and the values stored for Beijing, including CODE_DAY 0,
        // must stay.
        new Position(app).setWeather("Atlantis");
        // wait until okhttputils' client has handed the refusal to its callback
        Field client = OkHttpUtils.class.getDeclaredField("client");
        // The client is a private static field, so it is made accessible and read with a null
        // instance.
        client.setAccessible(true);
        OkHttpClient http = (OkHttpClient) client.get(null);
        waitFor(() -> http.dispatcher().runningCallsCount() == 0);
        // Runs anything the failure callback posted to the main looper before the stored values
        // are checked.
        idle();
        assertEquals("白天: Sunny    夜间: Clear", settings().getString("WEATHER"));
        assertEquals("0", settings().getString("CODE_DAY"));
    }

    @Test
    public void noProviderOrNoPermissionOnlyToasts() {
        // With both providers off, getLocation only shows the cannot-locate toast.
        location().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        new Position(app).getLocation();
        assertEquals("无法进行定位....", ShadowToast.getTextOfLatestToast());

        // With a provider on but no location permission granted, it shows the missing-permission
        // toast instead.
        location().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        new Position(app).getLocation();
        assertEquals("没有获取位置的权限....", ShadowToast.getTextOfLatestToast());
    }
}
