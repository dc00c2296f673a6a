/*
 * Confirms and sends a single preset room-service request. The non-cancelable dialog opened in
 * onCreate holds the room number stored by ConfigActivity under USERNAME in the "settings"
 * preferences, and a literal group and item. On OK a background thread sends the request by HTTP
 * GET to /servlet/HotelJobServlet on the OMS URL and reports the outcome in a toast, while the
 * activity finishes straight away; Cancel just finishes.
 */
package com.belrovio.hotel.activity;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovio.hotel.R;
import com.belrovio.hotel.service.PluginService;
import com.belrovio.hotel.utils.HttpUtil;
import com.belrovio.hotel.utils.SharedPreferencesUtils;

public class Service2RequestActivity extends AppCompatActivity {
    /**
     * Item count, never taken below 1 by the minus handler; each change is mirrored into the count
     * button's label.
     */
    private int mCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_request);

        serviceConfirm("客房服务","快速退房");
    }

    public void serviceConfirm(String serviceGroup,String serviceItem){
        View view= this.getLayoutInflater().inflate(R.layout.dlg_service_confirm, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setTitle(getString(R.string.service_confirm_prompt));

        EditText etRoom = view.findViewById(R.id.editTextServiceRoom);
        EditText etType =view.findViewById(R.id.editTextServiceType);
        EditText etItem =view.findViewById(R.id.editTextServiceItem);
        EditText etMsg =view.findViewById(R.id.editTextServiceMsg);
        Button btnMinus = view.findViewById(R.id.item_chlid_minus);
        Button btnAdd = view.findViewById(R.id.item_chlid_add);
        Button btnCount = view.findViewById(R.id.minibarItemCount);
        TextView tCountable = view.findViewById(R.id.t_countable);
        LinearLayout lCountable = view.findViewById(R.id.l_countable);
        tCountable.setVisibility(View.GONE);
        lCountable.setVisibility(View.GONE);

        btnAdd.setOnClickListener(v->{mCount++;btnCount.setText(""+mCount);});
        btnMinus.setOnClickListener(v->{if(mCount>1){mCount--;btnCount.setText(""+mCount);}});

        SharedPreferencesUtils spu = new SharedPreferencesUtils(this,"settings");
        // The room number is read once here, and the same value is used both in the dialog and in
        // the request, so editing the room field does not change what is sent.
        String username = spu.getString("USERNAME");

        etRoom.setText(username);
        etType.setText(serviceGroup);
        etItem.setText(serviceItem);

        builder.setCancelable(false);
        builder.setPositiveButton(getText(R.string.dlg_ok),(dialog, which) -> {
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    // Values are URL-encoded, and count is the button's label, not mCount: room
                    // "1203" and an empty remark give "roomNO=1203&itemName=...&remark=&count="
                    // plus that label.
                    String request="roomNO="+Uri.encode(username)+"&itemName="+Uri.encode(etItem.getText().toString())+"&remark="+Uri.encode(etMsg.getText().toString())+"&count="+btnCount.getText();
                    String res = HttpUtil.httpGetSync(PluginService.phone.app.omsURL,"/servlet/HotelJobServlet",request);
                    // Failure covers both a null result and the literal reply "ERROR".
                    if (res != null && !res.equals("ERROR")){
                        // Making a Toast on this worker needs a Looper on the same thread, so one
                        // is prepared here and looped until the posted quit.
                        Looper.prepare();
                        Toast.makeText(Service2RequestActivity.this, getText(R.string.service_sent), Toast.LENGTH_SHORT).show();
                        // The looper quits once the toast has had its time, so the thread then ends.
                        new Handler(Looper.myLooper()).postDelayed(Looper.myLooper()::quitSafely, 3500);
                        Looper.loop();
                    }else{
                        // The failure branch sets up its own looper the same way.
                        Looper.prepare();
                        Toast.makeText(Service2RequestActivity.this, "ERROR!", Toast.LENGTH_SHORT).show();
                        new Handler(Looper.myLooper()).postDelayed(Looper.myLooper()::quitSafely, 3500);
                        Looper.loop();
                    }
                }
            }.start();
            // The activity finishes without waiting for the request; the toast shown afterwards
            // still uses it as context.
            this.finish();
        });
        builder.setNegativeButton(getText(R.string.dlg_cancel),(dialog, which) -> {
            // cancel dismisses the dialog before finishing.
            dialog.cancel();
            this.finish();
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
