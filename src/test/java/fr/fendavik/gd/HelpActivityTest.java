/*
 * Opens the help screen from the main menu's infos row and taps its rows, catching the intent each
 * one starts. A resolve entry added with addResolveInfoForIntent tells the package manager that
 * some app takes a given intent; with checkActivities on, the rate row's outcome depends on which
 * of its two links can be resolved. The support row's mail is wrapped in a chooser whose text
 * starts with the installed phone id.
 */
package fr.fendavik.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import fr.fendavik.gd.tools.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest extends AppTestBase {

    private HelpActivity help;

    /**
     * Returns the first activity the app asks for after the tap; help is kept in a field so a test
     * can tap another row afterwards.
     */
    private Intent open(int titleId) {
        installed(null, null);
        help = fromMain(R.string.activity_main_infos_title, HelpActivity.class);
        clickRow(help, R.id.activity_help_listview, help.getString(titleId));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** An app on the device that opens such links. */
    private void viewerFor(String uri) {
        appFor(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /** An app on the device that takes such intents. */
    private void appFor(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "viewer";
        info.activityInfo.name = "Viewer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void rateOpensTheMarketOrElseTheWebPage() {
        // With activity checks on, starting an intent that no app takes fails, so only the link
        // given a viewer is expected to be opened.
        shadowOf(app).checkActivities(true);
        viewerFor(Messages.GOOGLE_PLAY_APP_RATE.toString());
        assertEquals(Messages.GOOGLE_PLAY_APP_RATE.toString(), open(R.string.activity_help_rate_title).getDataString());
    }

    @Test
    public void rateWithoutMarketOpensTheWebPage() {
        shadowOf(app).checkActivities(true);
        viewerFor(Messages.URL_APP_RATE.toString());
        assertEquals(Messages.URL_APP_RATE.toString(), open(R.string.activity_help_rate_title).getDataString());
    }

    @Test
    public void cguAndFacebookOpenTheirPages() {
        assertEquals(Messages.HTTP_CGU.toString(), open(R.string.activity_help_cgu_title).getDataString());
        clickRow(help, R.id.activity_help_listview, help.getString(R.string.activity_help_facebook_title));
        // No wait here: the page row's intent is read straight after the tap, as the next started
        // activity.
        assertEquals(help.getString(R.string.facebook_page), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void supportMailStartsWithThePhoneId() {
        appFor(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        Intent chooser = open(R.string.activity_help_support_title);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        // P-test is the phone id that installed puts in userPrefs, followed here by a newline.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("P-test\n"));
    }
}
