package com.belrovio.hotel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;

import com.belrovio.hotel.activity.CallActivity;
import com.belrovio.hotel.activity.SplashActivity;
import com.belrovio.hotel.communicate.HostRemoteControlManager;
import com.belrovio.hotel.phone.HoTel;
import com.belrovio.hotel.phone.MyApp;
import com.belrovio.hotel.service.PluginService;
import com.huawei.smarthome.plugin.communicate.HostRemoteControlService;
import com.yanzhenjie.permission.bridge.BridgeActivity;
import com.yanzhenjie.permission.bridge.BridgeService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.Endpoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs each test on a fresh app: the stand-in server as the JVM's proxy, the stand-in host service
 * ready to bind, and the process-wide phone state of an earlier test cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StandInServer server;
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
            System.getProperties().putAll(server.proxySettings());
        }
    }

    @Before
    public void freshApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (MyApp.ep != null) {
            MyApp.ep.libDestroy();
        }
        MyApp.ep = new Endpoint();
        MyApp.omsURL = "http://203.0.113.1:8888/OMS";
        HoTel.app = null;
        HoTel.account = null;
        HoTel.accCfg = null;
        HoTel.currentCall = null;
        HoTel.receiver = null;
        HoTel.lastRegStatus = "";
        PluginService.phone = null;
        PluginService.accessId = "";
        SplashActivity.isMobile = false;
        CallActivity.handler_ = null;
        Field instance = HostRemoteControlManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HostRemoteControlService.class), new HostRemoteControlService().onBind(null));
        // AndPermission's bridge service, which its request thread binds to open the permission dialog
        Intent bridge = new Intent("com.belrovio.hotel.andpermission.bridge").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bridge, new ComponentName(app, BridgeService.class),
                Robolectric.buildService(BridgeService.class, bridge).create().get().onBind(bridge));
    }

    /** Answers the runtime permission dialog that AndPermission opened, as the user would. */
    protected void answerPermissionDialog(boolean grant) throws InterruptedException {
        Intent[] dialog = new Intent[1];
        waitFor(() -> (dialog[0] = nextStarted(BridgeActivity.class)) != null);
        BridgeActivity activity = Robolectric.buildActivity(BridgeActivity.class, dialog[0]).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The next activity started in the app that is of the given class, or null. */
    protected Intent nextStarted(Class<?> activity) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) {
                return i;
            }
        }
        return null;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds (work on other threads posts back to it). */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Lets a toast's time pass, again each round; then no worker thread of the page (its nested classes) is left. */
    protected static void workersEnd(Class<?> page) throws InterruptedException {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            return Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getClass().getName().startsWith(page.getName() + "$"));
        });
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the latest dialog, app or AppCompat. */
    protected static void press(int which) {
        Dialog d = latestDialog();
        Button b = d instanceof AlertDialog ? ((AlertDialog) d).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(which);
        b.performClick();
        idle();
    }
}
