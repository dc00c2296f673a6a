package com.belrovio.hotel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.belrovio.hotel.activity.CallActivity;
import com.belrovio.hotel.service.PluginService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ScratchTest extends AppTestBase {
    @Test
    public void granted() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Robolectric.buildService(PluginService.class).create();
        PluginService.phone = null;
        CallActivity a = Robolectric.buildActivity(CallActivity.class).setup().get();
        for (int i = 0; i < 100 && PluginService.phone == null; i++) { idle(); Thread.sleep(20); }
        System.out.println("GRANTED phone=" + PluginService.phone + " toast=" + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notGranted() throws Exception {
        Robolectric.buildService(PluginService.class).create();
        PluginService.phone = null;
        CallActivity a = Robolectric.buildActivity(CallActivity.class).setup().get();
        for (int i = 0; i < 50; i++) { idle(); Thread.sleep(20); }
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("NOTGRANTED next=" + next + " svc=" + shadowOf(app).getNextStartedService() + " toast=" + ShadowToast.getTextOfLatestToast());
    }
}
