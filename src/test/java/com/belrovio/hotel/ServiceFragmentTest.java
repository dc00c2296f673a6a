/*
 * Robolectric tests for the service tab: the category strip (sorts) and the item grid track each
 * other on scroll and tap, and the item dialog sends a job. A fallback catalogue appears when the
 * server URL is empty or the server answers JSON that is no catalogue. Every test starts with
 * open(), which writes room 8066 under USERNAME in "settings" before TabActivity is built, so the
 * room is in place when the tab reads it. The helpers read a category's state from its text
 * colour, because the checked one is drawn in R.color.orange.
 */
package com.belrovio.hotel;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrovio.hotel.activity.TabActivity;
import com.belrovio.hotel.phone.MyApp;
import com.belrovio.hotel.utils.SharedPreferencesUtils;
import com.belrovio.hotel.view.service.ServiceFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ServiceFragmentTest extends AppTestBase {
    /**
     * Set by open(); they stay null until then, so every helper below needs open() to have run
     * first.
     */
    private RecyclerView sorts, grid;

    private void open() {
        new SharedPreferencesUtils(app, "settings").putValues(new SharedPreferencesUtils.ContentValue("USERNAME", "8066"));
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        sorts = tab.findViewById(R.id.rv_sort);
        grid = tab.findViewById(R.id.rv);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so callers
     * pass only positions on screen.
     */
    private TextView sort(int i) {
        return (TextView) sorts.findViewHolderForAdapterPosition(i).itemView;
    }

    private List<String> sortNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < sorts.getAdapter().getItemCount(); i++) {
            names.add(sort(i).getText().toString());
        }
        return names;
    }

    /**
     * The loop has no upper bound: one laid-out category must be orange, or the search runs past
     * the bound holders.
     */
    private int checkedSort() {
        int orange = ContextCompat.getColor(app, R.color.orange);
        for (int i = 0; ; i++) {
            if (sort(i).getCurrentTextColor() == orange) {
                return i;
            }
        }
    }

    private void tapSort(int i) {
        sort(i).performClick();
        idle();
    }

    /**
     * After a category tap, this must be the position of that category's first grid row.
     */
    private int firstInGrid() {
        return ((GridLayoutManager) grid.getLayoutManager()).findFirstVisibleItemPosition();
    }

    // the pinned-title decoration follows the grid when it is drawn
    private void draw() {
        // Bitmap.createBitmap rejects a width or height of 0, so the grid must already be laid out
        // by setup().
        grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
    }

    @Test
    public void serverCatalogueSortsAndGridFollowEachOther() {
        open();
        assertEquals(List.of("客房服务", "餐饮服务", "洗衣服务", "商务服务"), sortNames());
        draw();
        ((GridLayoutManager) grid.getLayoutManager()).scrollToPositionWithOffset(7, 0);
        idle();
        draw();
        assertEquals(1, checkedSort());

        tapSort(2);
        assertEquals(12, firstInGrid());
        // The text at position 12 is the category name, so the row that reaches the top is the
        // category's title row.
        assertEquals("洗衣服务", ((TextView) grid.findViewHolderForAdapterPosition(12).itemView).getText().toString());
        assertEquals(2, checkedSort());
        // Jumping back to 0 and then to 2 again shows the jump repeats and does not depend on the
        // current scroll.
        tapSort(0);
        assertEquals(0, firstInGrid());
        assertEquals(0, checkedSort());
        tapSort(2);
        assertEquals(12, firstInGrid());
    }

    @Test
    public void unusableServerFallsBackToBundledCatalogue() {
        // no URL at all, then a server answering JSON that is no catalogue
        for (String url : new String[]{"", "http://203.0.113.1:8888/OMS/geocoder?"}) {
            MyApp.omsURL = url;
            open();
            assertEquals(List.of("客房服务", "餐饮服务", "其他服务"), sortNames());
        }
    }

    @Test
    public void itemConfirmCountsCountableItemsAndSends() throws Exception {
        open();
        // Item 5 is not countable and hides the counter; cancel closes its dialog before the next
        // one opens.
        grid.findViewHolderForAdapterPosition(5).itemView.performClick();
        idle();
        assertEquals(View.GONE, latestDialog().findViewById(R.id.l_countable).getVisibility());
        press(BUTTON_NEGATIVE);

        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        Dialog d = latestDialog();
        assertEquals(View.VISIBLE, d.findViewById(R.id.l_countable).getVisibility());
        assertEquals("毛巾", ((EditText) d.findViewById(R.id.editTextServiceItem)).getText().toString());
        // Minus, add, add, minus must leave 2; starting from 1, that holds only if minus stops at
        // 1 and does not reach 0.
        d.findViewById(R.id.item_chlid_minus).performClick();
        d.findViewById(R.id.item_chlid_add).performClick();
        d.findViewById(R.id.item_chlid_add).performClick();
        d.findViewById(R.id.item_chlid_minus).performClick();
        assertEquals("2", ((TextView) d.findViewById(R.id.minibarItemCount)).getText().toString());
        // nanoTime makes the remark unique to this run, and the &, =, # and Chinese character must
        // reach the server unchanged.
        String remark = "sf-" + System.nanoTime() + " a&b=c#d 好";
        ((EditText) d.findViewById(R.id.editTextServiceMsg)).setText(remark);
        press(BUTTON_POSITIVE);
        // The job text the server records: room, item, remark and count, in that order.
        waitFor(() -> server.jobs().contains("room=8066 item=毛巾 remark=" + remark + " count=2"));
        waitFor(() -> app.getString(R.string.service_sent).equals(ShadowToast.getTextOfLatestToast()));
        workersEnd(ServiceFragment.class);
    }
}
