package com.huawei.smarthome.plugin.communicate;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Plain stand-in for the smart-home host's service that a plug-in binds: answers the requests the
 * plug-in sends, by their functionName. getBuildNetInfo gives this device's IPv4 address.
 */
public class HostRemoteControlService extends Service {
    public static final int NO_FUNCTION = 1001;

    @Override
    public IBinder onBind(Intent intent) {
        return new IHostRemoteControlInterface.Stub() {
            @Override
            public void callV2(String request, IRemoteControlCallback callback) throws RemoteException {
                String functionName;
                try {
                    functionName = new JSONObject(request).optString("functionName");
                } catch (JSONException e) {
                    functionName = "";
                }
                switch (functionName) {
                    case "getBuildNetInfo":
                        callback.onSuccess(0, "success", "{\"address\":\"" + address() + "\"}");
                        break;
                    case "setBuildPort":
                    case "notifycoming":
                        callback.onSuccess(0, "success", null);
                        break;
                    default:
                        callback.onFailure(NO_FUNCTION, "unknown functionName: " + functionName, null);
                }
            }
        };
    }

    private static String address() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (ni.isUp() && !a.isLoopbackAddress() && a instanceof Inet4Address) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (SocketException ignored) {
        }
        return "127.0.0.1";
    }
}
