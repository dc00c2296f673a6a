package com.belrovio.hotel.utils;

import android.content.Context;
import android.util.Log;

import com.belrovio.hotel.view.service.SortBean;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Reads the "more services" catalogue: from the OMS server, or the one bundled with the app when
 * the server can't be reached or answers badly.
 */
public class Parser {
    private static final String CATALOGUE_PATH = "/servlet/HotelServiceServlet";
    private static final String CATALOGUE_ASSET = "service.json";

    /**
     * The request runs on a worker thread; the caller waits for it 3 s at most.
     */
    public static SortBean getServiceData(Context context, String omsUrl) {
        FutureTask<SortBean> task = new FutureTask<>(() -> parse(HttpUtil.httpGetSync(omsUrl, CATALOGUE_PATH, "")));
        new Thread(task).start();
        SortBean data = null;
        try {
            data = task.get(3, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e("HoTelPluginService", "service catalogue from " + omsUrl + " failed: " + e);
        }
        if (data == null) {
            try (InputStream in = context.getAssets().open(CATALOGUE_ASSET)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                data = parse(out.toString("UTF-8"));
            } catch (IOException e) {
                Log.e("HoTelPluginService", "bundled service catalogue unreadable: " + e);
            }
        }
        return data;
    }

    private static SortBean parse(String json) {
        try {
            SortBean data = new Gson().fromJson(json, SortBean.class);
            return data != null && data.getSortList() != null ? data : null;
        } catch (JsonParseException e) {
            return null;
        }
    }
}
