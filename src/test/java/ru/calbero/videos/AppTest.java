/*
 * Shared base for the app's Robolectric tests: starts the stub server once per class, resets
 * process-wide state after each test, and offers helpers to set preferences, pump the main looper
 * until a condition holds, run Room work on the app's executor, insert item rows and find bound
 * ViewPager2 pages. waitFor is the core loop that the others build on; waitForDb runs each
 * database check through inBackground inside it.
 */
package ru.calbero.videos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ru.calbero.videos.db.AppDatabase;
import ru.calbero.videos.db.ItemEntity;
import ru.calbero.videos.util.AppController;
import ru.calbero.videos.util.ProgressHelper;
import stubs.StubServer;

/**
 * Base of the tests: the app as Robolectric starts it from the manifest (AppController), its servers
 * replaced by the stub server on 127.0.0.1:443 (stubs/hosts and the stub trust store are set on the
 * test JVM by the pom).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startStubServer() throws Exception {
        // Started per test class; subclasses with their own data restart it in their own
        // @BeforeClass.
        StubServer.start(StubServer.defaultDataFile());
    }

    @After
    public void resetProcessState() throws Exception {
        // The progress dialog is static and would otherwise stay visible into the next test.
        ProgressHelper.dismissDialog();
        // The database is one per process, while Robolectric gives every test a new application.
        Field field = AppDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        AppDatabase db = (AppDatabase) field.get(null);
        if (db != null) db.close();
        field.set(null, null);
    }

    protected static AppController app() {
        return (AppController) RuntimeEnvironment.getApplication();
    }

    protected static void setPref(String key, Object value) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app()).edit();
        // Any non-Boolean value is stored as its string form.
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else e.putString(key, String.valueOf(value));
        e.commit();
    }

    /** Runs the main looper until the condition holds; server answers and executor work arrive meanwhile. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Deadline of 20 seconds; the looper is idled before each check so posted callbacks, such
        // as server answers, run first, then the loop sleeps 20 ms to let background threads
        // progress.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the looper run for a while (delayed posts included). */
    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Runs database work on the app's executor (Room refuses the main thread) and returns its result. */
    protected static <T> T inBackground(Callable<T> work) {
        try {
            // Failures and timeouts alike become AssertionError, which waitForDb catches.
            return app().getExecutor().submit(work).get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until a query on the app's database (run off the main thread) answers true. */
    protected static void waitForDb(String what, Callable<Boolean> query) {
        waitFor(what, () -> {
            try {
                return inBackground(query);
            } catch (AssertionError e) {
                // A query that throws or times out counts as not yet true, so polling continues.
                return false;
            }
        });
    }

    /** Stores an items row as a feed or an earlier run would have. */
    protected static void insertItem(int lid, int razdel, int status, int liked) throws Exception {
        ItemEntity e = new ItemEntity();
        e.lid = lid;
        e.razdel = razdel;
        e.status = status;
        e.liked = liked;
        // Links are derived from lid, so every inserted row is distinct.
        e.url = "https://humor.example/media/" + lid;
        e.logo = "";
        e.time = "2024-01-01 00:00:00";
        e.pageUrl = "https://humor.example/" + lid + ".html";
        inBackground(() -> {
            app().getDatabase().itemDao().insertItem(e);
            return null;
        });
    }

    /** The page view that a feed's ViewPager2 has bound at this adapter position, or null. */
    protected static View page(ViewPager2 pager, int position) {
        // ViewPager2 keeps its pages in an internal RecyclerView as child 0; an unbound position
        // yields null.
        RecyclerView.ViewHolder holder = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
