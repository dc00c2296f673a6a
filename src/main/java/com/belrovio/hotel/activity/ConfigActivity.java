/*
 * Edits the SIP account held by PluginService.phone: the ID URI, the first outbound proxy, the
 * first credential and the OMS server URL. onCreate opens a non-cancelable password dialog and
 * fills the form from phone.accCfg and phone.app, so it needs the phone to exist; when it doesn't,
 * it starts permission and phone setup and closes. configOK writes the form back into the account
 * config and stores the room number taken from the ID under USERNAME in the "settings"
 * preferences, where the service-request screens read it, then calls updateAccount. configCancel
 * and a wrong password only close the screen.
 */
package com.belrovio.hotel.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovio.hotel.R;
import com.belrovio.hotel.communicate.ICallback;
import com.belrovio.hotel.service.PluginService;
import com.belrovio.hotel.utils.ContextUtil;
import com.belrovio.hotel.utils.SharedPreferencesUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.StringVector;

public class ConfigActivity extends AppCompatActivity {
    /**
     * Form fields bound in onCreate; configOK reads them, so the lookups must run before any
     * button can fire.
     */
    EditText etId;
    EditText etProxy;
    EditText etUser;
    EditText etPass;
    EditText etOMS;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        etId = findViewById(R.id.editTextId);
        etProxy = findViewById(R.id.editTextProxy);
        etUser = findViewById(R.id.editTextUsername);
        etPass = findViewById(R.id.editTextPassword);
        etOMS = findViewById(R.id.editTextOMS);

        // With no phone object the form has nothing to show. This branch requests the microphone
        // permission and, once it is granted, fetches the intercom IP and initialises
        // PluginService. The activity closes at once, since the form needs the phone.
        if (PluginService.phone==null){
            // onGranted and onDenied run later, after the request completes, when finish() below
            // has already been called; they work only through PluginService statics and the
            // Context they capture.
            AndPermission.with(ConfigActivity.this).runtime().permission(Permission.Group.MICROPHONE).onGranted(permissions -> {
                PluginService.mIntercomHostManager.getIntercomIp(ContextUtil.getInstance(), new ICallback() {
                    @Override public void onSuccess(int code, String message, String data) {
                        Log.e("HoTelPluginService", "===================getIntercomIp Success:" + data + "==============================");
                        // The phone is initialised with the address field of the returned data as
                        // bind IP and SIP credentials from string resources; a failure is only
                        // logged, and phone stays null.
                        PluginService.bindIP = PluginService.getField("address",data);
                        PluginService.getInstance().init(PluginService.bindIP,"203.0.113.1",getString(R.string.sip_username),getString(R.string.sip_password));
                    }

                    @Override public void onFailure(int code, String message, String data) {
                        Log.e("HoTelPluginService", "===================getIntercomIp Failure:" + code + "-" + message + "==============================");
                    }
                });
            }).onDenied(permissions -> {
                // Denial opens this app's system details page, where the microphone permission can
                // be granted by hand.
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                Toast.makeText(ConfigActivity.this, getString(R.string.scan_insufficient_rights), Toast.LENGTH_LONG).show();
            }).start();
            // This toast shows at once, whatever the permission outcome, because start() does not
            // wait for the user's answer.
            Toast.makeText(ConfigActivity.this, "当前电话功能不可用，请打开录音权限后，重启后尝试.", Toast.LENGTH_LONG).show();
            // Everything below and configOK dereference PluginService.phone, so they must not run
            // while phone is null.
            finish();
            return;
        }
        // A null lastRegStatus means no registration result yet, so the info line keeps its layout
        // text.
        if (PluginService.phone.lastRegStatus != null)
            ((TextView)findViewById(R.id.textViewInfo)).setText("Last status: " +
                    PluginService.phone.lastRegStatus);

        // The dialog does not block, so the fields below are filled while it is still open and sit
        // behind it until the right password is entered.
        configLogin();

        etId.setText(PluginService.phone.accCfg.getIdUri());
        etOMS.setText(PluginService.phone.app.omsURL);


        // Only the first proxy is shown, and configOK writes back at most one, so any extra
        // proxies are dropped when OK is pressed.
        StringVector proxies = PluginService.phone.accCfg.getSipConfig().getProxies();
        if (proxies.size() > 0)
            etProxy.setText(proxies.get(0));
        else
            etProxy.setText("");

        AuthCredInfoVector creds =
                PluginService.phone.accCfg.getSipConfig().getAuthCreds();
        // Likewise only the first credential is shown; getData is its secret and goes into the
        // password field.
        if (creds.size() > 0) {
            etUser.setText(creds.get(0).getUsername());
            etPass.setText(creds.get(0).getData());
        } else {
            etUser.setText("");
            etPass.setText("");
        }
    }

    //
    // Button handlers (must be public to access from XML)
    //

    public void configOK(View view) {

        String id = etId.getText().toString();
        String proxy = etProxy.getText().toString();
        // room number is the user part of the id URI, after the 4-character scheme prefix; empty
        // when the id is shorter
        String user = id.split("@")[0];
        // For example, id "sip:1203@host" splits to "sip:1203", and substring(4) gives roomNO
        // "1203"; id "1203@host" gives "1203", only four characters, so roomNO is "".
        String roomNO = user.length() > 4 ? user.substring(4) : "";
        SharedPreferencesUtils spu = new SharedPreferencesUtils(this,"settings");
        spu.putValues(new SharedPreferencesUtils.ContentValue("USERNAME",roomNO));

        String password = etPass.getText().toString();
        String OMS_URL = etOMS.getText().toString();


        AccountConfig accCfg = PluginService.phone.getAccountConfig();
        accCfg.setIdUri(id);
        accCfg.getRegConfig().setRegistrarUri(id);

        AuthCredInfoVector creds = accCfg.getSipConfig().getAuthCreds();
        creds.clear();
        // The credential uses the room number as auth username, not the full user part; realm "*"
        // lets it answer a challenge from any realm, and 0 marks the data as a plain-text
        // password. With no room number, no credential is added.
        if (roomNO.length() != 0) {
            creds.add( new AuthCredInfo("Digest", "*", roomNO, 0,
                    password) );
        }

        StringVector proxies = accCfg.getSipConfig().getProxies();
        proxies.clear();
        // An empty proxy field leaves the proxy list empty.
        if (proxy.length() != 0)
            proxies.add( proxy );
        // Clearing the status stops an earlier registration result from showing when the form next
        // opens before a new result arrives.
        PluginService.phone.lastRegStatus = "";

        try{
            // omsURL is assigned only after updateAccount returns, so if it throws, the old URL
            // stays while USERNAME already holds the new room number.
            PluginService.phone.updateAccount(accCfg,OMS_URL);
            PluginService.phone.app.omsURL = OMS_URL;
        }catch (Exception ex){

        }

        // The screen closes whether or not the update succeeded.
        finish();
    }

    public void configCancel(View view) {
        finish();
    }

    private void configLogin(){
        LayoutInflater factory = LayoutInflater.from(this);
        View textEntryView = factory.inflate(R.layout.dlg_input_pasw, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // With setCancelable(false), back and outside taps cannot dismiss the dialog, so one of
        // its two buttons must be chosen.
        builder
                .setTitle(getString(R.string.scan_dlg_password))
                .setView(textEntryView)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dlg_ok), (dialog, which) ->
                {
                    EditText et = textEntryView.findViewById(R.id.input_text);
                    String password = et.getText().toString();
                    // The typed text is compared with a fixed literal; any other input, like
                    // Cancel, closes the whole activity, not just the dialog.
                    if(password.equals("CONFIG_PASSWORD")){
                        dialog.dismiss();
                    }else{
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.dlg_cancel), (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .create().show();
    }
}
