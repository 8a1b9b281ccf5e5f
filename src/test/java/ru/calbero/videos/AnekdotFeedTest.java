/*
 * Robolectric tests of the jokes feed in MainActivity: one opens the feed directly through saved
 * preferences and checks the text on the first page and what its like, share, open and report
 * buttons do; the other opens the jokes tab in memory mode and checks the page order.
 */
package ru.calbero.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import ru.calbero.videos.ui.AnekdotFragment;

public class AnekdotFeedTest extends AppTest {

    /**
     * Reads the joke text of the page bound at that position; page() returns null for unbound
     * positions, so callers wait for binding first.
     */
    private static String text(ViewPager2 pager, int position) {
        return String.valueOf(((TextView) page(pager, position).findViewById(R.id.textA)).getText());
    }

    @Test
    public void showsJokesAndTheirButtonsAct() throws Exception {
        // Makes the jokes feed the only tab and turns memory mode off, so the activity shows it
        // directly.
        setPref("dvc_tabs_list", "anekdots");
        setPref("dvc_is_memory_anekdots", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.viewPager2);
        // Waits for the five stub jokes to load and for page 0 to be bound.
        waitFor("jokes", () -> pager.getAdapter().getItemCount() == 5 && page(pager, 0) != null);
        String joke = "Если долго сидеть у реки, мимо проплывёт твоя зарплата. Но не к тебе.";
        assertEquals(joke, text(pager, 0));
        View item = page(pager, 0);
        ShadowActivity shadow = shadowOf(activity);

        item.findViewById(R.id.icon_like).performClick();
        assertEquals(View.VISIBLE, item.findViewById(R.id.heart).getVisibility());
        // Joke 312 is stored in section 3; liking it must show the heart at once and set liked=1
        // in the database off the main thread.
        waitForDb("liked joke", () -> app().getDatabase().itemDao().getOneData(312, 3).liked == 1);

        item.findViewById(R.id.icon_forward).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing goes through a chooser wrapping an ACTION_SEND with the joke text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(joke, send.getStringExtra(Intent.EXTRA_TEXT));

        item.findViewById(R.id.icon_news).performClick();
        assertEquals("https://humor.example/joke/312.html", shadow.getNextStartedActivity().getDataString());

        item.findViewById(R.id.icon_report).performClick();
        Intent report = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, report.getAction());
        // The report mail subject ends with the joke id after "#".
        assertTrue(report.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("#312"));
    }

    @Test
    public void jokesTabInMemoryModeListsOldestFirst() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        tabs.getTabAt(2).select();
        // Gives the tab switch and fragment creation time to run before the fragment is looked up.
        idleFor(100);
        Fragment jokes = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AnekdotFragment).findFirst().get();
        ViewPager2 pager = jokes.requireView().findViewById(R.id.viewPager2);
        waitFor("jokes", () -> pager.getAdapter().getItemCount() == 5 && page(pager, 1) != null);
        // The outer tab pager must be on tab 2, and in memory mode the oldest joke comes first.
        assertEquals(2, ((ViewPager2) activity.findViewById(R.id.viewpagerTabs)).getCurrentItem());
        assertTrue(text(pager, 0).startsWith("— Доктор, я всё забываю."));
        assertTrue(text(pager, 1).startsWith("Программист"));
    }
}
