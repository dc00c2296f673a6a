/*
 * Drives the activity page inside TabActivity under Robolectric. Each test writes the language and
 * user name into the settings preferences, builds the tab activity and picks out its ActFragment.
 * The tests check that the sample list follows the language and how the add dialog accepts or
 * rejects names. They also check that tapping a sample row, after two confirmations and a granted
 * microphone permission, reaches a SIP peer registered with the running phone service.
 */
package com.belrovio.hotel;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belrovio.hotel.activity.SplashActivity;
import com.belrovio.hotel.activity.TabActivity;
import com.belrovio.hotel.model.Act;
import com.belrovio.hotel.service.PluginService;
import com.belrovio.hotel.utils.SharedPreferencesUtils;
import com.belrovio.hotel.view.ActFragment;

import org.junit.Test;
import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ActFragmentTest extends AppTestBase {

    private ActFragment open(String language) {
        // The flag and preferences are set before the activity is built so that its setup sees
        // them.
        SplashActivity.isMobile = true;
        new SharedPreferencesUtils(app, "settings").putValues(new SharedPreferencesUtils.ContentValue("LANGUAGE", language),
                new SharedPreferencesUtils.ContentValue("USERNAME", "8066"));
        // setup() runs the activity through create, start and resume, so the fragment's view
        // exists when the fragment is looked up.
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        // findFirst().get() throws if TabActivity holds no ActFragment, which fails the test at
        // once.
        return (ActFragment) tab.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ActFragment).findFirst().get();
    }

    private void add(ActFragment page, String name) {
        // The idle lets the dialog open before latestDialog is read.
        page.requireView().findViewById(R.id.act_float).performClick();
        idle();
        ((EditText) latestDialog().findViewById(R.id.editTextActName)).setText(name);
        press(BUTTON_POSITIVE);
    }

    private Act last(List<Act> acts) {
        return acts.get(acts.size() - 1);
    }

    @Test
    public void sampleListFollowsLanguage() {
        // Each open builds a fresh activity. A null language yields the same Chinese sample as
        // "CN", so Chinese is the fallback.
        assertEquals("徒 步", open(null).acts.get(0).getName());
        assertEquals("Hiking", open("EN").acts.get(0).getName());
        assertEquals("徒 步", open("CN").acts.get(0).getName());
    }

    @Test
    public void addDialogNameRules() {
        ActFragment page = open("CN");
        List<Act> acts = page.acts;
        int samples = acts.size();
        // A whitespace-only name is refused with a toast and leaves the list unchanged.
        add(page, "  ");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("无效的活动名称"));
        assertEquals(samples, acts.size());

        // A two-character Chinese name is stored with a space between its characters, like the
        // samples, while ASCII is kept as typed.
        add(page, "美食");
        assertEquals("美 食", last(acts).getName());
        add(page, "Yoga");
        assertEquals("Yoga", last(acts).getName());
        assertEquals("Attendees:Unlimited", last(acts).getAttendees());
        // The adapter count confirms that the list view shows the same list the fragment grew.
        assertEquals(samples + 2, ((RecyclerView) page.requireView().findViewById(R.id.act_list)).getAdapter().getItemCount());

        // The toast is reset so the next assertion proves a new toast was shown, because the
        // refusal text is the same as before.
        ShadowToast.reset();
        // A three-character Chinese name is refused, so the count stays at samples + 2.
        add(page, "音乐会");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("无效的活动名称"));
        assertEquals(samples + 2, acts.size());
    }

    @Test
    public void callingLongContactDialsItWithNinePrefix() throws Exception {
        Robolectric.buildService(PluginService.class).create();
        waitFor(() -> PluginService.phone != null);
        boolean[] rang = new boolean[1];
        // The peer only flags that an INVITE reached it. A one-element array lets the anonymous
        // class write the flag.
        Account peer = new Account() {
            @Override
            public void onIncomingCall(OnIncomingCallParam prm) {
                rang[0] = true;
            }
        };
        AccountConfig cfg = new AccountConfig();
        cfg.setIdUri("sip:913900000000@203.0.113.1");
        peer.create(cfg);

        RecyclerView list = open("CN").requireView().findViewById(R.id.act_list);
        // Row 5 must be scrolled on screen first, because findViewHolderForAdapterPosition returns
        // null for rows without a view.
        list.scrollToPosition(5);
        idle();
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        idle();
        // The first press confirms the call. Only then must the microphone disclosure appear,
        // whose press starts the permission request.
        press(BUTTON_POSITIVE);
        assertEquals("申请麦克风录音权限告知", shadowOf((AlertDialog) latestDialog()).getTitle().toString());
        press(BUTTON_POSITIVE);
        answerPermissionDialog(true);
        // waitFor fails after 250 rounds of 20 ms, about 5 seconds.
        waitFor(() -> rang[0]);
    }
}
