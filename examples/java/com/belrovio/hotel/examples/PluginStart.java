/*
 * Acts as the host toward PluginService: binds it, asks it with getUiContent for four cards,
 * gathers the page class names the answers name, then opens each page as an activity and shows it
 * along with any dialog it opens. Pages are only gathered in the callbacks and only read after all
 * four calls, so a page opens only if its card has answered by then.
 */
package com.belrovio.hotel.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.belrovio.hotel.service.PluginService;
import com.huawei.smarthome.plugin.communicate.IPluginRemoteControlInterface;
import com.huawei.smarthome.plugin.communicate.IRemoteControlCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Does the smart-home host's part and no more: makes the stand-in host service available, binds
 * PluginService, asks for the logo, service, phone and info cards, prints the answers and opens the
 * pages the cards name. Run: mvn -B test -Dtest=PluginStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class PluginStart {

    @Test
    public void start() throws Exception {
        Application app = Screens.standIns();

        Intent bind = new Intent(app, PluginService.class);
        // Builds and creates the service with the bind Intent, then turns the binder its onBind
        // returns into the host-side interface.
        IPluginRemoteControlInterface plugin = IPluginRemoteControlInterface.Stub.asInterface(
                Robolectric.buildService(PluginService.class, bind).create().get().onBind(bind));

        // Keeps insertion order and drops duplicates, so pages open in the order the cards named
        // them, and a page named by two cards opens once.
        Set<String> pages = new LinkedHashSet<>();
        for (String card : new String[]{"logo", "service", "phone", "info"}) {
            plugin.call(new JSONObject().put("functionName", "getUiContent").put("featureName", card).toString(),
                    new IRemoteControlCallback.Stub() {
                        @Override
                        public void onSuccess(int code, String message, String content) {
                            System.out.println("=== card " + card + ": " + content);
                            // The capture takes word characters and dots after "@page:", so
                            // "@page:a.b.TabActivity\"" yields "a.b.TabActivity" without the
                            // quote.
                            Matcher page = Pattern.compile("@page:([\\w.]+)").matcher(content);
                            // of the service card's pages, one request page and the tabs
                            if (page.find()) {
                                pages.add(page.group(1));
                            }
                            while (page.find()) {
                                if (page.group(1).endsWith("TabActivity")) {
                                    pages.add(page.group(1));
                                }
                            }
                        }

                        @Override
                        public void onFailure(int code, String message, String content) {
                            System.out.println("=== card " + card + " failed: " + code + " " + message);
                        }
                    });
        }

        for (String page : pages) {
            for (int i = 0; i < 50; i++) {   // the phone starts as soon as the host answers
                // Fifty rounds of idle plus a 20 ms sleep give each page at least one second for
                // main-looper work posted from other threads to arrive and run.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Remembered so that a dialog left over from an earlier page isn't shown again under
            // this page's name.
            Dialog before = ShadowDialog.getLatestDialog();
            // Class.forName fails for a name that isn't a class, and asSubclass throws
            // ClassCastException for one that isn't an Activity; either ends the test.
            Activity activity = Robolectric.buildActivity(Class.forName(page).asSubclass(Activity.class)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Uses the simple name after the last dot, e.g. "com.x.TabActivity" gives
            // "plugin-TabActivity".
            String name = "plugin-" + page.substring(page.lastIndexOf('.') + 1);
            Screens.show(name, activity);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != before && dialog.isShowing()) {
                Screens.show(name + "-dialog", dialog);
            }
        }
    }
}
