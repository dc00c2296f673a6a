package com.belrovio.hotel.utils;

import android.util.Log;
import android.widget.ImageView;

import com.belrovio.hotel.model.WakeupCall;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP requests to the hotel's servers (OMS and wake-up call), and pictures loaded from the web.
 */
public class HttpUtil {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * Blocking GET of baseUrl + path + "?" + query: the body, or null when the request fails. Run it
     * off the main thread.
     */
    public static String httpGetSync(String baseUrl, String path, String query) {
        Request request;
        try {
            request = new Request.Builder().url(baseUrl + path + "?" + query).build();
        } catch (IllegalArgumentException e) {
            Log.e("HoTelPluginService", "bad URL: " + baseUrl + path);
            return null;
        }
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            Log.e("HoTelPluginService", "GET " + request.url() + " failed: " + e);
            return null;
        }
    }

    /**
     * Sends the wake-up call (extension and yyMMddHHmmss time, as JSON) to the wake-up server, off
     * the main thread.
     */
    public static void setAWU(String extension, String time, String url) {
        String json = new Gson().toJson(new WakeupCall(extension, time));
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(json, MediaType.get("application/json; charset=utf-8"))).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("HoTelPluginService", "wake-up call " + json + " failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    Log.i("HoTelPluginService", "wake-up call " + json + ": " + r.body().string());
                }
            }
        });
    }

    public static void setImage(ImageView view, String url) {
        Glide.with(view).load(url).into(view);
    }
}
