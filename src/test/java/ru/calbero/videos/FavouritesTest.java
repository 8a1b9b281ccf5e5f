/*
 * Checks the favourites screen: rows are inserted straight into the database, the main menu's
 * favourites item must start FavActivity, and each of its three fragments must list only the
 * expected rows. Only rows whose last insertItem argument is 1 are expected, split by the second
 * argument (1, 2 or 3) into the images, videos and jokes pagers. The test ends by tapping like on
 * a favourite picture and waiting until the stored row reads as not liked.
 */
package ru.calbero.videos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Set;
import java.util.TreeSet;

import ru.calbero.videos.ui.AnekdotFragmentFav;
import ru.calbero.videos.ui.FavActivity;
import ru.calbero.videos.ui.ImagesFragmentFav;
import ru.calbero.videos.ui.VideosFragmentFav;

public class FavouritesTest extends AppTest {

    /**
     * Searches the fragments the activity's fragment manager holds for one of the given type and
     * returns the pager inside its view. It fails with AssertionError when no such fragment is
     * attached, so a missing tab fails the test at once.
     */
    private static ViewPager2 pagerOf(FavActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.requireView().findViewById(R.id.viewPager2);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Reads the title of every adapter position into a sorted set, so the check ignores the order
     * the feed uses. Each page must already be laid out, or page() gives null and the cast fails.
     */
    private static Set<String> ids(ViewPager2 pager) {
        Set<String> ids = new TreeSet<>();
        for (int i = 0; i < pager.getAdapter().getItemCount(); i++) {
            ids.add(String.valueOf(((TextView) page(pager, i).findViewById(R.id.tv_title)).getText()));
        }
        return ids;
    }

    @Test
    public void favouritesShowExactlyTheLikedRowsAndALikeThereUnlikes() throws Exception {
        // Rows 102 and 303 end in 0 and must not show up. Row 302 ends in 1 and must show even
        // though its third argument is 0.
        insertItem(101, 1, 1, 1);
        insertItem(102, 1, 1, 0);
        insertItem(201, 2, 1, 1);
        insertItem(301, 3, 1, 1);
        insertItem(302, 3, 0, 1);
        insertItem(303, 3, 1, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_favimg);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FavActivity.class.getName(), intent.getComponent().getClassName());

        FavActivity fav = Robolectric.buildActivity(FavActivity.class, intent).setup().get();
        assertEquals(3, ((TabLayout) fav.findViewById(R.id.tabLayout)).getTabCount());
        ViewPager2 images = pagerOf(fav, ImagesFragmentFav.class);
        ViewPager2 videos = pagerOf(fav, VideosFragmentFav.class);
        ViewPager2 jokes = pagerOf(fav, AnekdotFragmentFav.class);
        // Jokes waits for position 1, not 0, because two jokes are expected, while the other two
        // pagers have one page each.
        waitFor("favourites", () -> page(images, 0) != null && page(videos, 0) != null && page(jokes, 1) != null);
        assertEquals(Set.of("101"), ids(images));
        assertEquals(Set.of("201"), ids(videos));
        assertEquals(Set.of("301", "302"), ids(jokes));

        ((TabLayout) fav.findViewById(R.id.tabLayout)).getTabAt(1).select();
        page(images, 0).findViewById(R.id.icon_like).performClick();
        // The like button on a favourite works as a toggle, so row 101's liked flag goes from 1 to
        // 0.
        waitForDb("unliked row", () -> app().getDatabase().itemDao().getOneData(101, 1).liked == 0);
    }
}
