/*
 * Launches the launcher activity from the package manager's launch intent and waits until the
 * selected tab's feed has both items and laid-out pages. It then prints the title, the tabs with
 * the selected one starred, and the title and date of each page on screen.
 */
package ru.calbero.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.calbero.videos.util.AppController;

/**
 * Starts the app the way the launcher does (the manifest's MAIN/LAUNCHER entry, util.AppController as the
 * Application, the stub server in place of the servers) and prints what the first screen shows.
 * It is the README's start command (mvn -q test -Dtest=StartApp), not part of the test suite.
 */
public class StartApp extends AppTest {

    @Test
    public void launcherStartsMainScreen() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The class is looked up from the manifest's launch component rather than named, so the
        // check below tests what the launcher really opens. asSubclass fails at once if that class
        // is no Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(activity instanceof MainActivity);
        assertTrue(activity.getApplication() instanceof AppController);

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // This one-element array lets the lambda hand the found RecyclerView out, since a lambda
        // can capture only effectively final locals.
        RecyclerView[] feed = new RecyclerView[1];
        waitFor("the first feed page", () -> {
            feed[0] = firstFeed(activity.findViewById(R.id.viewpagerTabs));
            // Both counts are needed: items arrive later from the stub server, and children exist
            // only after layout, which the printing loop reads.
            return feed[0] != null && feed[0].getAdapter().getItemCount() > 0 && feed[0].getChildCount() > 0;
        });
        assertEquals(3, tabs.getTabCount());

        StringBuilder screen = new StringBuilder("title: ")
                .append(((MainActivity) activity).getSupportActionBar().getTitle()).append("\ntabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            screen.append(' ').append(tabs.getTabAt(i).getText()).append(tabs.getSelectedTabPosition() == i ? "*" : "");
        }
        screen.append("\nfeed: ").append(feed[0].getAdapter().getItemCount()).append(" items");
        // Only the attached pages are listed, not every adapter item, so the printed rows can be
        // fewer than the item count.
        for (int i = 0; i < feed[0].getChildCount(); i++) {
            View page = feed[0].getChildAt(i);
            screen.append("\n  #").append(((TextView) page.findViewById(R.id.tv_title)).getText())
                    .append("  ").append(((TextView) page.findViewById(R.id.tv_date)).getText());
        }
        System.out.println(screen);
    }

    // The pager of the selected tab's feed: the first RecyclerView inside the feed fragment's ViewPager2.
    private static RecyclerView firstFeed(View view) {
        // Matches only a RecyclerView whose direct parent has the id viewPager2, which is the
        // inner list of that pager. The search is depth-first, so the first match in child order
        // wins.
        if (view instanceof RecyclerView && ((View) view.getParent()).getId() == R.id.viewPager2) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = firstFeed(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        // Null for leaves and for subtrees with no match; waitFor then polls again.
        return null;
    }
}
