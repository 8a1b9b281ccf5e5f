/*
 * Drives the single-section picture feed of MainActivity against the stub server. One test checks
 * that a stored picture comes before server pages, newest first, then the status icons, paging,
 * and the empty page past the end. Others check resuming in memory mode from a saved user state,
 * the no-internet view when the server is stopped, and each button on a picture item: zoom, like,
 * share, news, report and download with its permission step. Every test goes through startImages,
 * which also stores the activity for later lookups.
 */
package ru.calbero.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import ru.calbero.videos.db.ItemEntity;
import ru.calbero.videos.db.UserStateEntity;
import stubs.StubServer;

public class ImagesFeedTest extends AppTest {

    /**
     * Set by startImages and used by the tests for views outside the pager, the shadow activity
     * and system services.
     */
    private MainActivity activity;

    /**
     * Sets the tab setting to the images-only section and the memory flag before the activity is
     * built, because MainActivity reads both while it is set up.
     */
    private ViewPager2 startImages(boolean memory) {
        setPref("dvc_tabs_list", "images");
        setPref("dvc_is_memory_images", memory);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity.findViewById(R.id.viewPager2);
    }

    private static String title(ViewPager2 pager, int position) {
        return String.valueOf(((TextView) page(pager, position).findViewById(R.id.tv_title)).getText());
    }

    /**
     * Gives the drawable resource the status icon was inflated from, so tests can compare it with
     * a known icon id.
     */
    private static int statusIcon(ViewPager2 pager, int position) {
        ImageView status = page(pager, position).findViewById(R.id.status);
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    private static ItemEntity row(int lid) {
        return app().getDatabase().itemDao().getOneData(lid, 1);
    }

    @Test
    public void showsStoredPictureThenServerPagesNewestFirstWithStatusIcons() throws Exception {
        // One stored picture, 110, is in the database before start. The first page then holds 5
        // items: the stored one first, then server items from 112 down.
        insertItem(110, 1, 0, 0);
        ViewPager2 pager = startImages(false);
        waitFor("first page", () -> pager.getAdapter().getItemCount() == 5 && page(pager, 1) != null);
        // Lets delayed work after the first pages appear run before the icons and stored statuses
        // are read.
        idleFor(600);
        assertEquals("110", title(pager, 0));
        assertEquals("112", title(pager, 1));
        assertEquals(R.drawable.ic_status_gray, statusIcon(pager, 0));
        assertEquals(R.drawable.ic_status_green, statusIcon(pager, 1));
        // Showing 110 (gray icon) moves its stored status to 1, and server item 112 (green icon)
        // is saved with status 0.
        waitForDb("watched row", () -> row(110).status == 1 && row(112).status == 0);

        // Moving to position 2 loads the second page (5 to 10 items), and moving to 9 loads the
        // last one (10 to 12).
        pager.setCurrentItem(2, false);
        waitFor("second page", () -> pager.getAdapter().getItemCount() == 10);
        pager.setCurrentItem(9, false);
        waitFor("last page", () -> pager.getAdapter().getItemCount() == 12);
        View loading = activity.findViewById(R.id.ProgressBarBottom);
        pager.setCurrentItem(11, false);
        // Position 11 is the last item, so a further page is requested and comes back empty. The
        // bottom progress bar must then hide, and the count stays 12 with 101 last, the oldest
        // server item.
        waitFor("empty page past the end", () -> loading.getVisibility() == View.GONE);
        pager.setCurrentItem(10, false);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(12, pager.getAdapter().getItemCount());
        assertEquals("101", title(pager, 11));
    }

    @Test
    public void memoryModeResumesAtTheSavedPictureInAscendingOrder() throws Exception {
        // Five stored pictures, 101 to 105. The saved state for section 1 points at 103, so the
        // resumed feed starts there and runs upward: 103 to 105 plus server items make 6.
        for (int lid = 101; lid <= 105; lid++) insertItem(lid, 1, 1, 0);
        inBackground(() -> {
            UserStateEntity state = new UserStateEntity();
            state.sectionType = 1;
            state.lastId = 103;
            state.lastDate = "2024-03-03 11:05:00";
            app().getDatabase().userStateDao().insert(state);
            return null;
        });
        ViewPager2 pager = startImages(true);
        waitFor("resumed feed", () -> pager.getAdapter().getItemCount() == 6 && page(pager, 1) != null);
        // The saved picture opens at position 0, not at its index in the full list.
        assertEquals(0, pager.getCurrentItem());
        assertEquals("103", title(pager, 0));
        assertEquals("104", title(pager, 1));

        pager.setCurrentItem(2, false);
        // Position 2 is 105 (103, 104, 105), so the state saved for section 1 must now hold 105 as
        // its last id.
        waitForDb("saved cursor", () -> app().getDatabase().userStateDao().getLastIdSync(1) == 105);
    }

    @Test
    public void serverErrorShowsTheNoInternetView() throws Exception {
        // The server is started and stopped at once, so the feed's request fails and it shows the
        // no-internet view, a toast and an empty adapter.
        StubServer.start(StubServer.defaultDataFile()).stop();
        try {
            ViewPager2 pager = startImages(false);
            waitFor("no internet view", () -> activity.findViewById(R.id.noInternet).getVisibility() == View.VISIBLE);
            assertEquals(activity.getString(R.string.no_inet), ShadowToast.getTextOfLatestToast());
            assertEquals(0, pager.getAdapter().getItemCount());
        } finally {
            // Restarted in finally so the other tests find the stub server running even when an
            // assertion above fails.
            StubServer.start(StubServer.defaultDataFile());
        }
    }

    @Test
    public void pictureButtonsLikeShareDownloadNewsReportAndZoom() throws Exception {
        // With zoom on, each zoom-in tap adds 0.2 to the scale from 1.0. Two taps give 1.4, and
        // one zoom-out gives 1.2. The pauses let each scale change finish before the value is
        // read.
        setPref("dv_is_zoom", true);
        ViewPager2 pager = startImages(false);
        waitFor("loaded picture", () -> pager.getAdapter().getItemCount() > 0 && page(pager, 0) != null
                && ((ImageView) page(pager, 0).findViewById(R.id.thumbnail)).getDrawable() instanceof BitmapDrawable);
        View item = page(pager, 0);
        ShadowActivity shadow = shadowOf(activity);

        PhotoView photo = item.findViewById(R.id.thumbnail);
        item.findViewById(R.id.icon_zoom_in).performClick();
        idleFor(300);
        item.findViewById(R.id.icon_zoom_in).performClick();
        idleFor(300);
        assertEquals(1.4f, photo.getScale(), 0.01f);
        item.findViewById(R.id.icon_zoom_out).performClick();
        idleFor(300);
        assertEquals(1.2f, photo.getScale(), 0.01f);

        // The heart shows at once, while the liked flag of row 112 is written in the background,
        // hence the wait.
        item.findViewById(R.id.icon_like).performClick();
        assertEquals(View.VISIBLE, item.findViewById(R.id.heart).getVisibility());
        waitForDb("liked row", () -> row(112).liked == 1);

        // Sharing sends the image as a content URI from the app's file provider, not as a file
        // path.
        item.findViewById(R.id.icon_forward).performClick();
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.calbero.videos.fileprovider", stream.getAuthority());

        item.findViewById(R.id.icon_news).performClick();
        Intent news = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, news.getAction());
        assertEquals("https://humor.example/pic/112.html", news.getDataString());

        // The report mail's subject must end with the picture id, here 112.
        item.findViewById(R.id.icon_report).performClick();
        Intent report = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, report.getAction());
        assertEquals("mailto:", report.getDataString());
        assertTrue(report.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("#112"));

        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        item.findViewById(R.id.icon_download).performClick();
        // Without READ_MEDIA_IMAGES granted, the first tap only asks for the permission and queues
        // no download.
        assertTrue(Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_MEDIA_IMAGES));
        assertEquals(0, shadowOf(dm).getRequestCount());
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // After the grant, the second tap queues one download into the public Pictures folder,
        // named after the id (112.jpg), and shows the start toast.
        item.findViewById(R.id.icon_download).performClick();
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(activity.getString(R.string.start_downloading), ShadowToast.getTextOfLatestToast());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "112.jpg"),
                new File(shadowOf(shadowOf(dm).getRequest(0)).getDestination().getPath()));
    }
}
