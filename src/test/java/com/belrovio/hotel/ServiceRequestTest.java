/*
 * Tests the request dialog of two request activities. Service1RequestActivity fills in the room
 * from USERNAME in "settings", the type and the item. On confirm it finishes and sends a job.
 * Service4RequestActivity with an empty room gets an "ERROR!" toast, and cancel closes both the
 * dialog and the page. room() must run before the activity is built, because the room shows in the
 * dialog right after setup.
 */
package com.belrovio.hotel;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.belrovio.hotel.activity.Service1RequestActivity;
import com.belrovio.hotel.activity.Service4RequestActivity;
import com.belrovio.hotel.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ServiceRequestTest extends AppTestBase {

    private void room(String room) {
        new SharedPreferencesUtils(app, "settings").putValues(new SharedPreferencesUtils.ContentValue("USERNAME", room));
    }

    /**
     * Reads from the most recent dialog, so it only works while the request dialog is the latest
     * one shown.
     */
    private EditText field(int id) {
        return latestDialog().findViewById(id);
    }

    @Test
    public void confirmSendsJobAndToastsSent() throws Exception {
        room("8066");
        Service1RequestActivity page = Robolectric.buildActivity(Service1RequestActivity.class).setup().get();
        assertEquals("8066", field(R.id.editTextServiceRoom).getText().toString());
        assertEquals("客房服务", field(R.id.editTextServiceType).getText().toString());
        assertEquals("补充日耗", field(R.id.editTextServiceItem).getText().toString());
        // The unique remark lets waitFor match this run's job and no earlier one.
        String remark = "s1-" + System.nanoTime();
        field(R.id.editTextServiceMsg).setText(remark);
        press(BUTTON_POSITIVE);
        // Finishing is checked right after the press; the job and the toast arrive later, so those
        // are polled.
        assertTrue(page.isFinishing());
        waitFor(() -> server.jobs().contains("room=8066 item=补充日耗 remark=" + remark + " count=1"));
        waitFor(() -> app.getString(R.string.service_sent).equals(ShadowToast.getTextOfLatestToast()));
        workersEnd(Service1RequestActivity.class);
    }

    @Test
    public void refusedJobToastsErrorAndCancelCloses() throws Exception {
        // An empty room makes the job fail, which shows as the toast "ERROR!".
        room("");
        Robolectric.buildActivity(Service4RequestActivity.class).setup();
        press(BUTTON_POSITIVE);
        waitFor(() -> "ERROR!".equals(ShadowToast.getTextOfLatestToast()));
        workersEnd(Service4RequestActivity.class);

        Service4RequestActivity page = Robolectric.buildActivity(Service4RequestActivity.class).setup().get();
        press(BUTTON_NEGATIVE);
        // Cancel must dismiss the dialog and finish the page, with nothing sent.
        assertFalse(latestDialog().isShowing());
        assertTrue(page.isFinishing());
    }
}
