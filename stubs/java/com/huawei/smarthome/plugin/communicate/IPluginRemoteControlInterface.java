package com.huawei.smarthome.plugin.communicate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the smart-home host's AIDL interface that a plug-in's service hands out: the host
 * sends its JSON messages through call. In-process only: asInterface returns the local binder.
 */
public interface IPluginRemoteControlInterface extends IInterface {
    String DESCRIPTOR = "com.huawei.smarthome.plugin.communicate.IPluginRemoteControlInterface";

    void call(String message, IRemoteControlCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPluginRemoteControlInterface {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPluginRemoteControlInterface asInterface(IBinder binder) {
            return binder == null ? null : (IPluginRemoteControlInterface) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
