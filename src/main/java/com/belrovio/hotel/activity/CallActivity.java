/*
 * Drives a SIP call screen built on pjsua2 call info. It dials numbers typed on a keypad or chosen
 * from six speed-dial keys, answers and hangs up calls, sends DTMF while a call is up, and mirrors
 * each call state in its labels, spinner and tones. Call-state messages reach the screen through
 * the static handler_, which the activity publishes while visible and clears in onPause;
 * handleMessage then re-reads the call info and passes it to updateCallState. PluginService.phone
 * must exist before onCreate; otherwise the screen requests the microphone permission, starts
 * service setup and closes. The static lastCallInfo and ringBack are shared by every instance.
 */
package com.belrovio.hotel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belrovio.hotel.R;
import com.belrovio.hotel.communicate.ICallback;
import com.belrovio.hotel.phone.HoTel;
import com.belrovio.hotel.service.PluginService;
import com.belrovio.hotel.utils.ContextUtil;
import com.wang.avi.AVLoadingIndicatorView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_role_e;

/**
 * Implementing Handler.Callback lets the private handler below route every message to
 * handleMessage on this instance.
 */
public class CallActivity extends Activity implements Handler.Callback {
    /**
     * Copied from PluginService.phone when the activity object is built and never re-read, so if
     * the service phone was null then, this field stays null for the life of the instance.
     */
    HoTel phone = PluginService.phone;
    /**
     * Static, so the last call info read outlives a single instance; null means no active call,
     * which updateCallState turns into the idle dial-pad state.
     */
    private static CallInfo lastCallInfo;
    /**
     * One ring-back player shared by all instances. It starts when an outgoing call reaches the
     * early state and stops on confirm, disconnect, accept, hangup or idle reset.
     */
    private static RingBackTone ringBack = new RingBackTone();
    /**
     * This is the static entry point through which call-state messages reach the visible call
     * screen. It is null whenever no instance is between onCreate or onResume and onPause.
     */
    public static Handler handler_ = null;
    Button mHangupBtn, mAcceptBtn;
    ImageButton mDigitDelBtn;
    private AVLoadingIndicatorView avLoadingIndicatorView;
    TextView mPeerTV, mStateTV;
    /**
     * Non-null only between playRingTone and stopRingTone; the null check in playRingTone keeps
     * repeated early-state updates from creating a second pool.
     */
    private SoundPool mSound = null;
    /**
     * Stream id returned by SoundPool.play once loading finishes; it keeps its previous value if
     * stopRingTone runs before the load completes, and the pool is released either way.
     */
    private int playID;
    /**
     * Built while the activity is constructed on the main thread, so it binds to the main looper
     * and anything posted to handler_ runs handleMessage on the UI thread.
     */
    private final Handler handler = new Handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the call screen show over the lock screen, dismiss a non-secure
        // keyguard, turn the display on and keep it on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_call);

        avLoadingIndicatorView = findViewById(R.id.callConnectingLoadView);
        SurfaceView vOut = findViewById(R.id.surfaceIncomingVideo);
        mPeerTV = findViewById(R.id.textViewPeer);
        mStateTV = findViewById(R.id.textViewCallState);
        mHangupBtn = findViewById(R.id.buttonHangup);
        mAcceptBtn = findViewById(R.id.buttonAccept);
        mDigitDelBtn = findViewById(R.id.buttonDigitDel);
        // Hidden at start because the peer field starts empty; sendDTMF, delDigit and
        // updateCallState later toggle it by the field's length.
        mDigitDelBtn.setVisibility(View.INVISIBLE);

        Log.e("HoTelPluginService", "Plugin Service Phone is null?" + (PluginService.phone == null));
        // With no phone yet, the code asks for the microphone permission. On grant it fetches the
        // intercom address and initialises the service. The toast and closing this screen happen
        // at once, before the permission answer arrives: without a phone its keys can do nothing.
        if (PluginService.phone == null) {
            AndPermission.with(this)
                    .runtime()
                    .permission(Permission.Group.MICROPHONE)
                    .onGranted(permissions -> {
                        // Runs on grant. When the intercom address arrives the service is
                        // initialised with it; a failure is only logged and no setup is attempted.
                        ICallback getIpCallback = new ICallback() {
                            @Override
                            public void onSuccess(int code, String message, String data) {
                                Log.e("HoTelPluginService", "===================getIntercomIp Success:" + data + "==============================");
                                // Stores the value PluginService.getField reads under the key
                                // "address" from the response data; init below takes it as its
                                // first argument.
                                PluginService.bindIP = PluginService.getField("address", data);
                                // Besides the fetched address, init gets a fixed address literal
                                // and the SIP username and password from string resources.
                                PluginService.getInstance().init(PluginService.bindIP, "203.0.113.1", getString(R.string.sip_username), getString(R.string.sip_password));
                            }

                            @Override
                            public void onFailure(int code, String message, String data) {
                                Log.e("HoTelPluginService", "===================getIntercomIp Failure:" + code+"-"+message + "==============================");
                            }
                        };
                        PluginService.mIntercomHostManager.getIntercomIp(ContextUtil.getInstance(), getIpCallback);
                    })
                    .onDenied(permissions -> {
                        // On denial the app's own system settings page opens in a new task, so the
                        // user can grant the permission by hand.
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                        Toast.makeText(this, getString(R.string.scan_insufficient_rights), Toast.LENGTH_LONG).show();
                    }).start();
            Toast.makeText(this, "当前电话功能不可用，请打开录音权限后，重启后尝试.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // The static handler is published only once a phone exists, so service messages never
        // reach an instance that returned early above. onPause clears it and onResume publishes it
        // again, so only while paused no call-state message reaches this activity.
        handler_ = handler;
        // The incoming video surface stays in the layout only when a call is already up.
        if (!phone.inCall()) {vOut.setVisibility(View.GONE);}
        // With a call already active the screen shows its current state at once; with none,
        // updateCallState(null) sets the dial-pad labels and clears the peer field.
        if(phone.inCall()) {
            try {
                //get information on the active call
                lastCallInfo = phone.getCallInfo();
                updateCallState(lastCallInfo);
            } catch (Exception e) {
                System.out.println(e);
            }
        } else {
            lastCallInfo = null;
            updateCallState(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Republishes the handler cleared in onPause; the null check keeps an instance that quit
        // early in onCreate from ever receiving messages.
        if (phone != null) {
            handler_ = handler;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While cleared the service cannot post here; call-state changes in this time are not
        // replayed, and onResume does not re-read the call.
        handler_ = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Log.e("HoTelPluginService", "============================Received Call Msg in CallActivity, Msg type is " + msg.what + "========================");
        // Only a call-state change is handled. Returning false for any other message hands it
        // back to the Handler.
        if (msg.what == HoTel.MSG_TYPE.CALL_STATE) {
            try {
                // Nothing in the message itself is read; the current state is always fetched from
                // the phone.
                lastCallInfo = phone.getCallInfo();
                // A null call info means no call: finish is requested, yet updateCallState(null)
                // still runs to reset labels and stop both tones before the screen closes.
                if (lastCallInfo == null){
                    finish();
                }
                updateCallState(lastCallInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Each of the six speed-dial keys asks for confirmation in a dialog and, on OK, dials "*#"
     * plus the key's number 1 to 6 at the phone's host; Cancel only dismisses. For example
     * ACT_SCK3 dials "sip:*#3@" plus getHost().
     */
    public void speedDial(View v) {
        switch (v.getId()) {
            case R.id.ACT_SCK1:
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.fragment_call_title))
                        .setMessage(getString(R.string.fragment_call_operator))
                        .setNegativeButton(getString(R.string.dlg_cancel), (dialogInterface, which) -> dialogInterface.dismiss())
                        .setPositiveButton(getString(R.string.dlg_ok), (dialogInterface, which) -> {
                            // This lambda does not update the screen; the display changes only
                            // when a call-state message reaches handleMessage or another action
                            // calls updateCallState.
                            phone.makeCall("sip:*#1@" + phone.getHost());
                        })
                        .create()
                        .show();
                break;
            case R.id.ACT_SCK2:
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.fragment_call_title))
                        .setMessage(getString(R.string.fragment_call_fo))
                        .setNegativeButton(getString(R.string.dlg_cancel), (dialogInterface, which) -> dialogInterface.dismiss())
                        .setPositiveButton(getString(R.string.dlg_ok), (dialogInterface, which) -> {
                            phone.makeCall("sip:*#2@" + phone.getHost());
                        })
                        .create()
                        .show();
                break;
            case R.id.ACT_SCK3:
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.fragment_call_title))
                        .setMessage(getString(R.string.fragment_call_hskp))
                        .setNegativeButton(getString(R.string.dlg_cancel), (dialogInterface, which) -> dialogInterface.dismiss())
                        .setPositiveButton(getString(R.string.dlg_ok), (dialogInterface, which) -> {
                            phone.makeCall("sip:*#3@" + phone.getHost());
                        })
                        .create()
                        .show();
                break;
            case R.id.ACT_SCK4:
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.fragment_call_title))
                        .setMessage(getString(R.string.fragment_call_restaurant))
                        .setNegativeButton(getString(R.string.dlg_cancel), (dialogInterface, which) -> dialogInterface.dismiss())
                        .setPositiveButton(getString(R.string.dlg_ok), (dialogInterface, which) -> {
                            phone.makeCall("sip:*#4@" + phone.getHost());
                        })
                        .create()
                        .show();
                break;
            case R.id.ACT_SCK5:
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.fragment_call_title))
                        .setMessage(getString(R.string.fragment_call_taxi))
                        .setNegativeButton(getString(R.string.dlg_cancel), (dialogInterface, which) -> dialogInterface.dismiss())
                        .setPositiveButton(getString(R.string.dlg_ok), (dialogInterface, which) -> {
                            phone.makeCall("sip:*#5@" + phone.getHost());
                        })
                        .create()
                        .show();
                break;
            case R.id.ACT_SCK6:
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.fragment_call_title))
                        .setMessage(getString(R.string.fragment_call_bellboys))
                        .setNegativeButton(getString(R.string.dlg_cancel), (dialogInterface, which) -> dialogInterface.dismiss())
                        .setPositiveButton(getString(R.string.dlg_ok), (dialogInterface, which) -> {
                            phone.makeCall("sip:*#6@" + phone.getHost());
                        })
                        .create()
                        .show();
                break;
        }
    }

    /**
     * Serves as both answer key and dial key, chosen by whether a call is active and by the
     * button's current label. Both tones stop on every press.
     */
    public void acceptCall(View v) {
        stopRingTone();
        ringBack.stopRingBackTone();
        if ((phone != null) && phone.inCall()) {
            // Answers only while the button reads the pick-up text; with any other label a press
            // during a call does nothing beyond stopping the tones.
            if(mAcceptBtn.getText().equals(getString(R.string.call_pickup))) {
                try {
                    stopRingTone();
                    ringBack.stopRingBackTone();
                    phone.acceptCall();
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        } else {
            // With no call, an empty field or one still holding the prompt text shows the prompt
            // as a toast instead of dialling.
            if(mPeerTV.getText().equals(getString(R.string.call_input)) || (mPeerTV.getText().length() == 0)) {
                Toast.makeText(this, getString(R.string.call_input), Toast.LENGTH_LONG).show();
            } else if ((mPeerTV.getText().length() > 0) && (mAcceptBtn.getText().equals(getString(R.string.call_make_call)))) {
                try {
                    // The field's text becomes the user part of the URI, so typing 101 dials
                    // "sip:101@" plus getHost().
                    phone.makeCall("sip:" + mPeerTV.getText() +"@"+ phone.getHost());
                    // Reading the state right away lets updateCallState show the caller's first
                    // state, such as the spinner for CALLING, without waiting for a message. An
                    // exception from dialling or reading shows the disconnect toast.
                    lastCallInfo = phone.getCallInfo();
                    updateCallState(lastCallInfo);
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.call_disconnect), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Ends the active call if there is one, then always closes the screen, so with no call this
     * key acts as a return button.
     */
    public void hangupCall(View v) {
        stopRingTone();
        ringBack.stopRingBackTone();
        if ((phone != null) && phone.inCall()) {
            // Hidden before hangupCall, so the spinner is gone even if that call throws and the
            // exception is only printed.
            avLoadingIndicatorView.setVisibility(View.INVISIBLE);
            try {
                phone.hangupCall();

            } catch (Exception e) {
                System.out.println(e);
            }
        }
        finish();
    }

    /**
     * All twelve keys follow one pattern: during a call the character is sent as DTMF, otherwise
     * the prompt text, if present, is cleared. Either way the character is appended to the peer
     * field, so pressing 1 then 0 shows "10". Unknown ids change nothing but the delete-key check
     * below.
     */
    public void sendDTMF(View v) {
        switch (v.getId()) {
            case R.id.dtmf1:
                if ((phone != null) && phone.inCall()) {
                    try {
                        phone.sendDTMF("1");
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                } else if (mPeerTV.getText().equals(getString(R.string.call_input))) {
                    mPeerTV.setText("");
                }
                mPeerTV.append("1");
                break;
            case R.id.dtmf2:
                if ((phone != null) && phone.inCall()) {
                    try {
                        phone.sendDTMF("2");
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                } else if (mPeerTV.getText().equals(getString(R.string.call_input))) {
                    mPeerTV.setText("");
                }
                mPeerTV.append("2");
                break;
            case R.id.dtmf3:
                if ((phone != null) && phone.inCall()) {
                    try {
                        phone.sendDTMF("3");
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                } else if (mPeerTV.getText().equals(getString(R.string.call_input))) {
                    mPeerTV.setText("");
                }
                mPeerTV.append("3");
                break;
            case R.id.dtmf4:
                if ((phone != null) && phone.inCall()) {
                    try {
                        phone.sendDTMF("4");
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                } else if (mPeerTV.getText().equals(getString(R.string.call_input))) {
                    mPeerTV.setText("");
                }
                mPeerTV.append("4");
                break;
            case R.id.dtmf5:
                if ((phone != null) && phone.inCall()) {
                    try {
                        phone.sendDTMF("5");
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                } else if (mPeerTV.getText().equals(getString(R.string.call_input))) {
                    mPeerTV.setText("");
                }
                mPeerTV.append("5");
                break;
            case R.id.dtmf6:
                if ((phone != null) && phone.inCall()) {
                    try {
                        phone.sendDTMF("6");
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                } else if (mPeerTV.getText().equals(getString(R.string.call_input))) {
                    mPeerTV.setText("");
                }
                mPeerTV.append("6");
                break;
            case R.id.dtmf7:
                if ((phone != null) && phone.inCall()) {
                    try {
                        phone.sendDTMF("7");
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                } else if (mPeerTV.getText().equals(getString(R.string.call_input))) {
                    mPeerTV.setText("");
                }
                mPeerTV.append("7");
                break;
            case R.id.dtmf8:
                if ((phone != null) && phone.inCall()) {
                    try {
                        phone.sendDTMF("8");
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                } else if (mPeerTV.getText().equals(getString(R.string.call_input))) {
                    mPeerTV.setText("");
                }
                mPeerTV.append("8");
                break;
            case R.id.dtmf9:
                if ((phone != null) && phone.inCall()) {
                    try {
                        phone.sendDTMF("9");
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                } else if (mPeerTV.getText().equals(getString(R.string.call_input))) {
                    mPeerTV.setText("");
                }
                mPeerTV.append("9");
                break;
            case R.id.dtmf0:
                if ((phone != null) && phone.inCall()){
                    try {
                        phone.sendDTMF("0");
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                } else if (mPeerTV.getText().equals(getString(R.string.call_input))) {
                    mPeerTV.setText("");
                }
                mPeerTV.append("0");
                break;
            case R.id.dtmfa:
                if ((phone != null) && phone.inCall()) {
                    try {
                        phone.sendDTMF("*");
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                } else if (mPeerTV.getText().equals(getString(R.string.call_input))) {
                    mPeerTV.setText("");
                }
                mPeerTV.append("*");
                break;
            case R.id.dtmfb:
                if ((phone != null) && phone.inCall()) {
                    try {
                        phone.sendDTMF("#");
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                } else if (mPeerTV.getText().equals(getString(R.string.call_input))) {
                    mPeerTV.setText("");
                }
                mPeerTV.append("#");
                break;
            default:
                break;
        }
        // After any branch, the delete key is visible exactly when the field holds text.
        if (mPeerTV.length() > 0) {
            mDigitDelBtn.setVisibility(View.VISIBLE);
        } else {
            mDigitDelBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Removes the last character, so "102" becomes "10"; an empty field is left alone, and the key
     * hides once the field is empty.
     */
    public void delDigit(View v) {

        if (mPeerTV.length() > 0) {
            mPeerTV.setText(mPeerTV.getText().subSequence(0,
                    mPeerTV.length() - 1));
        }
        if (mPeerTV.length() == 0) {
            mDigitDelBtn.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Maps a pjsua2 call info onto the labels, spinner and tones. The caller role (UAC) and callee
     * role (UAS) react to different states, unlisted states keep the library's state text, and any
     * other role only updates the peer and state text. DISCONNECTED in either role requests
     * finish.
     */
    private void updateCallState(CallInfo callInfo) {
        // Null stands for no call: the screen returns to an empty dial pad with the prompt as a
        // hint, both tones stop, and nothing after the return runs.
        if (callInfo == null) {
            Log.e("HoTelPluginService", "===============CallInfo is null=================");
            mHangupBtn.setText(getString(R.string.call_return));
            mAcceptBtn.setText(getString(R.string.call_make_call));
            avLoadingIndicatorView.setVisibility(View.INVISIBLE);
            mPeerTV.setText("");
            mPeerTV.setHint(getString(R.string.call_input));
            mStateTV.setText("");
            stopRingTone();
            ringBack.stopRingBackTone();
            return;
        }
        Log.e("HoTelPluginService", callInfo.getRole() == pjsip_role_e.PJSIP_ROLE_UAC ? "Caller" : "Callee - Call State Updated: " + callInfo.getStateText() + " Code: " + callInfo.getState());
        // Defaults to the library's own state text, replaced below for the states that have their
        // own string.
        String stateText = callInfo.getStateText();
        if (callInfo.getRole() == pjsip_role_e.PJSIP_ROLE_UAC) { // Caller
            switch (callInfo.getState()){
                // While the outgoing request is being sent only the spinner appears; the state
                // text stays the library's.
                case pjsip_inv_state.PJSIP_INV_STATE_CALLING:
                    avLoadingIndicatorView.setVisibility(View.VISIBLE);
                    break;
                // On the calling side the early state starts the ring-back tone and turns the left
                // button into hang-up.
                case pjsip_inv_state.PJSIP_INV_STATE_EARLY:
                    mHangupBtn.setText(getString(R.string.call_hangup));
                    stateText = getString(R.string.call_ringing);
                    ringBack.startRingBackTone();
                    break;
                case pjsip_inv_state.PJSIP_INV_STATE_CONNECTING:
                    mHangupBtn.setText(getString(R.string.call_hangup));
                    break;
                // Answer stops the ring-back and shows the connected text.
                case pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED:
                    stateText = getString(R.string.call_connected);
                    ringBack.stopRingBackTone();
                    break;
                // Disconnect stops the tone and spinner and requests finish; the peer and state
                // text below are still set, since finish does not end this method.
                case pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED:
                    ringBack.stopRingBackTone();
                    avLoadingIndicatorView.setVisibility(View.INVISIBLE);
                    mHangupBtn.setText(getString(R.string.call_return));
                    stateText = getString(R.string.call_disconnect);
                    finish();
                    break;
            }
        } else if(callInfo.getRole() == pjsip_role_e.PJSIP_ROLE_UAS) { // Callee
            switch (callInfo.getState()) {
                // On the called side the early state is the incoming ring: spinner on, incoming
                // text, and the ring tone from playRingTone.
                case pjsip_inv_state.PJSIP_INV_STATE_EARLY:
                    avLoadingIndicatorView.setVisibility(View.VISIBLE);
                    stateText = getString(R.string.call_incoming);
                    playRingTone();
                    break;
                case pjsip_inv_state.PJSIP_INV_STATE_CONNECTING:
                    stopRingTone();
                    break;
                // On answer the ring stops and the accept button is taken out of the layout with
                // GONE.
                case pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED:
                    stopRingTone();
                    stateText = getString(R.string.call_connected);
                    mAcceptBtn.setVisibility(View.GONE);
                    break;
                case pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED:
                    stopRingTone();
                    avLoadingIndicatorView.setVisibility(View.INVISIBLE);
                    mHangupBtn.setText(getString(R.string.call_return));
                    stateText = getString(R.string.call_disconnect);
                    finish();
                    break;
            }
        }
        // The remote URI is cut down to a short name before display.
        String callPartner = callInfo.getRemoteUri();
        if (callPartner.startsWith("\"")) { // keep only the quoted display name before the '<'
            // For "Desk" <sip:1@h> with the leading quote, '<' sits at index 7, so substring(0, 6)
            // keeps the quoted name, quotes included, and drops the space.
            callPartner = callPartner.substring(0,callPartner.indexOf('<')-1);
        } else if (callPartner.startsWith("sip")) { // keep only the user part between "sip:" and '@'
            // For "sip:101@h" the first four characters are dropped and the part before '@' gives
            // "101"; other forms are shown unchanged.
            callPartner = callPartner.substring(4).split("@")[0];
        }
        mPeerTV.setText(callPartner);
        // The delete key appears when a name is shown, but is not hidden here when the name is
        // empty.
        if (callPartner.length() > 0) {
            mDigitDelBtn.setVisibility(View.VISIBLE);
        }
        mStateTV.setText(stateText);
    }

    /**
     * Loads the ring sound into a single-stream pool on the ring stream and plays it from the load
     * listener, since SoundPool cannot play a sample before its load completes. Does nothing if a
     * pool already exists.
     */
    public void playRingTone() {
        if(mSound == null) {
            mSound = new SoundPool(1, AudioManager.STREAM_RING, 100);
            int ringID = mSound.load(this, R.raw.ring, Integer.MAX_VALUE);
            // Plays at volume 0.1 on both channels at normal rate with loop count 5, so the sound
            // plays six times; the returned stream id is kept for stopRingTone.
            mSound.setOnLoadCompleteListener((pool, sampleId, status) -> playID = pool.play(ringID, 0.1f, 0.1f, 1, 5, 1));
        }
    }

    /**
     * Stops the stream and releases the pool; setting mSound to null lets playRingTone build a new
     * pool and turns repeat calls to this method into no-ops.
     */
    public void stopRingTone() {
        if(mSound != null) {
            Log.e("HoTelPluginService", "STOP RING TONE...");
            mSound.stop(playID);
            mSound.release();
            mSound = null;
        }
    }
}
