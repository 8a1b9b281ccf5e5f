/*
 * Robolectric tests of the video tab against StubServer, covering cursor paging, autoplay of the
 * selected page, watched marks in the Room database, restart in memory mode, the end of paging
 * after an empty page, late status answers, the server-error view and the per-video buttons. The
 * static helpers find VideosFragment's ViewPager2 and its holders, and record the app's api_2.php
 * requests through Volley's request event listener. Database reads go through inBackground, and
 * waitFor polls until the app's asynchronous work has landed.
 */
package ru.calbero.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import ru.calbero.videos.databinding.ItemVideosContainerBinding;
import ru.calbero.videos.db.ItemDao;
import ru.calbero.videos.db.ItemEntity;
import ru.calbero.videos.holder.RecyclerItemNormalHolder;
import ru.calbero.videos.model.Feed;
import ru.calbero.videos.ui.VideosFragment;
import stubs.StubServer;

public class VideoFeedTest extends AppTest {
    /**
     * The getCurrentState value that playing() takes as a playing video.
     */
    private static final int PLAYING = 2;

    static ViewPager2 videoPager(AppCompatActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideosFragment) return f.requireView().findViewById(R.id.viewPager2);
        }
        throw new AssertionError("no video feed");
    }

    static RecyclerItemNormalHolder holder(ViewPager2 pager, int position) {
        // ViewPager2's first child is its inner RecyclerView. A position that is not laid out
        // gives a null holder: playing() checks for this, but title() assumes the page is bound.
        return (RecyclerItemNormalHolder) ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position);
    }

    static boolean playing(ViewPager2 pager, int position) {
        RecyclerItemNormalHolder holder = holder(pager, position);
        return holder != null && holder.getPlayer().getCurrentState() == PLAYING;
    }

    private static String title(ViewPager2 pager, int position) {
        return ((TextView) holder(pager, position).itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    private static int count(ViewPager2 pager) {
        return pager.getAdapter().getItemCount();
    }

    /** URLs of the video feed requests, as the app queues them, with how many have finished. */
    private static List<String> videoRequests(List<String> finished) {
        List<String> urls = new CopyOnWriteArrayList<>();
        app().getRequestQueue().addRequestEventListener((request, event) -> {
            if (!request.getUrl().contains("/api_2.php")) return;
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) urls.add(request.getUrl());
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished.add(request.getUrl());
        });
        return urls;
    }

    @Test
    public void feedPagesByCursorAutoplaysTheSelectedVideoAndMarksItWatched() {
        List<String> urls = videoRequests(new CopyOnWriteArrayList<>());
        ItemDao dao = app().getDatabase().itemDao();
        ViewPager2 pager = videoPager(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(ViewPager2.ORIENTATION_VERTICAL, pager.getOrientation());
        // The stub's first page holds five videos, and the one at position 0 must start on its
        // own.
        waitFor("first video playing", () -> count(pager) == 5 && playing(pager, 0));
        assertEquals("201", title(pager, 0));
        // The first request has no cursor: after_id=0 and an empty after_date.
        assertTrue(urls.get(0), urls.get(0).contains("op=2&v=1&min=&after_id=0&after_date="));
        // Only once 201 has been shown is its stored row set to status 1.
        waitFor("201 saved as watched", () -> {
            ItemEntity row = inBackground(() -> dao.getOneData(201, 2));
            return row != null && row.status == 1;
        });

        // Moving to position 3, the fourth of five, triggers the next page. That request's cursor
        // is the id and date of the last item loaded, 205, not a page number.
        pager.setCurrentItem(3, false);
        waitFor("second page", () -> count(pager) == 10 && playing(pager, 3));
        assertTrue(urls.get(1), urls.get(1).contains("after_id=205&after_date=2024-04-05"));
        // Selecting another page stops the earlier video.
        assertFalse(playing(pager, 0));
        assertEquals("206", title(pager, 5));
        // 206 is loaded but never selected, so its row stays at status 0; only the selected video,
        // 204, turns to 1.
        assertEquals(0, inBackground(() -> dao.getOneData(206, 2)).status);
        waitFor("204 saved as watched", () -> inBackground(() -> dao.getOneData(204, 2)).status == 1);
    }

    @Test
    public void newestFirstFeedStopsPagingWhenAPageBringsNothingNew() {
        // With memory off the feed uses op=1 and opens on the newest item, 212.
        setPref("dvc_is_memory_videos", false);
        List<String> finished = new CopyOnWriteArrayList<>();
        List<String> urls = videoRequests(finished);
        ViewPager2 pager = videoPager(Robolectric.buildActivity(MainActivity.class).setup().get());
        waitFor("first page", () -> count(pager) == 5);
        assertEquals("212", title(pager, 0));
        // The second request goes after 208, the last id of the first page (212 down to 208).
        pager.setCurrentItem(4, false);
        waitFor("second page", () -> count(pager) == 10);
        assertTrue(urls.get(1), urls.get(1).contains("op=1&v=1&min=&after_id=208"));
        pager.setCurrentItem(9, false);
        // The third page brings only two items, 202 and 201, so the count reaches 12.
        waitFor("last page", () -> count(pager) == 12);
        pager.setCurrentItem(10, false);
        // The count stays 12 here, so the test waits on the fourth request finishing instead. That
        // request asks after 201 and gets nothing.
        waitFor("empty page answered", () -> finished.size() == 4);
        assertTrue(urls.get(3), urls.get(3).contains("after_id=201"));
        pager.setCurrentItem(11, false);
        // The idle gives any further request time to be queued; none must be, even on the last
        // item, so there are still 4 URLs and 12 items.
        idleFor(100);
        assertEquals(4, urls.size());
        assertEquals(12, count(pager));
    }

    @Test
    public void memoryModeStartsAgainAtTheSavedVideo() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager2 pager = videoPager(first.get());
        waitFor("first page", () -> count(pager) == 5);
        pager.setCurrentItem(3, false);
        // Waits for two things before closing: the user state holds 204 as the last id, and the
        // second page's 210 is stored. The restart then depends on the database alone.
        waitFor("position and second page saved", () ->
                Integer.valueOf(204).equals(inBackground(() -> app().getDatabase().userStateDao().getLastIdSync(2)))
                        && inBackground(() -> app().getDatabase().itemDao().getOneData(210, 2)) != null);
        first.pause().stop().destroy();

        ViewPager2 again = videoPager(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The new screen opens on the saved 204 at position 0 and continues with the stored 205.
        waitFor("saved video playing", () -> count(again) > 1 && playing(again, 0));
        assertEquals(0, again.getCurrentItem());
        assertEquals("204", title(again, 0));
        assertEquals("205", title(again, 1));
    }

    @Test
    public void memoryModeWithoutASavedVideoGoesOnAfterTheStoredOne() throws Exception {
        // A stored watched 205 exists but no saved position. The feed shows 205 first and asks the
        // server for items after_id=205.
        insertItem(205, 2, 1, 0);
        List<String> urls = videoRequests(new CopyOnWriteArrayList<>());
        ViewPager2 pager = videoPager(Robolectric.buildActivity(MainActivity.class).setup().get());
        waitFor("stored video and the page after it", () -> count(pager) > 1 && holder(pager, 1) != null);
        assertTrue(urls.get(0), urls.get(0).contains("op=2&v=1&min=&after_id=205&"));
        assertEquals("205", title(pager, 0));
        assertEquals("206", title(pager, 1));
    }

    @Test
    public void aLateStatusAnswerLeavesTheVideoBoundSinceAlone() throws Exception {
        insertItem(203, 2, 1, 0);
        insertItem(204, 2, 0, 0);
        // no video feed of its own that would mark the stored rows watched
        setPref("dvc_tabs_list", "anekdots");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A single thread serves as the holder's queue, so the test decides when its status
        // lookups run.
        ExecutorService queue = Executors.newSingleThreadExecutor();
        RecyclerItemNormalHolder h = new RecyclerItemNormalHolder(activity,
                ItemVideosContainerBinding.inflate(activity.getLayoutInflater()), 1, queue, null);
        ImageView status = h.itemView.findViewById(R.id.status);
        h.onBind(0, feed(204));
        // The icon after the first bind is the reference that the late answers below must leave
        // unchanged.
        waitFor("status of 204", () -> status.getDrawable() != null
                && shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.ic_status_green);

        CountDownLatch hold = new CountDownLatch(1);
        // This task holds the only thread until countDown, so the lookups for both binds below
        // queue behind it and run after the holder is bound to 204 again.
        queue.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        h.onBind(0, feed(203));
        h.onBind(0, feed(204));
        hold.countDown();
        queue.shutdown();
        // Termination proves both lookups ran. The idle then lets any result they posted reach the
        // view, so a stale answer for 203 would show here.
        assertTrue(queue.awaitTermination(20, TimeUnit.SECONDS));
        idleFor(100);
        assertEquals(R.drawable.ic_status_green, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    /**
     * Builds a Feed with just the id and links the holder binds, so a page for any id can be made
     * without the server.
     */
    private static Feed feed(int lid) {
        Feed feed = new Feed();
        feed.setId(lid);
        feed.setLink("https://humor.example/media/video/" + lid + ".mp4");
        feed.setImageUrl("");
        feed.setTime("2024-01-01 00:00:00");
        feed.setPageUrl("https://humor.example/video/" + lid + ".html");
        return feed;
    }

    @Test
    public void serverErrorShowsTheNoInternetView() throws Exception {
        // Starting and at once stopping the stub server leaves the app's requests unanswered. The
        // finally block starts it again for the tests that follow.
        StubServer.start(StubServer.defaultDataFile()).stop();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View noInternet = ((View) videoPager(activity).getParent()).findViewById(R.id.noInternet);
            waitFor("no internet view", () -> noInternet.getVisibility() == View.VISIBLE);
            assertEquals(activity.getString(R.string.no_inet), ShadowToast.getTextOfLatestToast());
        } finally {
            StubServer.start(StubServer.defaultDataFile());
        }
    }

    @Test
    public void videoButtonsLikeShareDownloadOpenReportAndMute() {
        app().getSharedPreferences().edit().putInt("last_code", 50010).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager2 pager = videoPager(activity);
        waitFor("first video playing", () -> playing(pager, 0));
        View item = holder(pager, 0).itemView;

        item.findViewById(R.id.icon_like).performClick();
        // One tap raises the shown count to 1501 and shows the heart at once. The stored liked
        // flag follows asynchronously, hence the wait.
        assertEquals("1501", ((TextView) item.findViewById(R.id.tv_like)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.heart).getVisibility());
        waitFor("like saved", () -> inBackground(() -> app().getDatabase().itemDao().getOneData(201, 2)).liked == 1);

        String[] shared = new String[2];
        // Option 0 shares the page URL and option 1 the media link. Each goes through a chooser
        // whose EXTRA_INTENT carries the text.
        for (int option = 0; option < 2; option++) {
            item.findViewById(R.id.icon_forward).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            shared[option] = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        }
        assertEquals("https://humor.example/video/201.html", shared[0]);
        assertEquals("https://humor.example/media/video/201.mp4", shared[1]);

        item.findViewById(R.id.icon_download).performClick();
        // Request 0 is the first download queued. It fetches the media link into Movies as
        // 201.mp4, and the pattern allows repeated slashes before the name.
        DownloadManager.Request request = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals(shared[1], shadowOf(request).getUri().toString());
        String destination = shadowOf(request).getDestination().getPath();
        assertTrue(destination, destination.matches(".*/Movies/+201\\.mp4"));

        item.findViewById(R.id.icon_news).performClick();
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, news.getAction());
        assertEquals(shared[0], news.getDataString());

        // The report mail has no recipient and a subject of the app name and the video id.
        item.findViewById(R.id.icon_report).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, report.getAction());
        assertEquals("mailto:", report.getDataString());
        assertEquals(activity.getString(R.string.app_name) + " #201", report.getStringExtra(Intent.EXTRA_SUBJECT));

        // Mute is an app-wide setting, and each tap flips it.
        item.findViewById(R.id.icon_mute).performClick();
        assertTrue(app().isMute());
        item.findViewById(R.id.icon_mute).performClick();
        assertFalse(app().isMute());
    }
}
