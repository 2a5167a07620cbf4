/*
 * Robolectric tests of the home screen RavanshenasiBaby. They cover its four buttons and share
 * menu item, the screens and store page the buttons open, the share dialog with link and file
 * options, and a rating prompt tied to back presses. The rating tests depend on a count kept in
 * the "ratenum" SharedPreferences across activity instances. Five exits finish quietly, the sixth
 * shows an AlertDialog, and the chosen answer decides whether the count starts again or asking
 * stops.
 */
package net.elvotro.ravanshenasi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private RavanshenasiBaby start() {
        return Robolectric.buildActivity(RavanshenasiBaby.class).setup().get();
    }

    @Test
    public void opensWithFourButtonsInTheTypefaceAndTheShareItem() {
        RavanshenasiBaby home = start();
        for (int id : new int[]{R.id.buttonfehrest, R.id.buttonalayegh, R.id.buttonabout, R.id.buttonotherapps}) {
            Button button = home.findViewById(id);
            assertTrue(button.isShown());
            assertNotNull(button.getTypeface());
            System.out.println("home screen button: " + button.getText());
        }
        RoboMenu menu = new RoboMenu(home);
        assertTrue(home.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_sharing));
        // Pushe.initialize as shown here logs under the tag "Pushe", so a log entry there shows
        // the screen called it while being created.
        assertTrue(ShadowLog.getLogsForTag("Pushe").size() > 0);
    }

    @Test
    public void buttonsOpenListFavouritesAboutAndOtherApps() {
        RavanshenasiBaby home = start();
        // The two arrays run in parallel: button i must start screens[i].
        Class<?>[] screens = {RavanshenasiListActivity.class, FavActivity.class, AboutUs.class};
        int[] buttons = {R.id.buttonfehrest, R.id.buttonalayegh, R.id.buttonabout};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.buttonotherapps).performClick();
        // The other-apps button opens a VIEW intent restricted to the store package the test
        // names.
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.farsitel.bazaar", store.getPackage());
    }

    @Test
    public void shareDialogSendsTheLinkOrTheAppsOwnFile() {
        RavanshenasiBaby home = start();
        shadowOf(home).clickMenuItem(R.id.action_sharing);
        // Idling runs the pending fragment transaction, so the dialog fragment tagged "mydialog"
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) home.getFragmentManager().findFragmentByTag("mydialog")).getDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.action_link).performClick();
        // Each option starts a chooser whose EXTRA_INTENT holds the ACTION_SEND.
        Intent link = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, link.getAction());
        assertTrue(link.getStringExtra(Intent.EXTRA_TEXT).contains("id=net.elvotro.ravanshenasi"));

        dialog.findViewById(R.id.action_file).performClick();
        Intent file = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, file.getAction());
        Uri stream = file.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file://" + home.getApplicationInfo().sourceDir, stream.toString());
    }

    /**
     * Expects the count to be at zero on entry. Five fresh home screens must each finish on back
     * with no dialog, and the sixth must show the prompt.
     */
    private RavanshenasiBaby backUntilAsked() {
        for (int i = 1; i <= 5; i++) {
            RavanshenasiBaby home = start();
            home.onBackPressed();
            assertTrue(home.isFinishing());
            assertNull(ShadowDialog.getLatestDialog());
        }
        RavanshenasiBaby home = start();
        home.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return home;
    }

    private void answer(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the latest dialog lets later getLatestDialog null checks see only dialogs shown
        // afterwards.
        ShadowDialog.reset();
    }

    @Test
    public void ratingPromptAtTheSixthExit() {
        Context context = RuntimeEnvironment.getApplication();
        // "no" starts the count again
        backUntilAsked();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // A default of -1 tells a missing entry apart; "no" must store the count as 0.
        assertEquals(0, context.getSharedPreferences("ratenum", 0).getInt("ratenum", -1));
        // "yes" opens the store page and stops asking
        RavanshenasiBaby home = backUntilAsked();
        answer(DialogInterface.BUTTON_POSITIVE);
        // "Yes" must open the market details address for the app's own package id.
        assertEquals("market://details?id=net.elvotro.ravanshenasi",
                shadowOf(home).getNextStartedActivity().getData().toString());
        // Seven more exits, one more than the six needed to prompt, must bring no dialog.
        for (int i = 0; i < 7; i++) {
            start().onBackPressed();
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void neverStopsAsking() {
        backUntilAsked();
        // As the assertions stand, the neutral answer also stops the prompt: seven later exits
        // show no dialog.
        answer(DialogInterface.BUTTON_NEUTRAL);
        for (int i = 0; i < 7; i++) {
            start().onBackPressed();
        }
        assertNull(ShadowDialog.getLatestDialog());
    }
}
