/*
 * Binder stub that serves as the host's entry point: each call passes the message and its callback
 * unchanged to the HostMessageReceiver singleton.
 */
package com.belrovio.hotel.service;

import android.os.RemoteException;

import com.huawei.smarthome.plugin.communicate.IPluginRemoteControlInterface;
import com.huawei.smarthome.plugin.communicate.IRemoteControlCallback;

public class PluginRemoteControlBinder extends IPluginRemoteControlInterface.Stub {
    /**
     * 将宿主消息转交给HostMessageReceiver处理
     */
    @Override
    public void call(String message, IRemoteControlCallback mIRemoteControlCallback) throws RemoteException {
        HostMessageReceiver.getInstance().onReceiveHostMessage(message, mIRemoteControlCallback);
    }
}
