/*
 * Tests PluginService and its binder as the host app sees them, with the host side played by a
 * binder registered for HostRemoteControlService. The host calls the plugin with JSON requests
 * that name a functionName and sometimes a featureName, and the plugin answers card requests
 * through IRemoteControlCallback. In turn the plugin calls the host, whose fake records each
 * request in requests and replies with an address. Creating the service also starts the SIP phone,
 * so several tests wait for HoTel.lastRegStatus or PluginService.phone before going on. The last
 * tests call HostRemoteControlManager and IntercomHostManager directly to check their result
 * codes, the shared binding and the requests they send.
 */
package com.belrovio.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.belrovio.hotel.activity.CallActivity;
import com.belrovio.hotel.communicate.HostRemoteControlManager;
import com.belrovio.hotel.communicate.ICallback;
import com.belrovio.hotel.communicate.IntercomHostManager;
import com.belrovio.hotel.phone.HoTel;
import com.belrovio.hotel.phone.MyApp;
import com.belrovio.hotel.service.PluginRemoteControlBinder;
import com.belrovio.hotel.service.PluginService;
import com.belrovio.hotel.utils.SharedPreferencesUtils;
import com.huawei.smarthome.plugin.communicate.HostRemoteControlService;
import com.huawei.smarthome.plugin.communicate.IHostRemoteControlInterface;
import com.huawei.smarthome.plugin.communicate.IRemoteControlCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.Buddy;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.SendInstantMessageParam;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PluginServiceTest extends AppTestBase {
    private static final String OK = "Registration Successful";
    /**
     * Each JSON request the fake host received, in arrival order.
     */
    private final List<String> requests = new ArrayList<>();
    /**
     * Results from both kinds of callback, in arrival order; tests compare the whole list.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * Manager-side callback: a success entry keeps code, message and content, and a failure entry
     * only code and message, for example "4000 Service Disconnected".
     */
    private final ICallback result = new ICallback() {
        public void onSuccess(int code, String message, String content) {
            answers.add(code + " " + message + " " + content);
        }

        public void onFailure(int code, String message, String content) {
            answers.add(code + " " + message);
        }
    };

    /**
     * Makes a bindService to the HostRemoteControlService component connect to the given binder.
     */
    private void host(IBinder host) {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HostRemoteControlService.class), host);
    }

    private void recordingHost() {
        host(new IHostRemoteControlInterface.Stub() {
            public void callV2(String request, IRemoteControlCallback cb) throws RemoteException {
                requests.add(request);
                cb.onSuccess(0, "success", "{\"address\":\"198.51.100.7\"}");
            }
        });
    }

    /**
     * Creating the service also starts the phone; the returned binder is what the host would call.
     */
    private PluginRemoteControlBinder plugin() {
        return (PluginRemoteControlBinder) Robolectric.buildService(PluginService.class).create().get().onBind(new Intent());
    }

    /**
     * Success stores only the content and failure stores a "failure" line with its code, so only a
     * request that gets no answer at all adds nothing.
     */
    private void send(PluginRemoteControlBinder plugin, String message) throws RemoteException {
        plugin.call(message, new IRemoteControlCallback.Stub() {
            public void onSuccess(int code, String message, String content) {
                answers.add(content);
            }

            public void onFailure(int code, String message, String content) {
                answers.add("failure " + code);
            }
        });
    }

    /**
     * Parses the i-th answer, which must be a JSON object holding a uiContent object.
     */
    private JSONObject card(int i) throws Exception {
        return new JSONObject(answers.get(i)).getJSONObject("uiContent");
    }

    @Test
    public void hostStartsServiceAndGetsCards() throws Exception {
        PluginRemoteControlBinder plugin = plugin();
        // Drops the services started so far, so the next started service can only come from
        // startDaemonTask, which is sent with no callback.
        shadowOf(app).clearStartedServices();
        plugin.call("{\"functionName\":\"startDaemonTask\"}", null);
        assertEquals(PluginService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The answers are read right after the sends with no waiting, so each card is expected
        // before call returns, in request order.
        for (String name : new String[] {"logo", "service", "phone", "info"}) {
            send(plugin, "{\"functionName\":\"getUiContent\",\"featureName\":\"" + name + "\"}");
        }
        assertEquals(PluginService.guestName, card(0).getString("title"));
        JSONArray grid = card(1).getJSONArray("gridItems");
        // The service grid has six items: the first five open the Service1 to Service5 request
        // pages and the sixth opens TabActivity.
        assertEquals(6, grid.length());
        for (int i = 0; i < 5; i++) {
            assertEquals("@page:com.belrovio.hotel.activity.Service" + (i + 1) + "RequestActivity",
                    grid.getJSONObject(i).getString("click"));
        }
        assertEquals("@page:com.belrovio.hotel.activity.TabActivity", grid.getJSONObject(5).getString("click"));
        assertEquals("@page:com.belrovio.hotel.activity.CallActivity", card(2).getString("click"));
        assertEquals("@page:com.belrovio.hotel.activity.ConfigActivity", card(3).getString("click"));
    }

    @Test
    public void unknownOrMissingNamesAnswerNothing() throws Exception {
        PluginRemoteControlBinder plugin = plugin();
        // An unknown feature, a missing feature name, an unknown or missing function name and text
        // that is not JSON each get no callback at all, not even a failure.
        send(plugin, "{\"functionName\":\"getUiContent\",\"featureName\":\"weather\"}");
        send(plugin, "{\"functionName\":\"getUiContent\"}");
        send(plugin, "{\"functionName\":\"reboot\"}");
        send(plugin, "{\"featureName\":\"logo\"}");
        send(plugin, "not json");
        assertEquals(List.of(), answers);
    }

    @Test
    public void serviceStartsPhoneAndUpdateAccessIdRestartsIt() throws Exception {
        recordingHost();
        PluginRemoteControlBinder plugin = plugin();
        waitFor(() -> HoTel.lastRegStatus.equals(OK));
        // Starting the phone first asks the host for network info and keeps the returned address
        // as the bound IP.
        assertEquals("getBuildNetInfo", new JSONObject(requests.get(0)).getString("functionName"));
        assertEquals("198.51.100.7", MyApp.BOUND_IP);
        assertEquals("sip:00000@203.0.113.1", HoTel.accCfg.getIdUri());
        // The account is also written to HoTel.json in the app's files directory.
        assertTrue(new File(app.getFilesDir(), "HoTel.json").exists());

        // Clearing the phone and the status lets the wait below pass only on a restart caused by
        // updateAccessId.
        PluginService.phone = null;
        HoTel.lastRegStatus = "";
        plugin.call("{\"functionName\":\"updateAccessId\",\"accessId\":\"acc-42\"}", null);
        waitFor(() -> PluginService.phone != null && HoTel.lastRegStatus.equals(OK));
        assertEquals("acc-42", PluginService.accessId);
        // The new access id is kept and sent with the next network-info request.
        JSONObject ask = new JSONObject(requests.get(1));
        assertEquals("getBuildNetInfo", ask.getString("functionName"));
        assertEquals("acc-42", ask.getString("accessId"));
    }

    @Test
    public void destroyedServiceCreatedAgainStartsPhoneAgain() throws Exception {
        ServiceController<PluginService> first = Robolectric.buildService(PluginService.class).create();
        waitFor(() -> HoTel.lastRegStatus.equals(OK));
        first.destroy();
        // Clearing the status makes the wait pass only once the newly created service has
        // registered again.
        HoTel.lastRegStatus = "";
        plugin();
        waitFor(() -> HoTel.lastRegStatus.equals(OK));
    }

    @Test
    public void peerCallAndMessagesReachScreensAndHost() throws Exception {
        recordingHost();
        plugin();
        waitFor(() -> PluginService.phone != null);
        List<Object> states = new ArrayList<>();
        // Replacing the call screen's handler collects the objects of the messages it is sent,
        // such as the call state names.
        CallActivity.handler_ = new Handler(Looper.getMainLooper(), m -> states.add(m.obj));
        // The peer account has only an id and no registrar, so its call goes straight to the room
        // URI.
        Account peer = new Account();
        AccountConfig cfg = new AccountConfig();
        cfg.setIdUri("sip:8001@203.0.113.1");
        peer.create(cfg);

        new Call(peer, -1).makeCall("sip:00000@203.0.113.1", new CallOpParam(true));
        Intent[] call = new Intent[1];
        waitFor(() -> (call[0] = nextStarted(CallActivity.class)) != null);
        assertTrue((call[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The host is told of the incoming call; index 1 because the phone's network-info request
        // came first.
        assertEquals("notifycoming", new JSONObject(requests.get(1)).getString("functionName"));
        waitFor(() -> states.contains("EARLY"));

        Buddy buddy = new Buddy();
        BuddyConfig bc = new BuddyConfig();
        bc.setUri("sip:00000@203.0.113.1");
        buddy.create(peer, bc);
        // Both instant messages are stored in arrival order, each preference joined with '|', with
        // the sender kept as the full URI.
        for (String text : new String[] {"hello", "world"}) {
            SendInstantMessageParam p = new SendInstantMessageParam();
            p.setContent(text);
            buddy.sendInstantMessage(p);
        }
        SharedPreferencesUtils settings = new SharedPreferencesUtils(app, "settings");
        waitFor(() -> "hello|world".equals(settings.getString("MSG_CONTENT")));
        assertEquals("sip:8001@203.0.113.1|sip:8001@203.0.113.1", settings.getString("MSG_SENDER"));
        assertEquals(2, settings.getString("MSG_DATE").split("\\|").length);
    }

    @Test
    public void secondNetworkNameReregisters() throws Exception {
        plugin();
        waitFor(() -> HoTel.lastRegStatus.equals(OK));
        // The shadow's active network info is changed in place, so each broadcast carries the
        // newly set extra info as the network name.
        NetworkInfo network = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        HoTel.lastRegStatus = "";
        // The first name the service sees is expected not to trigger a new registration.
        shadowOf(network).setExtraInfo("wifi-a");
        app.sendBroadcast(change);
        idle();
        // a registration queued now reaches the SIP worker after any the broadcast caused
        AtomicBoolean barrier = new AtomicBoolean();
        AccountConfig cfg = new AccountConfig();
        cfg.setIdUri("sip:8002@203.0.113.1");
        cfg.getRegConfig().setRegistrarUri("sip:203.0.113.1");
        // The flag is set only by this account's own callback, which leaves HoTel.lastRegStatus to
        // the room account.
        new Account() {
            public void onRegState(OnRegStateParam prm) {
                barrier.set(true);
            }
        }.create(cfg);
        waitFor(barrier::get);
        assertEquals("", HoTel.lastRegStatus);

        // A different name on the next broadcast makes the phone register again.
        shadowOf(network).setExtraInfo("wifi-b");
        app.sendBroadcast(change);
        waitFor(() -> HoTel.lastRegStatus.equals(OK));
    }

    @Test
    public void hostManagerReportsFailureCodes() throws Exception {
        // The host throws on every call, so a call over a live binding fails with 4002.
        host(new IHostRemoteControlInterface.Stub() {
            public void callV2(String request, IRemoteControlCallback cb) throws RemoteException {
                throw new RemoteException("host down");
            }
        });
        // Expected codes in order: a call before any binding gives 4000, binding with a null
        // context 4004, the first real binding 2000 with null content once the looper runs,
        // binding again while connected 4001, and the call that reaches the throwing host 4002.
        HostRemoteControlManager manager = HostRemoteControlManager.getInstance();
        manager.call("{}", result);
        manager.bindRemoteService(null, result);
        manager.bindRemoteService(app, result);
        idle();
        manager.bindRemoteService(app, result);
        manager.call("{}", result);
        assertEquals(List.of("4000 Service Disconnected", "4004 Context Is Null", "2000 Service Connected null",
                "4001 Service Has Connected", "4002 Service Api Exception"), answers);
    }

    @Test
    public void callersWaitingForOneBindAllGetThroughAndUnbindAllowsRebind() throws Exception {
        recordingHost();
        // Both requests are made before the looper runs, while the binding is still pending, and
        // the host gets each exactly once, in the order asked.
        IntercomHostManager.notifyHostOnScreen(app, result);
        new IntercomHostManager().getIntercomIp(app, result);
        idle();
        assertEquals("notifycoming", new JSONObject(requests.get(0)).getString("functionName"));
        assertEquals("getBuildNetInfo", new JSONObject(requests.get(1)).getString("functionName"));
        assertEquals(2, requests.size());

        HostRemoteControlManager manager = HostRemoteControlManager.getInstance();
        // Unbinding clears the bound flag at once, and binding again reports 2000 after the looper
        // runs.
        manager.unbindRemoteService(app);
        assertFalse(manager.isBind());
        manager.bindRemoteService(app, result);
        idle();
        assertTrue(manager.isBind());
        assertEquals("2000 Service Connected null", answers.get(answers.size() - 1));
    }

    @Test
    public void intercomPortsSentInOrder() throws Exception {
        recordingHost();
        PluginService.accessId = "acc-7";
        // The ports reach the host as a JSON array in the given order, together with the access id
        // from PluginService.accessId.
        new IntercomHostManager().setIntercomPorts(app, new int[] {9089, 5060, 4000}, result);
        idle();
        JSONObject request = new JSONObject(requests.get(0));
        assertEquals("setBuildPort", request.getString("functionName"));
        assertEquals("acc-7", request.getString("accessId"));
        assertEquals("[9089,5060,4000]", request.getJSONArray("Ports").toString());
        // The caller's callback gets the host's success reply unchanged.
        assertEquals(List.of("0 success {\"address\":\"198.51.100.7\"}"), answers);
    }
}
