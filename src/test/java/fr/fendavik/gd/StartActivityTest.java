/*
 * Checks the launcher StartActivity: it shows an error without internet access, registers the
 * phone only when no phone id is stored, and opens MainActivity after the splash unless it is
 * closed first.
 */
package fr.fendavik.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import fr.fendavik.gd.tools.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends AppTestBase {

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void launcherWithoutNetworkShowsInternetError() {
        // With no active network, ToolBox.isInternetAvailable returns false, so the start shows
        // the internet error.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Robolectric.buildActivity(StartActivity.class, launcher()).setup();

        assertEquals(Messages.CONTROL_INTERNET_ACCESS.toString(), dialogMessage());
    }

    @Test
    public void firstStartRegistersThePhoneThenOpensMain() {
        // Without installed, no phone id is stored, so the start sends exactly one request of type
        // "2" and stores the answer as "P" followed by digits.
        int before = requestCount();

        Robolectric.buildActivity(StartActivity.class, launcher()).setup();
        next(MainActivity.class);

        assertEquals(before + 1, requestCount());
        assertEquals("2", lastRequest().get("type"));
        String phoneId = app.getSharedPreferences("userPrefs", 0).getString("phone_id", null);
        assertTrue(phoneId.matches("P\\d+"));
    }

    @Test
    public void laterStartSendsNothingAndOpensMain() {
        // A stored phone id means the start sends nothing before opening the menu.
        installed(null, null);
        int before = requestCount();

        Robolectric.buildActivity(StartActivity.class, launcher()).setup();
        next(MainActivity.class);

        assertEquals(before, requestCount());
    }

    @Test
    public void closedDuringTheSplashItOpensNothing() throws Exception {
        installed(null, null);

        Robolectric.buildActivity(StartActivity.class, launcher()).setup().pause().stop().destroy();
        // The short sleep leaves time for any delayed opening to run, so a null next activity
        // shows that destroying the splash stopped it.
        Thread.sleep(500);

        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
