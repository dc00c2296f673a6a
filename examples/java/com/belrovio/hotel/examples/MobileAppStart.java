package com.belrovio.hotel.examples;

import com.belrovio.hotel.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the mobile app as the launcher does (SplashActivity), with the stand-in server as the
 * proxy and the stand-in host service ready to bind, and shows its first screen: on a first launch,
 * the privacy dialog. Run: mvn -B test -Dtest=MobileAppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class MobileAppStart {

    @Test
    public void start() throws Exception {
        Screens.standIns();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.show("mobile-splash", splash);
        if (ShadowDialog.getLatestDialog() != null) {
            Screens.show("mobile-privacy-dialog", ShadowDialog.getLatestDialog());
        }
    }
}
