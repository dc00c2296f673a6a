/*
 * Shows a non-cancellable dialog confirming a fixed room-service request when the activity opens,
 * and posts it to the hotel job servlet on confirmation. onCreate supplies the type and item,
 * serviceConfirm fills the fields from them and from the stored USERNAME, and the buttons end the
 * activity. Confirming sends the request from a new thread while the activity finishes at once.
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

public class Service5RequestActivity extends AppCompatActivity {

	/**
	 * Quantity shown on the count button; starts at 1, and minus never takes it lower.
	 */
	private int mCount=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_request);
		serviceConfirm("客房服务", "收洗衣物");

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

		// The count row and its label are hidden, but the listeners below still work and the
		// label's text goes into the request.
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

		// Reads the USERNAME that SplashActivity.login saved to the settings store and uses it as
		// the room number.
		SharedPreferencesUtils prefs = new SharedPreferencesUtils(this, "settings");
		final String username = prefs.getString("USERNAME");

		roomEditText.setText(username);
		typeEditText.setText(type);
		itemEditText.setText(item);

		// With cancel disabled, only the two buttons close the dialog, and each also finishes the
		// activity.
		dialog.setCancelable(false);
		dialog.setPositiveButton(getText(R.string.dlg_ok), (dialog1, which) -> {
			new Thread() {
				@Override
				public void run() {
					super.run();
					// Room comes from the stored username, not from the editable field; item and
					// remark are percent-encoded (spaces become %20), and count is copied from the
					// button text.
					String param = "roomNO="+ Uri.encode(username) + "&itemName="+Uri.encode(itemEditText.getText().toString())+"&remark="+Uri.encode(editMsgText.getText().toString())+"&count="+btn_minibar_itemcount.getText();
					String response = HttpUtil.httpGetSync(MyApp.omsURL, "/servlet/HotelJobServlet", param);
					// Any reply other than null or the exact text ERROR is reported as sent;
					// Looper.prepare lets this non-UI thread show a toast.
					if(response == null || response.equals("ERROR")) {
						Looper.prepare();
						Toast.makeText(Service5RequestActivity.this, "ERROR!", Toast.LENGTH_SHORT).show();
						// The looper quits once the toast has had its time, so the thread then ends.
						new Handler(Looper.myLooper()).postDelayed(Looper.myLooper()::quitSafely, 3500);
						Looper.loop();
					} else {
						Looper.prepare();
						Toast.makeText(Service5RequestActivity.this, getText(R.string.service_sent), Toast.LENGTH_SHORT).show();
						new Handler(Looper.myLooper()).postDelayed(Looper.myLooper()::quitSafely, 3500);
						Looper.loop();
					}
				}
			}.start();
			// The activity finishes without waiting for the request thread; the toast still uses
			// it as context.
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
