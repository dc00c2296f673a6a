/*
 * Entry screen that requires one-time consent to a privacy policy, then starts PluginService and,
 * one second later, logs in with fixed arguments and opens TabActivity. Consent is kept in the
 * default shared preferences. Login details go to the separate "settings" store, from which the
 * service request screens read USERNAME. Refusing consent ends the whole process.
 */
package com.belrovio.hotel.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovio.hotel.R;
import com.belrovio.hotel.service.PluginService;
import com.belrovio.hotel.utils.SharedPreferencesUtils;

import java.lang.reflect.Field;

public class SplashActivity extends AppCompatActivity {
	private static final String PRIVACY_POLICY_ACCEPTED = "privacy_policy_accepted";
	/**
	 * Public flag that other classes can read; it is set to true each time this screen is created.
	 */
	public static boolean isMobile = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		Log.e("HoTelPluginService","Running SplashActivity as Entry");

		isMobile = true;

		if (!isPrivacyPolicyAccepted()) {
			showPrivacyPolicyDialog();
		} else {
			// 启动Service
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(new Intent(SplashActivity.this, PluginService.class));
			} else {
				startService(new Intent(SplashActivity.this, PluginService.class));
			}

			// 启动Activity
			new Handler().postDelayed(() -> {
				login("8066", "PASSWORD_PLACEHOLDER");
			}, 1000);
		}
	}

	private boolean isPrivacyPolicyAccepted() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		return preferences.getBoolean(PRIVACY_POLICY_ACCEPTED, false);
	}

	private void showPrivacyPolicyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("隐私政策");
		builder.setCancelable(false);
		builder.setMessage("\n本政策仅适用于示例网络有限公司【以下简称“本公司”】的\"HoTel酒店客房智能电话\"产品或服务。 最近更新日期：2023-10-18\n\n应用名称：HoTel酒店客房智能电话\n\n开发者名称：示例网络有限公司（Example Network Ltd.）\n\n1.适用范围\n\na)在您使用本软件时，本软件通过SIP电话功能使用麦克风进行录音及声音传输，如您不需要使用电话功能，可以拒绝赋予本软件录音权限；\n\n2.信息的使用\n\na)在获得您的声音数据后会传输至与您通话的对方App手机，服务器上并不保留任何数据。\n\n3.信息披露\n\na)本软件不会将您的信息披露给不受信任的第三方。\n\nb)根据法律的有关规定，或者行政或司法机构的要求，向第三方或者行政、司法机构披露；\n\nc)如您出现违反中国有关法律、法规或者相关规则的情况，需要向第三方披露；\n\n4.信息存储和交换\n\n本软件收集的有关您的信息和资料将保存在本软件及（或）其关联公司的服务器上，这些信息和资料可能传送至您所在国家、地区或本软件收集信息和资料所在地的境外并在境外被访问、存储和展示。\n\n5.信息安全\n\na)本软件不涉及任何个人银行账户及网络交易信息。\n\n6.如何联系本公司\n\n如果您对本隐私政策有任何疑问、意见或建议，通过以下方式与本公司联系：\n\n公司名称：示例网络有限公司\n\n地 址：示例市示例区示例路1号\n\n电　　话：000-00000000\n\n本公司设立了用户信息保护专职部门，您可以通过以下方式与相关人员联系：000-00000000,一般情况下，本公司将在十五个工作日内回复。");
		builder.setPositiveButton("同意", (dialog, which) -> {
			// 保存用户已同意隐私政策的状态
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			// apply writes asynchronously without blocking the click, and later launches skip this
			// dialog.
			preferences.edit().putBoolean(PRIVACY_POLICY_ACCEPTED, true).apply();

			dialog.dismiss();

			// 启动Service
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(new Intent(SplashActivity.this, PluginService.class));
			} else {
				startService(new Intent(SplashActivity.this, PluginService.class));
			}

			// 启动Activity
			new Handler().postDelayed(() -> {
				login("8066", "PASSWORD_PLACEHOLDER");
			}, 1000);
		});

		builder.setNegativeButton("拒绝", (dialog, which) -> {
			// 用户选择拒绝，退出APP
			finish();
			// finish alone would leave the process alive; exit(0) ends it so nothing runs without
			// consent.
			System.exit(0);
		});
		builder.setCancelable(false);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		// Uses reflection to reach the dialog's private controller and turn its message text red;
		// if a field is absent, the exception is printed and the dialog keeps its default color.
		try {
			Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
			mAlert.setAccessible(true);
			Object mAlertController = mAlert.get(alertDialog);
			Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
			mMessage.setAccessible(true);
			TextView mMessageView = (TextView) mMessage.get(mAlertController);
			mMessageView.setTextColor(Color.RED); //修改文字颜色
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the credentials to TabActivity as extras and saves them with LANGUAGE CN and
	 * IS_ACCOUNT_EXIST true; finishing removes the splash so Back does not return to it.
	 */
	private void login(String username, String password) {
		Intent intent = new Intent(this, TabActivity.class);
		intent.putExtra("username", username);
		intent.putExtra("password", password);
		startActivity(intent);

		SharedPreferencesUtils prefs = new SharedPreferencesUtils(this,
				"settings");
		prefs.putValues(
				new SharedPreferencesUtils.ContentValue(
						"LANGUAGE", "CN"),
				new SharedPreferencesUtils.ContentValue(
						"IS_ACCOUNT_EXIST", true),
				new SharedPreferencesUtils.ContentValue("USERNAME",
						username),
				new SharedPreferencesUtils.ContentValue("PASSWORD",
						password));

		finish();
	}
}
