/*
 * Wraps a pjsua2 SIP stack for one account and relays its events to the UI as Handler messages.
 * The library object, current call, account and config are static, so all instances share them.
 * The constructor creates the library only when none exists, then either builds and saves a new
 * account or reuses the first saved one, and registers a connectivity receiver. Call-control
 * methods act on the single currentCall, which makeCall or an incoming call sets and
 * notifyCallState clears when the call disconnects. destroy tears down the library and receiver so
 * that a later instance starts fresh.
 */
package com.belrovio.hotel.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belrovio.hotel.activity.SplashActivity;
import com.belrovio.hotel.utils.SharedPreferencesUtils;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CallSetting;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnMwiInfoParam;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.pjsip_inv_state;

public class HoTel implements MyAppObserver {
    /**
     * Plays one stream at a time on the ring stream type; hangupCall stops it.
     */
    public static SoundPool mSound = new SoundPool(1, AudioManager.STREAM_RING, 5);
    public static MyApp app = null;
    public static MyCall currentCall = null;
    public static MyAccount account = null;
    public static AccountConfig accCfg = null;
    public static MyBroadcastReceiver receiver = null;
    public static IntentFilter intentFilter = null;
    /**
     * Reset to empty whenever the account is added or modified.
     */
    public static String lastRegStatus = "";
    private Context context;
    /**
     * Receives every event as a Message whose what is a MSG_TYPE code and whose obj carries the
     * payload.
     */
    private final Handler handler;
    private String username = "";
    private String password = "";
    private String IP = "0.0.0.0";
    private String sip_uri = "";

    /**
     * The account is set up before the receiver is registered, so network-change events only reach
     * an app that already exists.
     */
    public HoTel(String ipaddr, String sip_uri, String username, String password, Context context, Handler handler) {
        this.sip_uri = sip_uri;
        this.username = username;
        this.password = password;
        this.context = context;
        this.handler = handler;
        initAccount(ipaddr);
        initEvent();
    }

    /**
     * Works on the static account, so it must run after an instance has been built. A null or
     * empty omsUrl falls back to the built-in default, and any failure is logged and swallowed.
     */
    public static void updateAccount(AccountConfig ac, String omsUrl) {
        try {
            lastRegStatus = "";
            account.modify(ac);
            if (omsUrl == null || omsUrl.equals("")) {
                omsUrl = "http://203.0.113.1:8888/OMS";
            }
            MyApp.omsURL = omsUrl;
            HoTel.app.saveConfig(null);
        } catch (Exception e) {
            Log.e("HoTel", "updateAccount failed", e);
        }
    }

    /**
     * Returns the first saved account's config, or null before any account exists.
     */
    public static AccountConfig getAccountConfig() {
        if (HoTel.app.accList.isEmpty()) {
            return null;
        }
        return HoTel.app.accList.get(0).cfg;
    }

    /**
     * Clearing app and receiver lets the next instance's initAccount and initEvent create them
     * again. The receiver is unregistered from this instance's context, which must be the one it
     * was registered with.
     */
    public void destroy() {
        app.deinit();
        // The next instance creates MyApp again and registers its own receiver.
        app = null;
        context.unregisterReceiver(receiver);
        receiver = null;
        Runtime.getRuntime().gc();
    }

    public void initAccount(String IP) {
        // Codec setup runs only when the library is created, not for later instances that find it
        // already present.
        if (app == null) {
            app = new MyApp();
            MyApp.BOUND_IP = IP;
            app.init(this, this.context.getFilesDir().getAbsolutePath());
            try {
                // In pjsua2 a priority of zero disables a codec, so PCMU is preferred over PCMA
                // and the other listed codecs are switched off.
                MyApp.ep.codecSetPriority("PCMU/8000", (short) 255);
                MyApp.ep.codecSetPriority("PCMA/8000", (short) 254);
                MyApp.ep.codecSetPriority("speex/16000", (short) 0);
                MyApp.ep.codecSetPriority("speex/8000", (short) 0);
                MyApp.ep.codecSetPriority("speex/32000", (short) 0);
                MyApp.ep.codecSetPriority("iLBC/8000", (short) 0);
                MyApp.ep.codecSetPriority("GSM/8000", (short) 0);
                MyApp.ep.codecSetPriority("G722/16000", (short) 0);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("HoTel", ex.getStackTrace().toString());
            }
        }

        // With no saved account, a config is built from the constructor arguments. Otherwise the
        // first saved account is reused, and the username, password and sip_uri arguments play no
        // part in its configuration.
        if (app.accList.size() == 0) {
            accCfg = new AccountConfig();
            // The mobile flag selects a different registrar host and port for both the identity
            // URI and the registrar URI.
            if (SplashActivity.isMobile) {
                accCfg.setIdUri("sip:" + username + "@203.0.113.2:5678");
                accCfg.getRegConfig().setRegistrarUri("sip:" + username + "@203.0.113.2:5678");
            } else {
                accCfg.setIdUri("sip:" + username + "@203.0.113.1");
                accCfg.getRegConfig().setRegistrarUri("sip:" + username + "@203.0.113.1");
            }
            AuthCredInfoVector creds = accCfg.getSipConfig().getAuthCreds();
            creds.clear();
            // An empty username adds no credentials, so registration is attempted without
            // authentication.
            if (username.length() != 0) {
                creds.add(new AuthCredInfo("Digest", "*", username, 0, password));
            }
            StringVector proxy = accCfg.getSipConfig().getProxies();
            proxy.clear();
            proxy.add("sip:" + sip_uri);
            accCfg.getNatConfig().setSipOutboundUse(1);
            accCfg.getNatConfig().setIceEnabled(false);

            accCfg.getMediaConfig().setIpv6Use(0);
            accCfg.getMediaConfig().setSrtpUse(0);
            accCfg.getMediaConfig().setSrtpSecureSignaling(0);

            accCfg.getVideoConfig().setAutoTransmitOutgoing(false);
            accCfg.getVideoConfig().setAutoShowIncoming(false);

            lastRegStatus = "";
            account = app.addAcc(accCfg);
            app.saveConfig(null);
        } else {
            account = app.accList.get(0);
            accCfg = account.cfg;
            try {
                // Takes the part after the first "@", e.g. "sip:100@host" gives "host", which
                // getHost then returns. An identity without "@" throws, and the catch below skips
                // the rest of this branch.
                sip_uri = accCfg.getIdUri().split("@")[1];
                account.modify(accCfg);
                AuthCredInfoVector creds = accCfg.getSipConfig().getAuthCreds();
                if (creds.size() > 0) {
                    // Stores the saved account's username so that preferences match the account
                    // actually in use.
                    new SharedPreferencesUtils(this.context, "settings").putValues(
                            new SharedPreferencesUtils.ContentValue("USERNAME", creds.get(0).getUsername()));
                }
            } catch (Exception e) {
            }
        }
    }

    private void initEvent() {
        // The receiver is static, so only the first instance after a destroy registers one.
        if (receiver == null) {
            receiver = new MyBroadcastReceiver();
            intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            this.context.registerReceiver(receiver, intentFilter);
        }
    }

    public boolean inCall() {
        return currentCall != null;
    }

    /**
     * Ignored while a call is active. currentCall is set only after makeCall succeeds, and a
     * failed attempt is deleted so no half-built call remains.
     */
    public void makeCall(String phone) {
        if (currentCall != null) {
            return;
        }

        MyCall call = new MyCall(account, -1);
        CallOpParam prm = new CallOpParam(true);
        CallSetting opt = prm.getOpt();
        opt.setAudioCount(1L);
        opt.setVideoCount(0L);
        try {
            call.makeCall(phone, prm);
            currentCall = call;
        } catch (Exception e) {
            call.delete();
        }
    }

    public void hangupCall() {
        if (currentCall != null) {
            CallOpParam param = new CallOpParam();
            // SIP 603 Decline. currentCall stays set until the disconnected state reaches
            // notifyCallState, and the ring sound is stopped even when there is no call.
            param.setStatusCode(603);
            try {
                currentCall.hangup(param);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        mSound.stop(1);
    }

    public void holdCall() {
        if (currentCall != null) {
            CallOpParam param = new CallOpParam();
            try {
                currentCall.setHold(param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void unHoldCall() {
        if (currentCall != null) {
            CallOpParam param = new CallOpParam();
            try {
                // A re-INVITE with default parameters resumes a call put on hold by holdCall.
                currentCall.reinvite(param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void acceptCall() {
        if (currentCall != null) {
            CallOpParam param = new CallOpParam();
            // SIP 200 OK answers the call that notifyIncomingCall left ringing.
            param.setStatusCode(200);
            try {
                currentCall.answer(param);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    public void sendDTMF(String key) {
        if (currentCall != null) {
            try {
                currentCall.dialDtmf(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyIncomingCall(MyCall call) {
        // While a call is active, a second incoming call is deleted and no response is sent from
        // here.
        if (currentCall != null) {
            call.delete();
            return;
        }
        currentCall = call;
        CallOpParam prm = new CallOpParam();
        // Sends 180 Ringing; the 200 is sent later by acceptCall.
        prm.setStatusCode(180);
        try {
            call.answer(prm);
        } catch (Exception e) {
        }
        try {
            String address = call.getInfo().getRemoteUri();
            // A quoted display name is cut just before the character that precedes '<', e.g.
            // "Desk" <sip:100@host> gives "Desk" with its quotes kept. A bare sip:100@host becomes
            // "100" by dropping the first four characters and everything from "@".
            if (address.startsWith("\"")) {
                int idx = address.indexOf('<');
                address = address.substring(0, idx - 1);
            } else {
                if (address.startsWith("sip")) {
                    address = address.substring(4).split("@")[0];
                }
            }
            Message.obtain(this.handler, MSG_TYPE.INCOMING_CALL, address).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when there is no current call; exceptions from getInfo reach the caller.
     */
    public CallInfo getCallInfo() throws Exception {
        if (currentCall != null) {
            return currentCall.getInfo();
        }
        return null;
    }

    @Override
    public void notifyRegState(int code, String status_text, long expiration) {
        String strErr = "";
        // An expiration of zero marks an unregistration; e.g. a registration with code 403 and
        // text "Forbidden" gives "Registration Failed: Forbidden".
        if (expiration == 0L) {
            strErr += "Unregistration";
        } else {
            strErr += "Registration";
        }
        if (code == 200) {
            strErr += " Successful";
        } else {
            strErr += " Failed: " + status_text;
        }
        Message.obtain(this.handler, MSG_TYPE.REG_STATE, strErr).sendToTarget();
    }

    @Override
    public void notifyCallState(MyCall call) {
        // Events for any call other than the current one are dropped.
        if ((currentCall == null) || (call.getId() != currentCall.getId())) {
            return;
        }
        CallInfo ci = null;
        try {
            ci = call.getInfo();
        } catch (Exception e) {
        }
        if (ci == null) {
            return;
        }
        String strMsg = ci.getStateText();
        Message.obtain(this.handler, MSG_TYPE.CALL_STATE, strMsg).sendToTarget();
        // Clearing currentCall here is what lets makeCall and incoming calls proceed again.
        if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            currentCall = null;
        }
    }

    @Override
    public void notifyCallMediaState(MyCall call) {
        Message.obtain(this.handler, MSG_TYPE.CALL_MEDIA_STATE, null).sendToTarget();
    }

    @Override
    public void notifyBuddyState(MyBuddy buddy) {
        Message.obtain(this.handler, MSG_TYPE.BUDDY_STATE, buddy).sendToTarget();
    }

    @Override
    public void notifyChangeNetwork() {
        // The stack handles the change before the UI is notified.
        app.handleNetworkChange();
        Message.obtain(this.handler, MSG_TYPE.CHANGE_NETWORK, null).sendToTarget();
    }

    @Override
    public void notifyIncomingMessage(OnInstantMessageParam prm) {
        Message.obtain(this.handler, MSG_TYPE.INSTANT_MESSAGE, prm).sendToTarget();
    }

    @Override
    public void notifyMWI(OnMwiInfoParam prm) {
        // The payload is the whole raw SIP message text, not the parameter object.
        Message.obtain(this.handler, MSG_TYPE.MWI, prm.getRdata().getWholeMsg()).sendToTarget();
    }

    public String getHost() {
        return sip_uri;
    }

    /**
     * Values used as Message.what; CLOSE_APP is never sent by this class.
     */
    public class MSG_TYPE {
        public static final int CLOSE_APP = 0;
        public static final int INCOMING_CALL = 1;
        public static final int CALL_STATE = 2;
        public static final int REG_STATE = 3;
        public static final int BUDDY_STATE = 4;
        public static final int CALL_MEDIA_STATE = 5;
        public static final int CHANGE_NETWORK = 6;
        public static final int INSTANT_MESSAGE = 7;
        public static final int MWI = 8;
    }


    private class MyBroadcastReceiver
            extends BroadcastReceiver {
        /**
         * Name of the last seen network; empty means no name has been recorded yet.
         */
        private String conn_name = "";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isNetworkChange(context)) {
                notifyChangeNetwork();
            }
        }

        /**
         * The first connected check only records the network name and reports no change. After
         * that, a change is reported when a non-null name differs ignoring case, e.g. stored
         * "wifi-a" and new "wifi-b" returns true and stores "wifi-b". A null name resets the
         * record to empty, and with no active network the record stays as it was.
         */
        private boolean isNetworkChange(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = manager.getActiveNetworkInfo();
            if ((ni != null) && (ni.isConnectedOrConnecting()) && (this.conn_name != null) && (!this.conn_name.equalsIgnoreCase(""))) {
                boolean flag = false;
                String new_name = ni.getExtraInfo();
                if ((new_name != null) && (!new_name.equalsIgnoreCase(this.conn_name))) {
                    flag = true;
                }
                this.conn_name = (new_name == null ? "" : new_name);
                return flag;
            }
            if ((ni != null) && (this.conn_name.equalsIgnoreCase(""))) {
                String extra = ni.getExtraInfo();
                this.conn_name = (extra == null ? "" : extra);
            }
            return false;
        }
    }
}
