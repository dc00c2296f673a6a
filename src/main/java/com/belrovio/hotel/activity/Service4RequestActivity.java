/*
 * Shows a non-cancellable confirmation dialog for a fixed room-service request as soon as the
 * activity opens, and sends the request when confirmed. onCreate hands the type and item to
 * serviceConfirm, which fills the dialog from them and from the stored USERNAME, then wires the
 * buttons. OK starts a background HTTP GET and closes the activity at once; Cancel just closes it.
 */
package com.belrovio.hotel.activity;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovio.hotel.R;
import com.belrovio.hotel.phone.MyApp;
import com.belrovio.hotel.utils.HttpUtil;
import com.belrovio.hotel.utils.SharedPreferencesUtils;

public class Service4RequestActivity extends AppCompatActivity {

	/**
	 * Requested quantity; the minus listener keeps it at 1 or more, and it lasts only as long as
	 * this activity instance.
	 */
	private int mCount=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_request);
		serviceConfirm("客房服务", "送瓶装水");

	}

	public void serviceConfirm(String type, String item){

		// 加载对话框布局
		LayoutInflater li = getLayoutInflater();
		final View dlgView = li.inflate(R.layout.dlg_service_confirm, null);
		// 设置对话框参数
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setView(dlgView);
		String title = getString(R.string.service_confirm_prompt);
		dialog.setTitle(title);


		EditText roomEditText = dlgView.findViewById(R.id.editTextServiceRoom);
		EditText typeEditText = dlgView.findViewById(R.id.editTextServiceType);
		EditText itemEditText = dlgView.findViewById(R.id.editTextServiceItem);
		EditText editMsgText = dlgView.findViewById(R.id.editTextServiceMsg);
		Button btn_child_minus = dlgView.findViewById(R.id.item_chlid_minus);
		Button btn_child_add = dlgView.findViewById(R.id.item_chlid_add);
		Button btn_minibar_itemcount = dlgView.findViewById(R.id.minibarItemCount);
		TextView t_countable = dlgView.findViewById(R.id.t_countable);
		LinearLayout l_countable = dlgView.findViewById(R.id.l_countable);

		// Both count widgets are hidden, yet the add and minus listeners below stay wired and the
		// count label is still sent.
		t_countable.setVisibility(View.GONE);
		l_countable.setVisibility(View.GONE);


		btn_child_add.setOnClickListener(v -> {
			mCount++;
			btn_minibar_itemcount.setText(mCount+"");
		});

		btn_child_minus.setOnClickListener(v -> {
			if(mCount > 1){
				mCount--;
				btn_minibar_itemcount.setText(mCount+"");
			}
		});

		// SplashActivity writes USERNAME to this settings store at login; here it fills the room
		// field.
		SharedPreferencesUtils prefs = new SharedPreferencesUtils(this, "settings");
		final String username = prefs.getString("USERNAME");

		roomEditText.setText(username);
		typeEditText.setText(type);
		itemEditText.setText(item);

		// Back and outside touches cannot dismiss the dialog, so OK or Cancel is the only way out,
		// and both finish the activity.
		dialog.setCancelable(false);
		dialog.setPositiveButton(getText(R.string.dlg_ok), (dialog1, which) -> {
			new Thread() {
				@Override
				public void run() {
					super.run();
					// Sends the stored username rather than the room field's text, plus the item
					// and remark fields, each percent-encoded (a remark of "late check" becomes
					// late%20check); count is the button's current label.
					String param = "roomNO="+ Uri.encode(username) + "&itemName="+Uri.encode(itemEditText.getText().toString())+"&remark="+Uri.encode(editMsgText.getText().toString())+"&count="+btn_minibar_itemcount.getText();
					String response = HttpUtil.httpGetSync(MyApp.omsURL, "/servlet/HotelJobServlet", param);
					// A worker thread has no Looper, so one is prepared before the toast can show;
					// a null reply or the exact text ERROR counts as failure.
					if(response == null || response.equals("ERROR")) {
						Looper.prepare();
						Toast.makeText(Service4RequestActivity.this, "ERROR!", Toast.LENGTH_SHORT).show();
						// The looper quits once the toast has had its time, so the thread then ends.
						new Handler(Looper.myLooper()).postDelayed(Looper.myLooper()::quitSafely, 3500);
						Looper.loop();
					} else {
						Looper.prepare();
						Toast.makeText(Service4RequestActivity.this, getText(R.string.service_sent), Toast.LENGTH_SHORT).show();
						new Handler(Looper.myLooper()).postDelayed(Looper.myLooper()::quitSafely, 3500);
						Looper.loop();
					}
				}
			}.start();
			// Runs right after the thread starts, so the activity closes without waiting for the
			// reply.
			finish();
		});
		dialog.setNegativeButton(getText(R.string.dlg_cancel), (dialog12, which) -> {
            dialog12.cancel();
			finish();
		});

		// show it
		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}
}
