/*
 * Runs the plug-in's SIP phone and routes its events. onCreate records the instance and asks
 * IntercomHostManager for the intercom address; the HoTel phone is built, with a handler on the
 * main looper, only when that request succeeds. handlePhoneMessage then forwards call states to
 * the call screen, opens CallActivity on an incoming call, stores the registration status and
 * appends instant messages to the "settings" preferences. This state lives in static fields shared
 * with the rest of the app.
 */
package com.belrovio.hotel.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belrovio.hotel.R;
import com.belrovio.hotel.activity.CallActivity;
import com.belrovio.hotel.communicate.ICallback;
import com.belrovio.hotel.communicate.IntercomHostManager;
import com.belrovio.hotel.phone.HoTel;
import com.belrovio.hotel.utils.SharedPreferencesUtils;
import com.belrovio.hotel.view.DateFormatUtils;

import org.pjsip.pjsua2.OnInstantMessageParam;

/**
 * The plug-in's service: the host binds it to send its messages, the mobile app starts it. It
 * holds the SIP phone and passes the phone's messages on to the screens.
 */
public class PluginService extends Service {
    /**
     * Stays null until the host answers getIntercomIp with success; onDestroy checks for null
     * before using it.
     */
    public static HoTel phone = null;
    public static IntercomHostManager mIntercomHostManager = new IntercomHostManager();
    public static String bindIP = "";
    public static String accessId = "";
    public static String guestName = "尊敬的宾客";
    private static PluginService instance = null;
    private static final String CHANNEL_ID = "HoTel";

    /**
     * A main-looper handler, so phone events are handled on the UI thread whatever thread posted
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this::handlePhoneMessage);

    public static PluginService getInstance() {
        return instance;
    }

    public static String getField(String key, String json) {
        return HostMessageReceiver.getInstance().getField(key, json);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 向主机获取对讲地址后启动SIP电话
        mIntercomHostManager.getIntercomIp(this, new ICallback() {
            @Override
            public void onSuccess(int code, String message, String data) {
                // The "address" field of the host's reply becomes bindIP and is passed on to the
                // phone.
                bindIP = getField("address", data);
                init(bindIP, "203.0.113.1", getString(R.string.sip_username), getString(R.string.sip_password));
            }

            @Override
            public void onFailure(int code, String message, String data) {
                Log.e("HoTelPluginService", "getIntercomIp Failure:" + code + "-" + message);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService from Android O on, so it must go to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            // startForeground needs a non-zero id and a notification on the channel created just
            // above.
            startForeground(1, new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .build());
        }
        // If the system kills the service, it is recreated with a null Intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder object.
        return new PluginRemoteControlBinder();
    }

    public void init(String bindIP, String sipUri, String username, String password) {
        phone = new HoTel(bindIP, sipUri, username, password, this, handler);
    }

    private boolean handlePhoneMessage(Message msg) {
        switch (msg.what) {
            case HoTel.MSG_TYPE.CALL_STATE:
                if (CallActivity.handler_ != null) {
                    // The Looper recycles msg after this callback returns, so a fresh Message
                    // carries what and obj to the call screen; with no call screen open, the state
                    // is dropped.
                    Message.obtain(CallActivity.handler_, msg.what, msg.obj).sendToTarget();
                }
                break;
            case HoTel.MSG_TYPE.INCOMING_CALL:
                // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK.
                startActivity(new Intent(this, CallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                IntercomHostManager.notifyHostOnScreen(this, null);
                break;
            case HoTel.MSG_TYPE.REG_STATE:
                // msg.obj must be a String here, or the cast throws.
                HoTel.lastRegStatus = (String) msg.obj;
                break;
            case HoTel.MSG_TYPE.INSTANT_MESSAGE:
                OnInstantMessageParam prm = (OnInstantMessageParam) msg.obj;
                SharedPreferencesUtils settings = new SharedPreferencesUtils(this, "settings");
                // The three lists grow together, one entry each per message, so index n in each
                // list describes the same message.
                settings.putValues(
                        appended(settings, "MSG_DATE", DateFormatUtils.long2Str(System.currentTimeMillis(), true)),
                        appended(settings, "MSG_SENDER", prm.getFromUri()),
                        appended(settings, "MSG_CONTENT", prm.getMsgBody()));
                break;
            default:
                break;
        }
        // Returning true marks the message handled, so Handler's own handleMessage isn't called.
        return true;
    }

    // the stored messages are '|'-separated lists, one entry per message
    private static SharedPreferencesUtils.ContentValue appended(SharedPreferencesUtils settings, String key, String item) {
        String list = settings.getString(key);
        // The first item stores "a"; adding "b" then gives "a|b".
        return new SharedPreferencesUtils.ContentValue(key, list == null ? item : list + "|" + item);
    }

    @Override
    public void onDestroy() {
        if (phone != null) {
            phone.destroy();
        }
        super.onDestroy();
    }
}
