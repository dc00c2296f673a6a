package com.huawei.smarthome.plugin.communicate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the smart-home host's AIDL callback interface: the answer to one request. In-process
 * only, so Stub is a plain local Binder.
 */
public interface IRemoteControlCallback extends IInterface {

    void onSuccess(int resultCode, String message, String content) throws RemoteException;

    void onFailure(int errorCode, String message, String content) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteControlCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
