/*
 * Drives the PersonalFragment page of TabActivity under Robolectric. Each test first calls
 * openPersonalPage, which stores room number 8123 and language CN and finds the fragment that
 * view() and the other helpers read. The test then clicks the page's views and checks the toasts,
 * snackbar, dialogs and "settings" preferences that follow; for wake-up calls it also checks the
 * requests the test server receives. The nested Images provider answers the queries made when an
 * avatar is picked from the media store or from a picker app.
 */
package com.belrovio.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.viewpager.widget.ViewPager;

import com.belrovio.hotel.activity.SplashActivity;
import com.belrovio.hotel.activity.TabActivity;
import com.belrovio.hotel.service.PluginService;
import com.belrovio.hotel.utils.SharedPreferencesUtils;
import com.belrovio.hotel.view.PersonalFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PersonalFragmentTest extends AppTestBase {
    /**
     * Set by openPersonalPage; the activity that receives picker results and hosts the snackbar.
     */
    private TabActivity tab;
    /**
     * The fragment found in the tab activity; view() looks ids up in its view, so nothing works
     * before openPersonalPage has run.
     */
    private PersonalFragment page;

    private SharedPreferencesUtils settings() {
        return new SharedPreferencesUtils(app, "settings");
    }

    private void openPersonalPage() {
        SplashActivity.isMobile = true;
        // The preferences are written before the activity is built, so the fragment finds the room
        // number and language when it is created.
        settings().putValues(new SharedPreferencesUtils.ContentValue("USERNAME", "8123"),
                new SharedPreferencesUtils.ContentValue("LANGUAGE", "CN"));
        tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        ((ViewPager) tab.findViewById(R.id.viewpager)).setCurrentItem(3, false);
        // Runs pending main-looper work so the page at index 3 exists before the fragments are
        // searched; if none is a PersonalFragment, the Optional's get() throws.
        idle();
        page = (PersonalFragment) tab.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PersonalFragment).findFirst().get();
    }

    private View view(int id) {
        return page.requireView().findViewById(id);
    }

    /**
     * Checks one collapsible row: the visibility of its text view, and the resource id its arrow
     * drawable was created from, down when open and right when closed.
     */
    private void assertRow(int text, int arrow, int visibility, int icon) {
        assertEquals(visibility, view(text).getVisibility());
        assertEquals(icon, shadowOf(((ImageView) view(arrow)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void showsRoomUserAvatarAndTogglesRows() throws Exception {
        openPersonalPage();
        assertEquals("8123", ((TextView) view(R.id.room)).getText().toString());
        assertEquals(PluginService.guestName, ((TextView) view(R.id.username)).getText().toString());
        // Both images arrive after the page opens, so the test polls until both drawables are set.
        waitFor(() -> ((ImageView) view(R.id.h_back)).getDrawable() != null
                && ((ImageView) view(R.id.h_head)).getDrawable() != null);

        // A row toggles from either its title or its arrow: the about row is opened by its title
        // and closed by its arrow, and the update row the other way round.
        view(R.id.about_title).performClick();
        assertRow(R.id.about_tv, R.id.about_arrow, View.VISIBLE, R.mipmap.down);
        view(R.id.about_arrow).performClick();
        assertRow(R.id.about_tv, R.id.about_arrow, View.GONE, R.mipmap.right);
        view(R.id.update_arrow).performClick();
        assertRow(R.id.update_tv, R.id.update_arrow, View.VISIBLE, R.mipmap.down);
        view(R.id.update_title).performClick();
        assertRow(R.id.update_tv, R.id.update_arrow, View.GONE, R.mipmap.right);
    }

    @Test
    public void billToastAndCheckOutSnackbar() {
        openPersonalPage();
        view(R.id.billIB).performClick();
        assertEquals("请到酒店前台核查账单", ShadowToast.getTextOfLatestToast());
        // Clearing the recorded toasts makes the last check prove that the snackbar action shows
        // the bill toast itself, rather than finding the earlier one.
        ShadowToast.reset();

        view(R.id.checkoutIB).performClick();
        // Lets the snackbar be shown before its text and action are looked up in the activity.
        idle();
        TextView text = tab.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("请在5-10分钟后到前台交回房卡即可", text.getText().toString());
        tab.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals("请到酒店前台核查账单", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedImageIsStoredAsAvatar() {
        openPersonalPage();
        view(R.id.h_head).performClick();
        // The head image starts an ACTION_PICK for a result; the file URI handed back is never
        // created, so only its path matters for the stored avatar.
        Intent pick = shadowOf(tab).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File image = new File(app.getFilesDir(), "me.png");
        shadowOf(tab).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertEquals(image.getPath(), settings().getString("AVATAR"));
    }

    /** The media store (rows with a file path) and a picker app's provider (rows without one). */
    public static class Images extends ContentProvider {
        /**
         * The most recent cursor returned, kept so a test can check that the caller closed it.
         */
        static MatrixCursor last;

        /**
         * For authority media the single row has a file-path column built from the selection, so
         * selection _id=12 gives /sdcard/Download/_id=12.png; for any other authority the row has
         * only a display name, 12.png.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            boolean media = "media".equals(uri.getAuthority());
            last = new MatrixCursor(new String[] {media ? MediaStore.Images.Media.DATA : "_display_name"});
            last.addRow(new Object[] {media ? "/sdcard/Download/" + selection + ".png" : "12.png"});
            return last;
        }

        /**
         * Returns true so the provider counts as loaded.
         */
        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void pickAvatar(Uri picked) {
        view(R.id.h_head).performClick();
        Intent pick = shadowOf(tab).getNextStartedActivityForResult().intent;
        shadowOf(tab).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void pickedDownloadOrProviderImage() {
        String downloads = "com.android.providers.downloads.documents";
        ProviderInfo documents = new ProviderInfo();
        documents.authority = downloads;
        documents.name = "DownloadStorageProvider";
        documents.packageName = "com.android.providers.downloads";
        // Registers a downloads documents provider with the DocumentsContract provider intent
        // filter, which lets DocumentsContract recognise URIs of this authority as document URIs.
        shadowOf(app.getPackageManager()).addOrUpdateProvider(documents);
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(new ComponentName(documents.packageName, documents.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        // Images answers both the media store authority and the picker authority pictures.
        Robolectric.setupContentProvider(Images.class, "media");
        Robolectric.setupContentProvider(Images.class, "pictures");
        openPersonalPage();

        // A raw: document id carries the file path itself, which is stored as it is.
        pickAvatar(DocumentsContract.buildDocumentUri(downloads, "raw:/sdcard/Download/me.png"));
        assertEquals("/sdcard/Download/me.png", settings().getString("AVATAR"));
        // An msf:12 id is looked up in the media store; by the rule in Images.query, the expected
        // path shows that the query's selection was _id=12.
        pickAvatar(DocumentsContract.buildDocumentUri(downloads, "msf:12"));
        assertEquals("/sdcard/Download/_id=12.png", settings().getString("AVATAR"));
        // a row without a file path leaves the avatar as it was
        pickAvatar(Uri.parse("content://pictures/12"));
        assertEquals("/sdcard/Download/_id=12.png", settings().getString("AVATAR"));
        // The cursor from the last query, the pictures one, must have been closed.
        assertTrue(Images.last.isClosed());
    }

    /** Opens the wake-up picker, sets the time of day, confirms: the picker's start time. */
    private Calendar wakeUpAt(int hour, int minute) {
        view(R.id.awuIB).performClick();
        idle();
        Dialog awu = latestDialog();
        DatePicker date = awu.findViewById(R.id.awu_date);
        TimePicker time = awu.findViewById(R.id.awu_time);
        Calendar start = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so the rebuilt start can equal the picker's
        // minimum date to the millisecond.
        start.clear();
        start.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getCurrentHour(), time.getCurrentMinute());
        assertEquals(start.getTimeInMillis(), date.getMinDate());
        Calendar end = Calendar.getInstance();
        end.clear();
        // The latest date allowed is 23:59 on 31 December of the start's year.
        end.set(start.get(Calendar.YEAR), Calendar.DECEMBER, 31, 23, 59);
        assertEquals(end.getTimeInMillis(), date.getMaxDate());
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        // Confirming sends the wake-up request; the returned start lets callers predict what is
        // sent when the chosen time lies before it.
        awu.findViewById(R.id.awu_ok).performClick();
        return start;
    }

    private static String format(Calendar c, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(c.getTime());
    }

    @Test
    public void wakeUpCallSendsChosenTimeKeptFromNow() throws Exception {
        openPersonalPage();
        // 23:59 on the start day lies after the start, so the request carries the start day in
        // yyMMdd form followed by 235900, and the toast repeats the chosen date and time.
        Calendar start = wakeUpAt(23, 59);
        String day = format(start, "yyMMdd");
        waitFor(() -> server.wakeups().contains("extn=8123 time=" + day + "235900"));
        assertEquals("你设置的叫醒时间为：" + format(start, "yyyy-MM-dd") + " 23:59", ShadowToast.getTextOfLatestToast());

        // 00:00 on the start day lies before the start, except when the test begins at midnight,
        // so the request carries the start's own minute with seconds 00.
        Calendar now = wakeUpAt(0, 0);
        waitFor(() -> server.wakeups().contains("extn=8123 time=" + format(now, "yyMMddHHmm") + "00"));
    }

    @Test
    public void storedMessagesListedAndShown() {
        openPersonalPage();
        view(R.id.msgIB).performClick();
        idle();
        // With no stored messages the list is empty.
        assertEquals(0, ((ListView) latestDialog().findViewById(R.id.lv_msg_list)).getCount());
        latestDialog().dismiss();

        // Messages are stored as three parallel '|'-separated lists, and list position i takes the
        // i-th date, sender and content, so position 1 is the one from 8002.
        settings().putValues(new SharedPreferencesUtils.ContentValue("MSG_DATE", "2025-01-01 08:00|2025-01-02 09:00"),
                new SharedPreferencesUtils.ContentValue("MSG_SENDER", "8001|8002"),
                new SharedPreferencesUtils.ContentValue("MSG_CONTENT", "早餐已送达|请到前台"));
        view(R.id.msgIB).performClick();
        idle();
        ListView list = latestDialog().findViewById(R.id.lv_msg_list);
        assertEquals(2, list.getCount());
        // Clicking the second item opens an alert titled with its sender and showing its content.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        ShadowAlertDialog shown = shadowOf((AlertDialog) latestDialog());
        assertEquals("来自:8002", shown.getTitle().toString());
        assertEquals("请到前台", shown.getMessage().toString());
    }
}
