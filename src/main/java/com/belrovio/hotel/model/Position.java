/*
 * Looks up the device's city and today's weather and stores them in the "settings" preferences.
 * getLocation chooses an enabled provider and checks location permission. When a last known fix
 * exists, it passes the coordinates to setCity, which reverse-geocodes them over HTTP. On success,
 * setCity stores CITY and hands the city name to setWeather, which fetches a one-day forecast and
 * stores WEATHER, CODE_DAY, TEMP and WIND. Both HTTP steps run asynchronously through OkHttpUtils,
 * so getLocation returns before anything is stored, and a request that goes to onError leaves the
 * earlier values in place.
 */
package com.belrovio.hotel.model;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belrovio.hotel.R;
import com.belrovio.hotel.utils.LanguageUtil;
import com.belrovio.hotel.utils.SharedPreferencesUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;
import java.util.Locale;

import okhttp3.Call;

public class Position {
    /**
     * Every method here relies on this context for system services, toasts, string resources and
     * preferences.
     */
    private Context context;

    public Position(Context context) {
        this.context = context;
    }

    /**
     * Needs both an enabled provider and a location permission before it reads a fix; if either is
     * missing it shows a short toast and stops. The single update is requested even after a last
     * known fix has already started a lookup.
     */
    public void getLocation() {
        String locationProvider;

        //获取地理位置管理器
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        //获取所有可用的位置提供器
        List<String> providers = locationManager.getProviders(true);

        // getProviders(true) lists only enabled providers, so GPS is chosen whenever it is on and
        // network is the fallback.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            Toast.makeText(context, "无法进行定位....", Toast.LENGTH_SHORT).show();
            return;
        }

        // Holding either fine or coarse permission is enough to continue; the toast shows only
        // when both are missing.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "没有获取位置的权限....", Toast.LENGTH_SHORT).show();
            return;
        }
        // Returns null when the provider has no cached fix, and then no city or weather lookup
        // starts.
        Location location = locationManager.getLastKnownLocation(locationProvider);
        if (location != null) {
            //用经纬度查询所在城市
            setCity(location.getLatitude() + "", location.getLongitude() + "");
        }

        //绑定监听，只取一次定位，之后监听自动解除
        //参数一，提供器类型
        //参数二，监听
        //参数三，回调所在的Looper，null为当前线程
        locationManager.requestSingleUpdate(locationProvider, locationListener, null);
    }

    /**
     * These callbacks do nothing, so the single update never triggers a lookup; CITY comes only
     * from the last known fix.
     */
    LocationListener locationListener = new LocationListener() {

        //位置发生改变时调用
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        //状态改变时
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    public void setCity(String latitude, String longitude) {
        // Coordinates arrive as strings and are joined latitude first, e.g. 31.2 and 121.4 become
        // "31.2,121.4" in the query.
        String url = "http://api.map.baidu.com/geocoder?output=json&location=" +
                latitude + "," + longitude + "&key=" + "YOUR_BAIDU_MAP_KEY";
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                // The whole body must be a JSON object. CITY is written, and its weather looked up,
                // only when status is exactly "OK"; any other status leaves the stored city unchanged.
                JsonObject object = new JsonParser().parse(response).getAsJsonObject();
                if (object.get("status").getAsString().equals("OK")) {
                    JsonObject address = object.get("result").getAsJsonObject().get("addressComponent").getAsJsonObject();
                    SharedPreferencesUtils settings = new SharedPreferencesUtils(context, "settings");
                    settings.putValues(new SharedPreferencesUtils.ContentValue("CITY", address.get("city").getAsString()));
                    setWeather(address.get("city").getAsString());
                }
            }
        });
    }

    public void setWeather(String location) {
        String lang;
        // Only an English app language selects "en"; every other language, not just Chinese, gets
        // "zh-Hans".
        if (LanguageUtil.getLanguage(context).equals(Locale.ENGLISH)) {
            lang = "en";
        } else {
            lang = "zh-Hans";
        }
        // start=0 with days=1 asks for a single day beginning today, which is why only the first
        // daily entry is read below.
        String weatherURL = "https://api.seniverse.com/v3/weather/daily.json?key=YOUR_SENIVERSE_KEY&location=" +
                location + "&language=" + lang + "&unit=c&start=0&days=1";
        OkHttpUtils.get().url(weatherURL).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                // A body without the text "results" is ignored and the stored weather keys stay
                // unchanged; a body that contains it is read as if both arrays have at least one
                // entry.
                if (response.indexOf("results") != -1) {
                    JsonParser parser = new JsonParser();
                    JsonObject object = parser.parse(response).getAsJsonObject();
                    JsonObject result = parser.parse(object.getAsJsonArray("results").get(0).toString()).getAsJsonObject();
                    JsonObject daily = parser.parse(result.getAsJsonArray("daily").get(0).toString()).getAsJsonObject();
                    // The day and night descriptions follow their localized labels and are
                    // separated by four spaces, e.g. label + "Sunny" + "    " + label + "Cloudy".
                    String weather = context.getString(R.string.fragment_touch_day) + daily.get("text_day").getAsString() + "    " + context.getString(R.string.fragment_touch_night) +
                            daily.get("text_night").getAsString();
                    String code_day = daily.get("code_day").getAsString();
                    // Low comes before high, e.g. low "12" and high "20" give the label followed
                    // by "12°C - 20°C".
                    String temp = context.getString(R.string.fragment_touch_temp) + daily.get("low").getAsString() + "°C - " + daily.get("high").getAsString() + "°C";
                    String wind = daily.get("wind_direction").getAsString() + context.getString(R.string.fragment_touch_windscale) + daily.get("wind_scale").getAsString()
                            + context.getString(R.string.fragment_touch_windspeed) + daily.get("wind_speed").getAsString() + context.getString(R.string.fragment_touch_windunit);
                    // The four keys are written in separate puts to the same "settings" file that
                    // holds CITY.
                    SharedPreferencesUtils settings_w = new SharedPreferencesUtils(context, "settings");
                    settings_w.putValues(new SharedPreferencesUtils.ContentValue("WEATHER", weather));
                    settings_w.putValues(new SharedPreferencesUtils.ContentValue("CODE_DAY", code_day));
                    settings_w.putValues(new SharedPreferencesUtils.ContentValue("TEMP", temp));
                    settings_w.putValues(new SharedPreferencesUtils.ContentValue("WIND", wind));
                }
            }
        });
    }

}
