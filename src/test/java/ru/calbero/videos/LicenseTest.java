/*
 * Covers the licence screen. Both the account buttons and manual e-mail entry lead to a licence
 * check that the test server refuses. Each attempt must show the error text, leave the app not pro
 * and keep the chosen e-mail stored. A new licence screen must show that e-mail on its second
 * button and run the check again by itself.
 */
package ru.calbero.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.calbero.videos.util.License;
import ru.calbero.videos.util.ProgressHelper;

public class LicenseTest extends AppTest {

    /** Taps the button and answers the account chooser it opens (null: chooser cancelled). */
    private static void choose(License l, int button, String account) {
        l.findViewById(button).performClick();
        // The tap must start the account chooser for a result. Replying to that exact intent is
        // what hands the account name, or a cancel, back to License.
        Intent chooser = shadowOf(l).getNextStartedActivityForResult().intent;
        assertEquals("android.accounts.ChooseTypeAndAccountActivity", chooser.getComponent().getClassName());
        shadowOf(l).receiveResult(chooser, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                account == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
    }

    /** Types into the manual activation dialog and confirms. */
    private static void activate(License l, String email) {
        // Cancelling the chooser behind button3 is the path that opens the manual e-mail dialog,
        // which the next line then reads as the latest dialog.
        choose(l, R.id.button3, null);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.email)).setText(email);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-thread work so the dialog's click handler and any toast finish before
        // the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertRefused(License l) {
        TextView info = l.findViewById(R.id.info);
        // The refusal is only shown after the progress dialog closes, so this wait comes before
        // the text is read.
        waitFor("licence server answer", () -> !ProgressHelper.isDialogVisible());
        assertEquals(l.getString(R.string.lic_error), info.getText().toString());
        assertFalse(app().isPro());
    }

    @Test
    public void donateMenuOpensLicenceWhoseRequestAndCheckAreRefused() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_donate);
        License l = Robolectric.buildActivity(License.class, shadowOf(main).getNextStartedActivity()).setup().get();
        for (int button : new int[]{R.id.button3, R.id.button2}) {
            ((TextView) l.findViewById(R.id.info)).setText("");
            choose(l, button, "user@mail.example");
            assertRefused(l);
        }
        // Even after the refusal, the account picked last is kept as the stored activation e-mail.
        assertEquals("user@mail.example", app().isEmailActivation());
    }

    @Test
    public void manualActivationRefusesBadEmailAndIsRefusedForAGoodOneAlsoOnNextStart() {
        License l = Robolectric.buildActivity(License.class).setup().get();
        // An address that does not look like an e-mail is stopped with a toast before any request,
        // so no progress dialog opens and nothing is stored.
        activate(l, "not an e-mail");
        assertEquals(l.getString(R.string.email_not_valid), ShadowToast.getTextOfLatestToast());
        assertFalse(ProgressHelper.isDialogVisible());
        assertEquals("", app().isEmailActivation());

        ((TextView) l.findViewById(R.id.info)).setText("");
        activate(l, "me@mail.example");
        assertRefused(l);
        assertEquals("me@mail.example", app().isEmailActivation());

        // A new licence screen shows the stored address on its second button and runs the check on
        // its own, with no tap, and that check is refused too.
        License again = Robolectric.buildActivity(License.class).setup().get();
        assertTrue(((TextView) again.findViewById(R.id.button2)).getText().toString().endsWith("me@mail.example"));
        assertRefused(again);
    }
}
