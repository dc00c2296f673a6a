/*
 * Turns intercom tasks into JSON requests that name a host function, and sends them through the
 * shared HostRemoteControlManager. Each public entry point checks for a connection; if there is
 * none, it binds with the application context and sends its request from the bind's success
 * callback. Bind failures and request results both reach the caller's callback. That bind callback
 * stays the manager's event callback, so a later reconnect sends the request again and a later
 * disconnect reaches the caller's onFailure. The private static helpers each build and send one
 * request.
 */
package com.belrovio.hotel.communicate;

import android.content.Context;
import android.util.Log;

import com.belrovio.hotel.service.PluginService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntercomHostManager {

    /**
     * 通知主机有呼叫到来，必要时先绑定主机服务
     */
    public static void notifyHostOnScreen(Context context, final ICallback callback) {
        // notifyHostOnScreen is static, unlike the other two entry points, so it can be used
        // without an instance.
        if (HostRemoteControlManager.getInstance().isBind()) {
            notifyOnScreen(callback);
        } else {
            // The application context outlives the caller, so the bind is not tied to an activity
            // or service that may end first.
            HostRemoteControlManager.getInstance().bindRemoteService(context.getApplicationContext(), new ICallback() {
                @Override
                public void onSuccess(int resultCode, String message, String content) {
                    notifyOnScreen(callback);
                }

                @Override
                public void onFailure(int errorCode, String message, String content) {
                    if (null != callback) {
                        callback.onFailure(errorCode, message, content);
                    }
                }
            });
        }
    }

    /**
     * 向主机设置对讲端口，必要时先绑定主机服务
     */
    public void setIntercomPorts(Context context, final int[] ports, final ICallback callback) {
        if (HostRemoteControlManager.getInstance().isBind()) {
            setIntercomPorts(ports, callback);
        } else {
            HostRemoteControlManager.getInstance().bindRemoteService(context.getApplicationContext(), new ICallback() {
                @Override
                public void onSuccess(int resultCode, String message, String content) {
                    setIntercomPorts(ports, callback);
                }

                @Override
                public void onFailure(int errorCode, String message, String content) {
                    if (null != callback) {
                        callback.onFailure(errorCode, message, content);
                    }
                }
            });
        }
    }

    /**
     * 从主机获取对讲网络信息（IP地址），必要时先绑定主机服务
     */
    public void getIntercomIp(Context context, final ICallback callback) {
        if (HostRemoteControlManager.getInstance().isBind()) {
            Log.e("HoTelPluginService", "HostRemoteControlManager is Bind");
            getIntercomIp(callback);
        } else {
            Log.e("HoTelPluginService", "BindRemoteService for HostRemoteControlManager");
            HostRemoteControlManager.getInstance().bindRemoteService(context.getApplicationContext(), new ICallback() {
                @Override
                public void onSuccess(int resultCode, String message, String content) {
                    getIntercomIp(callback);
                }

                @Override
                public void onFailure(int errorCode, String message, String content) {
                    if (null != callback) {
                        callback.onFailure(errorCode, message, content);
                    }
                }
            });
        }
    }

    /**
     * Sends setBuildPort with the ports in their given order. For example, ports {5060, 5061} give
     * "Ports":[5060,5061] next to accessId, packageName and functionName, and an empty array gives
     * [].
     */
    private static void setIntercomPorts(final int[] ports, final ICallback callback) {
        JSONObject jsonObj = new JSONObject();
        JSONArray pArray = new JSONArray();
        try {
            jsonObj.put("accessId", PluginService.accessId);
            jsonObj.put("packageName", "com.belrovio.hotel");
            jsonObj.put("functionName", "setBuildPort");
            for(int i = 0; i < ports.length; i++) {
                pArray.put(i, ports[i]);
            }
            jsonObj.put("Ports", pArray);
            Log.e("HoTelPluginService", "===================setIntercomPorts: ==============================\r\n" + jsonObj.toString());
        } catch (JSONException e) {

        }
        String request = jsonObj.toString();
        HostRemoteControlManager.getInstance().call(request, new ICallback() {
            @Override
            public void onSuccess(int resultCode, String message, final String content) {
                if (null != callback) {
                    callback.onSuccess(resultCode, message, content);
                }
            }

            @Override
            public void onFailure(int errorCode, String message, String content) {
                if (null != callback) {
                    callback.onFailure(errorCode, message, content);
                }
            }
        });
    }

    /**
     * Requests getBuildNetInfo. On success the host's content string is logged and handed on
     * unchanged as the third argument.
     */
    private static void getIntercomIp(final ICallback callback) {
        Log.e("HoTelPluginService", "===================getIntercomIp: " + PluginService.accessId + "==============================");
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("packageName", "com.belrovio.hotel");
            jsonObj.put("accessId", PluginService.accessId);
            jsonObj.put("functionName", "getBuildNetInfo");
        } catch (JSONException e) {
            Log.e("HoTelPluginService", "===================getIntercomIp==============================" + e.getMessage());
        }
        String request = jsonObj.toString();
        HostRemoteControlManager.getInstance().call(request, new ICallback() {
            @Override
            public void onSuccess(int resultCode, String message, final String content) {
                Log.e("HoTelPluginService", "SIP Initialized with IP address: " + content);
                if (null != callback) {
                    callback.onSuccess(resultCode, message, content);
                }
            }

            @Override
            public void onFailure(int errorCode, String message, String content) {
                Log.e("HoTelPluginService", "SIP Initialized with IP address: " + errorCode + "-" + message);
                if (null != callback) {
                    callback.onFailure(errorCode, message, content);
                }
            }
        });
    }

    /**
     * Sends updateAccessId carrying the current PluginService.accessId; the host's reply goes to
     * the callback unchanged.
     */
    private static void getAccessId(final ICallback callback) {
        Log.e("HoTelPluginService", "===================getAccessID:==============================");
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("packageName", "com.belrovio.hotel");
            jsonObj.put("accessId", PluginService.accessId);
            jsonObj.put("functionName", "updateAccessId");
        } catch (JSONException e) {
            Log.e("HoTelPluginService", "===================getAccessID:==============================" + e.getMessage());
        }
        String request = jsonObj.toString();
        HostRemoteControlManager.getInstance().call(request, new ICallback() {
            @Override
            public void onSuccess(int resultCode, String message, final String content) {
                if (null != callback) {
                    callback.onSuccess(resultCode, message, content);
                }
            }

            @Override
            public void onFailure(int errorCode, String message, String content) {
                if (null != callback) {
                    callback.onFailure(errorCode, message, content);
                }
            }
        });
    }


    /**
     * Unlike the other requests here, this one carries only accessId and functionName, with a
     * fixed accessId and no packageName.
     */
    private static void notifyOnScreen(final ICallback callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("accessId", "123");
            jsonObj.put("functionName", "notifycoming");
        } catch (JSONException e) {

        }
        String request = jsonObj.toString();
        HostRemoteControlManager.getInstance().call(request, new ICallback() {
            @Override
            public void onSuccess(int resultCode, String message, final String content) {
                if (null != callback) {
                    callback.onSuccess(resultCode, message, content);
                }
            }

            @Override
            public void onFailure(int errorCode, String message, String content) {
                if (null != callback) {
                    callback.onFailure(errorCode, message, content);
                }
            }
        });
    }
}
