/*
 * Checks that TabActivity's tab bar (TabLayoutView) and its ViewPager stay in step. In the mobile
 * app, four titled tabs map to four fragments, and a tab tap or a page change moves the orange
 * highlight. Without the mobile flag, only the service tab and ServiceFragment show. The helpers
 * turn the bar and the adapter into bracketed strings such as "[通话, 活动, 服务, 我的]", so a mismatch
 * shows in a single assertion.
 */
package com.belrovio.hotel;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belrovio.hotel.activity.SplashActivity;
import com.belrovio.hotel.activity.TabActivity;
import com.belrovio.hotel.utils.SharedPreferencesUtils;
import com.belrovio.hotel.view.TabLayoutView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TabActivityTest extends AppTestBase {

    /** TabActivity in the mobile app, after SplashActivity's login; key/value pairs go to "settings" first. */
    static TabActivity mobileTabs(String... prefs) {
        // isMobile is static, so it stays set after this activity.
        SplashActivity.isMobile = true;
        SharedPreferencesUtils settings = new SharedPreferencesUtils(RuntimeEnvironment.getApplication(), "settings");
        settings.putValues(new SharedPreferencesUtils.ContentValue("LANGUAGE", "CN"),
                new SharedPreferencesUtils.ContentValue("USERNAME", "8066"));
        // The arguments are read in pairs: a key at i and its value at i+1, so ("A","1","B","2")
        // writes A=1, then B=2. They are written after the defaults, so passing LANGUAGE replaces
        // CN. An odd count runs past the array on its last key.
        for (int i = 0; i < prefs.length; i += 2) {
            settings.putValues(new SharedPreferencesUtils.ContentValue(prefs[i], prefs[i + 1]));
        }
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        // Lets the work posted during setup run before the activity is handed back.
        idle();
        return tabs;
    }

    @Test
    public void mobileTabsFollowTapsAndSwipes() {
        TabActivity tabs = mobileTabs();
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        TabLayoutView bar = tabs.findViewById(R.id.tabview);
        assertEquals("[通话, 活动, 服务, 我的]", titles(bar));
        assertEquals("[CallFragment, ActFragment, ServiceFragment, PersonalFragment]", pages(pager));
        assertEquals(0, selected(bar));

        // Child 2 is the 服务 tab; a tap on it must move the pager to page 2 and the highlight with
        // it.
        bar.getChildAt(2).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, selected(bar));

        // A page change made on the pager alone must still move the bar's highlight, so the link
        // works both ways.
        pager.setCurrentItem(3);
        idle();
        assertEquals(3, selected(bar));
    }

    @Test
    public void pluginShowsServiceTabOnly() {
        // Built with SplashActivity.isMobile as it stands; the single-tab layout is what this test
        // expects.
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        assertEquals("[服务]", titles(tabs.findViewById(R.id.tabview)));
        assertEquals("[ServiceFragment]", pages(tabs.findViewById(R.id.viewpager)));
        assertEquals(0, selected(tabs.findViewById(R.id.tabview)));
    }

    private static String titles(TabLayoutView bar) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // i == 0 opens the bracket and later entries get ", "; an empty bar gives just "]".
            s.append(i == 0 ? "[" : ", ").append(((TextView) bar.getChildAt(i).findViewById(R.id.tab_title)).getText());
        }
        return s.append("]").toString();
    }

    private static String pages(ViewPager pager) {
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only the class names of the adapter's pages are compared, not the fragment
            // instances.
            s.append(i == 0 ? "[" : ", ").append(adapter.getItem(i).getClass().getSimpleName());
        }
        return s.append("]").toString();
    }

    /** The one tab drawn in the selected colour. */
    private static int selected(TabLayoutView bar) {
        int orange = ContextCompat.getColor(bar.getContext(), R.color.orange);
        int found = -1;
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (((TextView) bar.getChildAt(i).findViewById(R.id.tab_title)).getCurrentTextColor() == orange) {
                // Fails as soon as a second orange tab turns up; if no tab is orange, the result
                // stays -1.
                assertEquals(-1, found);
                found = i;
            }
        }
        return found;
    }
}
