/*
 * Keeps a single connection to a host-side AIDL service and passes JSON string requests to it
 * through callV2. All callers share the state of the one instance: a non-null interface means
 * connected, binding marks a pending bind, and mCallback receives every connect and disconnect
 * event. Callers bind first and then call. A call made without a connection fails at once with the
 * disconnected code instead of waiting.
 */
package com.belrovio.hotel.communicate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.smarthome.plugin.communicate.IHostRemoteControlInterface;
import com.huawei.smarthome.plugin.communicate.IRemoteControlCallback;

public class HostRemoteControlManager {
    /**
     * setClassName(context, …) looks this class up inside the binding context's own package.
     */
    private static final String INTENT_SERVICE = "com.huawei.smarthome.plugin.communicate.HostRemoteControlService";

    /**
     * Set in onServiceConnected and cleared on disconnect or unbind; isBind and call depend on it
     * alone.
     */
    private IHostRemoteControlInterface iHostRemoteControlInterface;

    private static final Object lockObject = new Object();

    /**
     * Codes handed to callbacks: 4000 when no connection exists or it drops, 4001 for a bind while
     * connected, 4002 when the remote call throws, 4004 for a null context, and 2000 on a
     * successful connect.
     */
    private static final int AIDL_SERVICE_DISCONNECTED = 4000;

    private static final int AIDL_SERVICE_ONLINE = 4001;

    private static final int AIDL_SERVICE_EXCEPTION = 4002;

    private static final int AIDL_SERVICE_CONNECTED = 2000;

    private static final int AIDL_SERVICE_CONTEXT_NULL = 4004;

    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance.
     */
    private static volatile HostRemoteControlManager instance;

    private ICallback mCallback;

    /** True from bindService until the connection arrives; later binds then only join the wait. */
    private boolean binding;

    public static HostRemoteControlManager getInstance() {
        if (instance == null) {
            synchronized (lockObject) {
                if (instance == null) {
                    instance = new HostRemoteControlManager();
                }
            }
        }
        return instance;
    }

    public void bindRemoteService(Context context) {
        bindRemoteService(context, null);
    }

    /**
     * The callback hears a failure at once only for a null context or an existing connection;
     * otherwise it waits for the connection event. For example, two binds made before the first
     * connects both get the 2000 success, because both() chains the second onto the first.
     */
    public void bindRemoteService(Context context, final ICallback callback) {
        if (null == context) {
            if (null != callback) {
                callback.onFailure(AIDL_SERVICE_CONTEXT_NULL, "Context Is Null", null);
            }
            return;
        }
        if (iHostRemoteControlInterface != null) {
            if (null != callback) {
                callback.onFailure(AIDL_SERVICE_ONLINE, "Service Has Connected", null);
            }
            return;
        }
        // A caller that comes while a bind is still under way waits for that same connection.
        if (binding) {
            mCallback = both(mCallback, callback);
            return;
        }
        Log.i("HoTelPluginService", "bindHost");
        Intent intent = new Intent();
        intent.setClassName(context, INTENT_SERVICE);
        // Replaced on every new bind, including with null. It also receives later reconnect and
        // disconnect events, not just the first connection.
        mCallback = callback;
        // bindService returns false when the bind can't start. binding then stays false, so a
        // later bind tries again.
        binding = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Combines two callbacks so both hear each event, first and then second. If either is null the
     * other is returned unchanged, and two nulls give null.
     */
    private static ICallback both(final ICallback first, final ICallback second) {
        if (first == null || second == null) {
            return first == null ? second : first;
        }
        return new ICallback() {
            @Override
            public void onSuccess(int resultCode, String message, String content) {
                first.onSuccess(resultCode, message, content);
                second.onSuccess(resultCode, message, content);
            }

            @Override
            public void onFailure(int errorCode, String message, String content) {
                first.onFailure(errorCode, message, content);
                second.onFailure(errorCode, message, content);
            }
        };
    }

    public boolean isBind() {
        return iHostRemoteControlInterface != null;
    }

    /**
     * A null context does nothing. mCallback is kept, and binding is reset so the next bind starts
     * fresh.
     */
    public void unbindRemoteService(Context context) {
        if (null ==  context) {
            return;
        }
        context.unbindService(serviceConnection);
        // No connection event follows an unbind, so the interface is dropped here.
        iHostRemoteControlInterface = null;
        binding = false;
    }

    /**
     * Wraps the caller's callback in a Binder stub so the remote side can answer, and forwards its
     * results unchanged. A RemoteException becomes 4002, and no connection gives 4000.
     */
    public void call(String request, final ICallback callback) {
        if (iHostRemoteControlInterface != null) {
            try {
                iHostRemoteControlInterface.callV2(request, new IRemoteControlCallback.Stub() {
                    @Override
                    public void onFailure(int errorCode, String message, String content)
                        throws RemoteException {
                        if (null != callback) {
                            callback.onFailure(errorCode, message, content);
                        }
                    }

                    @Override
                    public void onSuccess(int resultCode, String message, String content)
                        throws RemoteException {
                        if (null != callback) {
                            callback.onSuccess(resultCode, message, content);
                        }
                    }
                });
            } catch (RemoteException e) {
                if (!TextUtils.isEmpty(e.getMessage())) {
                    Log.e("HoTelPluginService", e.getMessage());
                }
                if (null != callback) {
                    callback.onFailure(AIDL_SERVICE_EXCEPTION, "Service Api Exception", null);
                }
            }
        } else {
            if (null != callback) {
                callback.onFailure(AIDL_SERVICE_DISCONNECTED, "Service Disconnected", null);
            }
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iHostRemoteControlInterface = IHostRemoteControlInterface.Stub.asInterface(service);
            binding = false;
            Log.i("HoTelPluginService", "host onServiceConnected success");
            if (null != mCallback) {
                mCallback.onSuccess(AIDL_SERVICE_CONNECTED, "Service Connected", null);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("HoTelPluginService", "host onServiceDisconnected");
            // binding is left as is. With BIND_AUTO_CREATE the system keeps the bind and calls
            // onServiceConnected again when the service comes back, which reports success to
            // mCallback once more.
            iHostRemoteControlInterface = null;
            if (null != mCallback) {
                mCallback.onFailure(AIDL_SERVICE_DISCONNECTED, "Service Disconnected", null);
            }
        }
    };
}
