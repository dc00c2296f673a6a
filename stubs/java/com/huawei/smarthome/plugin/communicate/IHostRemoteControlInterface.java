package com.huawei.smarthome.plugin.communicate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the smart-home host's AIDL interface that a plug-in binds to send its requests.
 * In-process only: asInterface returns the local binder.
 */
public interface IHostRemoteControlInterface extends IInterface {
    String DESCRIPTOR = "com.huawei.smarthome.plugin.communicate.IHostRemoteControlInterface";

    void callV2(String request, IRemoteControlCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IHostRemoteControlInterface {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHostRemoteControlInterface asInterface(IBinder binder) {
            return binder == null ? null : (IHostRemoteControlInterface) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
