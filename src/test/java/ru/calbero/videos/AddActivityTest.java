/*
 * Robolectric tests of the add-picture screen against the stub server: picking an image through
 * the system picker, waiting for the upload and the server's thumbnail, publishing into the
 * picture feed, and deleting an unpublished upload by button, by double back, or when the server
 * cannot be reached. Helpers chain in order: start grants the media permission and creates the
 * activity, pick answers the picker, upload waits for the result, and lastOfMyUploads reads the
 * stub's list page to learn the stored file's URL. Because publishing changes the stub's data, the
 * class runs the stub on a temporary copy and restores the default data afterwards.
 */
package ru.calbero.videos;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.calbero.videos.util.ProgressHelper;
import stubs.StubServer;

public class AddActivityTest extends AppTest {
    /**
     * Path of the temporary copy; the unreachable-server test also restarts the stub on it.
     */
    private static Path data;

    /** Publishing adds a picture to the stub's feed, so this class runs the stub on a copy of its data. */
    @BeforeClass
    public static void ownData() throws IOException {
        // JUnit runs AppTest's @BeforeClass before this one, so this start comes after the
        // default-data start and points the stub at the copy.
        data = Files.createTempFile("items", ".tsv");
        Files.copy(StubServer.defaultDataFile(), data, StandardCopyOption.REPLACE_EXISTING);
        StubServer.start(data);
    }

    @AfterClass
    public static void defaultData() throws IOException {
        // Later test classes expect the default data again, so the stub is restarted on it before
        // the copy is deleted.
        StubServer.start(StubServer.defaultDataFile());
        Files.deleteIfExists(data);
    }

    private static AddActivity start(Intent intent) {
        // Granted before setup so the screen already holds the permission when it is created.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        return Robolectric.buildActivity(AddActivity.class, intent).setup().get();
    }

    /** Taps the picture and answers the system photo picker as the system would (null: nothing picked). */
    private static void pick(AddActivity a, Uri uri) {
        a.findViewById(R.id.imgBtn).performClick();
        // The picker must be started for a result with ACTION_PICK_IMAGES; a different action
        // fails here before any answer is sent.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.getAction());
        // A null uri answers RESULT_CANCELED with no data, which is what the system sends when
        // nothing is picked.
        shadowOf(a).receiveResult(picker.intent, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                uri == null ? null : new Intent().setData(uri));
    }

    private static Uri redPng() throws IOException {
        File f = new File(app().getCacheDir(), "picked.png");
        // A small 120 by 80 opaque red PNG in the cache dir; the server stores it at its own size,
        // which the publish test checks as 960 by 960.
        Bitmap b = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /** Picks a picture, waits for the server's thumbnail and returns the stored file's URL from "my uploads". */
    private static String upload(AddActivity a) throws IOException {
        pick(a, redPng());
        View prompt = a.findViewById(R.id.screenText);
        ImageButton img = a.findViewById(R.id.imgBtn);
        // The prompt text hides when the upload answer arrives, and the button later shows a
        // BitmapDrawable once the server's thumbnail has loaded.
        waitFor("upload answer", () -> prompt.getVisibility() == View.GONE);
        waitFor("server thumbnail", () -> img.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, a.findViewById(R.id.save).getVisibility());
        return lastOfMyUploads(a);
    }

    private static String lastOfMyUploads(AddActivity a) {
        // The "view" button opens an ACTION_VIEW link to the list page; the test fetches that page
        // itself instead of following the intent.
        a.findViewById(R.id.view).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith(Config.LIST_URL));
        Matcher m = Pattern.compile("<a href=\"([^\"]+)\"").matcher(new String(get(view.getDataString()), UTF_8));
        String last = null;
        while (m.find()) last = m.group(1);
        assertNotNull("the upload is listed", last);
        return last;
    }

    /** The body the stub answers, or null when it has no such file. */
    private static byte[] get(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 reads as "no such file", which is how the delete tests see
            // a removed upload.
            if (c.getResponseCode() != 200) return null;
            try (InputStream in = c.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            // Unchecked so the method can be called inside waitFor lambdas.
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void fabOpensAddWhichUploads960PngAndPublishesItFirstInThePictureFeed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        View fab = main.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        AddActivity a = start(shadowOf(main).getNextStartedActivity());

        String file = upload(a);
        ByteBuffer png = ByteBuffer.wrap(get(file));
        // The first four bytes are the PNG signature; bytes 16 and 20 are the width and height in
        // the IHDR chunk.
        assertEquals(0x89504E47, png.getInt(0));
        assertEquals(960, png.getInt(16));
        assertEquals(960, png.getInt(20));

        ((EditText) a.findViewById(R.id.desc)).setText("Кот на крыше");
        a.findViewById(R.id.save).performClick();
        // Publishing asks for confirmation, and the positive button sends it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("publish answer", a::isFinishing);
        // With after_id=0 and an empty after_date the feed is read from the start, so the new
        // picture must be element 0.
        JSONArray feed = new JSONArray(new String(get(Config.GALLERY_URL + "&after_id=0&after_date="), UTF_8));
        assertEquals(file, feed.getJSONObject(0).getString("image"));
    }

    @Test
    public void deleteAndBackTwiceRemoveTheUnpublishedUpload() throws Exception {
        AddActivity a = start(new Intent());
        String first = upload(a);
        a.findViewById(R.id.imgDelete).performClick();
        // The progress dialog closing marks the delete answer, after which the file URL must
        // answer non-200.
        waitFor("delete answer", () -> !ProgressHelper.isDialogVisible());
        assertNull(get(first));
        assertEquals(View.VISIBLE, a.findViewById(R.id.screenText).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.save).getVisibility());

        String second = upload(a);
        // The first back only shows the press-twice toast; the second finishes the screen and
        // deletes the upload in the background, hence the wait for the URL to vanish.
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(a.getString(R.string.press_twice), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(a.isFinishing());
        waitFor("delete on back", () -> get(second) == null);
    }

    @Test
    public void deleteThatCannotReachTheServerClosesItsProgress() throws Exception {
        AddActivity a = start(new Intent());
        upload(a);
        // Starting and at once stopping leaves nothing listening, so the delete request fails;
        // finally restarts the stub for later tests.
        StubServer.start(data).stop();
        try {
            a.findViewById(R.id.imgDelete).performClick();
            waitFor("delete error", () -> !ProgressHelper.isDialogVisible());
            // The failure must both close the progress dialog and show the no-connection toast.
            assertEquals(a.getString(R.string.no_inet), ShadowToast.getTextOfLatestToast());
        } finally {
            StubServer.start(data);
        }
    }

    @Test
    public void emptyUnreadableAndRefusedPicksKeepThePickStateAndBackDeletesNothing() throws Exception {
        // a device id the portal does not take as a user name
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "no name");
        // Request events may come from Volley's threads while the test reads the list on the main
        // thread, hence a thread-safe list.
        List<String> deletes = new CopyOnWriteArrayList<>();
        app().getRequestQueue().addRequestEventListener((request, event) -> {
            if (request.getUrl().equals(Config.DELETE_URL)) deletes.add(request.getUrl());
        });
        AddActivity a = start(new Intent());
        pick(a, null);
        assertEquals(a.getString(R.string.no_image_selected), ShadowToast.getTextOfLatestToast());

        // A file URI that does not exist makes the image load fail before any upload, and no
        // progress dialog may stay open.
        pick(a, Uri.fromFile(new File(app().getCacheDir(), "missing.png")));
        waitFor("load error", () -> a.getString(R.string.image_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ProgressHelper.isDialogVisible());

        pick(a, redPng());
        // The server rejects the upload with this user-name error text because of the device id
        // set above, and the screen stays in its pick state with save and delete hidden.
        waitFor("upload error answer", () -> "Не указан пользователь".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.screenText).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.save).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.imgDelete).getVisibility());

        a.getOnBackPressedDispatcher().onBackPressed();
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(a.isFinishing());
        // Nothing was uploaded, so backing out must send no request to DELETE_URL.
        assertTrue(deletes.toString(), deletes.isEmpty());
    }
}
