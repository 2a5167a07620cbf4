package net.elvotro.ravanshenasi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void opensWithFourButtonsInTheTypefaceAndTheShareItem() {
        RavanshenasiBaby home = Robolectric.buildActivity(RavanshenasiBaby.class).setup().get();
        for (int id : new int[]{R.id.buttonfehrest, R.id.buttonalayegh, R.id.buttonabout, R.id.buttonotherapps}) {
            Button button = home.findViewById(id);
            assertTrue(button.isShown());
            assertNotNull(button.getTypeface());
            System.out.println("home screen button: " + button.getText());
        }
        RoboMenu menu = new RoboMenu(home);
        assertTrue(home.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_sharing));
        assertTrue(ShadowLog.getLogsForTag("Pushe").size() > 0);
    }
}
